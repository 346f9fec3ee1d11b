/*
 * Loading indicator with a spinning image and a line of text. The spin runs only while the view is
 * attached: attaching starts it and detaching clears it. fadeOut and fadeOutDuration dim the whole
 * view and hand it to VisibilityAnimationListener, with GONE as the visibility to apply after the
 * fade.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.divination.R;

/**
 * 进度加载提示
 */
public class ProgressLoadingView extends LinearLayout {

    private ImageView spinner;
    private TextView loadingText;

    public ProgressLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ProgressLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress_view, this);
        spinner = (ImageView) findViewById(R.id.img_progress_view);
        loadingText = (TextView) findViewById(R.id.tv_load_dialog);
    }

    public void fadeOut() {
        // Fades from full opacity to 20% over a fixed 500 ms; this is the same as
        // fadeOutDuration(500).
        Animation alphaAnimation = new AlphaAnimation(1, 0.2f);

        alphaAnimation.setDuration(500);

        VisibilityAnimationListener visibilityAnimationListener = new VisibilityAnimationListener();
        visibilityAnimationListener.setVisibilityAfter(GONE);
        visibilityAnimationListener.setView(this);

        alphaAnimation.setAnimationListener(visibilityAnimationListener);

        startAnimation(alphaAnimation);
    }

    public void fadeOutDuration(long duration) {
        Animation alphaAnimation = new AlphaAnimation(1, 0.2f);

        // The duration is in milliseconds, as Animation.setDuration takes it; everything else
        // matches fadeOut.
        alphaAnimation.setDuration(duration);

        VisibilityAnimationListener visibilityAnimationListener = new VisibilityAnimationListener();
        visibilityAnimationListener.setVisibilityAfter(GONE);
        visibilityAnimationListener.setView(this);

        alphaAnimation.setAnimationListener(visibilityAnimationListener);

        startAnimation(alphaAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Turns 100 times around the image's center per cycle: 36000 degrees in 20000 ms averages
        // 5 turns a second. Each cycle ends on a whole turn, so the restart does not jump.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0.f, 360.f * 100, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnimation.setDuration(20 * 1000);
        // Repeats without end; only the clearAnimation call on detach stops it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        spinner.startAnimation(rotateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spinner.clearAnimation();
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
