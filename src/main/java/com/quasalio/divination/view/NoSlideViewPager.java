/*
 * A ViewPager whose swiping can be switched off. While slidable is false, which is the default,
 * the pager neither intercepts nor consumes touches. Swipes then reach its children, and the pager
 * stays on its current page.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideViewPager extends ViewPager {
    private boolean slidable;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不可滑动时不拦截事件
        if(!slidable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不可滑动时不处理触摸事件
        if(!slidable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }
}
