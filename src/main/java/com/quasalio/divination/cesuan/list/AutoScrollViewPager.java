package com.quasalio.divination.cesuan.list;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Reports press and release of every touch to the scroll controller, so the controller can react
 * to a drag; paging itself is left to ViewPager.
 */
public class AutoScrollViewPager extends ViewPager {
    private ScrollController scrollController;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent runs before any child or intercept step, so the controller hears
        // ACTION_DOWN and ACTION_UP even when a child consumes them, and ACTION_CANCEL in place of
        // the up when a parent takes the gesture over.
        if(ev != null && scrollController != null) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollController.onDragStateChanged(true);

            } else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                scrollController.onDragStateChanged(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScrollController(ScrollController controller) {
        scrollController = controller;
    }

    public interface ScrollController {
        // 按下时为 true，抬起或取消时为 false
        void onDragStateChanged(boolean isDrag);
    }
}
