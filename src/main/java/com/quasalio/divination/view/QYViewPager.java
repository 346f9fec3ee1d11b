/*
 * ViewPager that reports drag start and end to a listener, can turn off swiping, and can keep its
 * parents from taking over a gesture.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QYViewPager extends ViewPager {

    public interface ScrollListener {
        void onDragChanged(boolean dragging);
    }

    private ScrollListener scrollController;
    private boolean slideable = true;
    private boolean disallowParentIntercept = false;

    public QYViewPager(Context context) {
        super(context);
    }

    public QYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e != null) {
            // Runs before the pager's own handling, so the listener hears of a touch even when
            // slideable is false; only ACTION_UP reports false.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (scrollController != null) {
                    scrollController.onDragChanged(true);
                }

                // Android clears the disallow-intercept flag at each new ACTION_DOWN, so the
                // request is made again on every gesture.
                if (disallowParentIntercept) {
                    // ViewPager disallowInterceptTouch
                    requestDisallowInterceptTouchEvent(true);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (scrollController != null) {
                    scrollController.onDragChanged(false);
                }
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With swiping off, the pager neither intercepts nor handles touches, so pages do not
        // change by drag while its children still receive events.
        if (!slideable) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!slideable) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    public void setScrollController(ScrollListener scrollController) {
        this.scrollController = scrollController;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    /**
     * If true, parents are asked not to intercept touch events on ACTION_DOWN.
     */
    public void setDisallowParentInterceptTouch(boolean disallow) {
        this.disallowParentIntercept = disallow;
    }

}
