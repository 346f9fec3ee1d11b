/*
 * Reveals a view by growing its height from zero to full over 400 ms with ease-in-out timing.
 * startWithDelay fixes the target height, collapses the view and starts the animation after the
 * given offset. applyTransformation then rescales the height on each frame and restores the
 * original layout height at the end.
 */
package com.quasalio.divination.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private View target;
    private int targetHeight;
    private int originalHeight;
    private ViewGroup.LayoutParams layoutParams;

    public HeightAnimation(View v) {
        target = v;
        this.setDuration(400);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void startWithDelay(int offset) {
        // Zero specs are UNSPECIFIED, so a wrap or match height is measured as the view's natural
        // content height.
        target.measure(0, 0);
        layoutParams = target.getLayoutParams();
        originalHeight = layoutParams.height;
        if (originalHeight == ViewGroup.LayoutParams.WRAP_CONTENT || originalHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            targetHeight = target.getMeasuredHeight();
        } else {
            targetHeight = originalHeight;
        }
        layoutParams.height = 0;
        target.setVisibility(View.VISIBLE);

        VisibilityAnimationListener animationListener = new VisibilityAnimationListener();
        animationListener.setView(target).setVisibilityAfter(View.VISIBLE);
        setAnimationListener(animationListener);
        setStartOffset(offset);

        target.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        layoutParams.height = (int) (targetHeight * interpolatedTime);
        if (interpolatedTime >= 1) {
            // The final frame puts back the original value, so a WRAP_CONTENT view keeps wrapping
            // instead of being pinned at the measured pixel height.
            layoutParams.height = originalHeight;
        }
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
