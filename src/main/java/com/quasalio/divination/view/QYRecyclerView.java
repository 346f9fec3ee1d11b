/*
 * RecyclerView whose own touch handling can be switched off with setDisableTouch.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QYRecyclerView extends RecyclerView {

    private boolean touchDisabled = false;

    public QYRecyclerView(Context context) {
        super(context);
    }

    public QYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QYRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When disabled, returning false means this view does not consume the event, so it does
        // not scroll by drag. Dispatch and interception still run as in RecyclerView, so child
        // views can still get touches.
        if (touchDisabled) {
            return false;
        } else {
            return super.onTouchEvent(e);
        }
    }

    public void setDisableTouch(boolean disable) {
        touchDisabled = disable;
    }

}
