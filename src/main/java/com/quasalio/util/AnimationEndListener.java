package com.quasalio.util;

import android.view.animation.Animation;

/**
 * A view animation listener that only needs onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
