/*
 * Home screen ball widget: a ball image that can spin slowly, a button and a label that hide when
 * their text is empty, and a word fly-up view started on demand. The spin is governed by
 * needRotate. setNeedRotate starts it right away, detaching clears it, and reattaching starts it
 * again while the flag is set.
 */
package com.quasalio.divination.view;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.scan.WordFlyUpView;

/**
 * 首页的球
 */
public class MainBallLayout extends RelativeLayout {

    private Context context;
    private ImageView ball;
    private ImageView ring;
    private Button button;
    private TextView label;
    private WordFlyUpView wordFlyUp;

    /**
     * Read on each attach to decide whether to restart the spin.
     */
    private boolean needRotate = false;

    public MainBallLayout(Context context) {
        super(context);
        initView(context);
    }

    public MainBallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainBallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MainBallLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_ball, this);
        ball = (ImageView) findViewById(R.id.img_main_ball);
        button = (Button) findViewById(R.id.btn_main_ball);
        wordFlyUp = (WordFlyUpView) findViewById(R.id.wordFlyUp_main_ball);
        ring = (ImageView) findViewById(R.id.img_main_ball_ring);
        label = (TextView) findViewById(R.id.tv_main_ball_label);
    }

    public void reset() {
        wordFlyUp.reset();
    }

    /**
     * Makes the fly-up view visible before starting it; the duration and listener go straight to
     * WordFlyUpView.startFly.
     */
    public void flyUp(long duration, Animator.AnimatorListener animatorListener) {
        wordFlyUp.setVisibility(VISIBLE);
        wordFlyUp.startFly(duration, animatorListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The spin is cleared on every detach, so it has to be restarted here; the getAnimation()
        // == null check keeps a running spin from being restarted.
        if (needRotate && ball != null && ball.getAnimation() == null) {
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
            // Linear pacing keeps the speed even instead of easing at each cycle end.
            rotate.setInterpolator(new LinearInterpolator());
            ball.startAnimation(rotate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ball.clearAnimation();
    }

    public void setButtonText(String text) {
        button.setText(text);
        // Null or empty text hides the button instead of showing an empty one; any other text
        // shows it again.
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setDescriptionText(CharSequence text) {
        label.setText(text);
        label.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setNeedRotate(boolean needRotate) {
        // Passing false leaves a running spin in place; it only keeps onAttachedToWindow from
        // starting a new one.
        this.needRotate = needRotate;

        if (needRotate && ball != null && ball.getAnimation() == null) {
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
            rotate.setInterpolator(new LinearInterpolator());
            ball.startAnimation(rotate);
        }
    }
}
