/*
 * Hosts one full-size, centre-cropped background image and exposes its view and layout params so
 * callers can move or resize it. The image's top margin is minus half the screen width, which
 * pulls it up past the layout's top edge. Animation control goes to a BallAnimationController that
 * is set later, and the zengYun flag is only stored here for callers to set and read.
 */
package com.quasalio.divination.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

public class HomeBallBackgroundLayout extends LinearLayout {
    private ImageView ballImage;

    private LayoutParams imageLayoutParams;
    private BallAnimationController ballController;

    private boolean zengYunAnimating;

    public HomeBallBackgroundLayout(Context context) {
        super(context);
        initViews(context);
    }

    public HomeBallBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeBallBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        ballImage = new ImageView(context);
        ballImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ballImage.setImageResource(R.drawable.ball_bg);
        imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageLayoutParams.topMargin = -DensityUtil.getScreenWidth() / 2;
        addView(ballImage, imageLayoutParams);
    }

    public boolean isZengYunAnimating() {
        return zengYunAnimating;
    }

    /**
     * Does nothing until setBallController has supplied a controller.
     */
    public void stopBallAnimation() {
        if(ballController != null) {
            ballController.stopAnimation();
        }
    }

    /**
     * This is the instance the image was added with, so edits to its fields reach the image on the
     * next layout pass.
     */
    public LayoutParams getImageLayoutParams() {
        return imageLayoutParams;
    }

    public View getImageView() {
        return ballImage;
    }

    /**
     * Returns a reference height of four thirds of the screen width, for example 1440 for a 1080
     * px wide screen. It does not depend on the view's measured size.
     */
    public int getOriginalHeight() {
        return DensityUtil.getScreenWidth() * 4 / 3;
    }

    public void setBallController(BallAnimationController ballController) {
        this.ballController = ballController;
    }

    public void setZengYunAnimating(boolean zengYunAnimating) {
        this.zengYunAnimating = zengYunAnimating;
    }
}
