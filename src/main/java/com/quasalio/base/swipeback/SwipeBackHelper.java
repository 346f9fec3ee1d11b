/*
 * Owns the SwipeBackLayout for one activity. init makes the window backgrounds transparent and
 * builds the layout with a listener whose callbacks do nothing. attachToActivity hooks the layout
 * into the activity, and release drops both references. init must run before attachToActivity, and
 * before getSwipeLayout returns anything.
 */
package com.quasalio.base.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * 侵入式手势滑动
 */
public class SwipeBackHelper {

    private Activity activity;
    private SwipeBackLayout swipeLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null before init and after release.
     */
    public <T extends View> T findViewById(int id) {
        if (swipeLayout != null) {
            return swipeLayout.findViewById(id);
        }
        return null;
    }

    public void init() {
        // 需要清除背景
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeLayout = new SwipeBackLayout(activity);

        swipeLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouched(int edgeFlags) {
            }

            @Override
            public void onSwipeStateChanged(int state, float scrollPercent) {
            }

            @Override
            public void onSwipeThresholdReached() {
            }
        });
    }

    public void attachToActivity() {
        swipeLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * Clears the activity reference only when a layout existed, so a second call does nothing.
     */
    public void release() {
        if (swipeLayout != null) {
            swipeLayout.release();
            swipeLayout = null;
            activity = null;
        }
    }
}
