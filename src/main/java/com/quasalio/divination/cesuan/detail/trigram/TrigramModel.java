/*
 * Holds the per-item state that TrigramView and TrigramViewHolder share: the Hexagram, an
 * animation value that runs up to 250, the six-gods flag, and callbacks the holder reads at tap or
 * finish time. The holder starts the animation through startAnimation and writes each animated
 * value back with setAnimationValue, and the view reads that value in onDraw.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import android.animation.ValueAnimator;
import android.view.View;

import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.model.ValueHolder;

public class TrigramModel extends ValueHolder {

    private Hexagram gua;
    private int animationValue;
    private boolean showSixGods;
    private View.OnClickListener clickListener;
    private ValueAnimator animator;
    private Runnable delayedAction;

    public TrigramModel(Hexagram gua) {
        super(2);
        this.gua = gua;
    }

    public Hexagram getGua() {
        return gua;
    }

    public void setAnimationValue(int value) {
        animationValue = value;
    }

    /**
     * The animator is created here once and never cleared, so each model animates at most once; it
     * resumes from the stored value, so from 0 it runs to 250 over 3.5 s after a 0.3 s delay.
     */
    public void startAnimation(ValueAnimator.AnimatorUpdateListener listener) {
        if (animator != null) {
            return;
        }

        animator = ValueAnimator.ofInt(animationValue, 250);
        animator.addUpdateListener(listener);
        animator.setStartDelay(300);
        animator.setDuration(3500);
        animator.start();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setDelayedAction(Runnable action) {
        delayedAction = action;
    }

    public void setShowSixGods(boolean show) {
        showSixGods = show;
    }

    public int getAnimationValue() {
        return animationValue;
    }

    public boolean isShowSixGods() {
        return showSixGods;
    }

    /**
     * Cancelling keeps the animator reference, so startAnimation stays a no-op afterwards.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 250 is the animator's end value, so any lower value counts as still animating.
     */
    public boolean isAnimating() {
        return animationValue < 250;
    }

    public Runnable getDelayedAction() {
        return delayedAction;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
