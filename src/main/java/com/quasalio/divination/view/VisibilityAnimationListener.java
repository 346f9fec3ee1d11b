/*
 * Animation listener that shows its view when the animation starts. At the end it applies the
 * chosen visibility and detaches the finished animation; both setters return this for chaining.
 */
package com.quasalio.divination.view;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {
    private View view;
    /**
     * If never set, this stays 0, which is View.VISIBLE.
     */
    private int visibilityAfter;

    public VisibilityAnimationListener setVisibilityAfter(int visibilityAfter) {
        this.visibilityAfter = visibilityAfter;
        return this;
    }

    public VisibilityAnimationListener setView(View v) {
        view = v;
        return this;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view != null) {
            view.setVisibility(visibilityAfter);
            view.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
