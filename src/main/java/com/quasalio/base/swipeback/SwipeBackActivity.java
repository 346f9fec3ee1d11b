/*
 * Activity base that wraps the content in a SwipeBackLayout through SwipeBackHelper. onCreate
 * creates and initialises the helper, onPostCreate attaches the layout after onCreate has run, and
 * onDestroy releases it. The theme's open animations are applied on creation and its close
 * animations on finish.
 */
package com.quasalio.base.swipeback;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 侵入式手势滑动
 */
public abstract class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackHelper swipeHelper;
    private int finishEnterAnim;
    private int finishExitAnim;

    private void loadTransitionAnim() {
        int[] attrs = new int[]{
                android.R.attr.activityOpenEnterAnimation, // 0
                android.R.attr.activityOpenExitAnimation, // 1
                android.R.attr.activityCloseEnterAnimation, // 2
                android.R.attr.activityCloseExitAnimation // 3
        };
        TypedArray a = getTheme().obtainStyledAttributes(attrs);
        if (a != null) {
            int openEnterAnim = a.getResourceId(0, 0);
            int openExitAnim = a.getResourceId(1, 0);
            // The close pair is kept for finish. The open pair is applied at once, and only if the
            // theme defines at least one of the two.
            finishEnterAnim = a.getResourceId(2, 0);
            finishExitAnim = a.getResourceId(3, 0);
            a.recycle();
            if (openExitAnim != 0 || openEnterAnim != 0) {
                overridePendingTransition(openEnterAnim, openExitAnim);
            }
        }
    }

    /**
     * set swipe enabled
     *
     * @param enabled true or false
     */
    public void setSwipeEnabled(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        View v = super.findViewById(id);
        // Views not found by the normal window lookup are searched for in the swipe layout.
        if (v == null && swipeHelper != null) {
            return swipeHelper.findViewById(id);
        }
        return (T) v;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the stored close pair overrides the pending transition. It is
        // skipped when the theme gave neither animation.
        if (finishExitAnim != 0 || finishEnterAnim != 0) {
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }

    /**
     * Valid only between onCreate and onDestroy: swipeHelper is null before onCreate, and release
     * clears its layout afterwards.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.init();
        loadTransitionAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        swipeHelper.release();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.attachToActivity();
    }
}
