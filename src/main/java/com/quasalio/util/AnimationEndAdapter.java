package com.quasalio.util;

import android.animation.AnimatorListenerAdapter;

/**
 * The Animator counterpart of AnimationEndListener: callers override onAnimationEnd only.
 */
public abstract class AnimationEndAdapter extends AnimatorListenerAdapter {
}
