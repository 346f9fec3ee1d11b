/*
 * Draws a round scan icon: a filled disc, a ring just outside it, a bitmap centred on top and,
 * while the state is 1, a coloured arc spinning over the ring. setProgressState picks the state;
 * state 1 starts a repeating ValueAnimator whose updates rotate the arc and make it grow and
 * shrink, and a done state stops it and paints the ring in ringColor. onSizeChanged centres the
 * icon and ring rectangles that draw uses, so drawing depends on layout having run.
 */
package com.quasalio.divination.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;

public class ScanIconView extends View {

    public ScanIconView(Context context) {
        super(context);
        initPaints();
    }

    public ScanIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScanIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public ScanIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint progressPaint;

    private Rect iconRect = new Rect();
    private RectF ringRect = new RectF();
    /**
     * Radius of the filled disc; the ring sits 2 dp further out.
     */
    private int radius = DensityUtil.dp2px(19);
    private int ringColor;

    /**
     * Arc length in degrees; sweepStart is its rotation and sweepStep its change per update.
     */
    private float sweepAngle = 15;
    private float sweepStart;
    private float sweepStep = 5;
    private boolean useCenter = false;

    private Bitmap iconBitmap;
    private ValueAnimator progressAnimator;

    private void initPaints(){

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.gray_f5));

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(DensityUtil.dp2px(3));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.gray_fa));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtil.dp2px(3));
        progressPaint.setColor(0xff81CCD6);

    }

    private boolean isAnimating(){
        // isStarted also covers a start delay, so a pending animator counts as animating.
        return progressAnimator != null && (progressAnimator.isStarted() || progressAnimator.isRunning());
    }

    private void startProgress(){

        // A second call while the arc spins leaves it running instead of restarting it.
        if(isAnimating())
            return;

        AppLogger.debug("startPro:  BY-" + getTag());

        if (progressAnimator == null)
            progressAnimator = ValueAnimator.ofInt(0, 360 * 30);
         else
            progressAnimator.cancel();


        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private int lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int) animation.getAnimatedValue();

                // Several frames can round to the same int, so only a new value advances the arc.
                if(value == lastValue)
                    return;

                lastValue = value;

                // Each distinct value turns the arc 10 degrees.
                sweepStart += 10;

                // the arc grows to 345 degrees, then shrinks back to 15
                if (sweepAngle >= 360 - 15)
                    sweepStep = -4;
                else if (sweepAngle <= 15)
                    sweepStep = 4;

                // The first update finds 15 and sets the step to 4, so the arc climbs from 15 to
                // 347 in 83 updates, then falls by 4 back to 15 in 83 more.
                sweepAngle += sweepStep;

                invalidate();

            }
        });

        // Spreads the 10800 values over 8 s, repeated until the state leaves 1.
        progressAnimator.setDuration(8000);
        // Only a done state, neither 0 nor 1, cancels it.
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);

        progressAnimator.start();

    }

    private int progressState;

    public void setIconResId(int iconResId){
        iconBitmap =  BitmapFactory.decodeResource(this.getResources(), iconResId);
    }


    /**
     * Stores the state draw reads, sets the ring colour, starts or stops the arc, then redraws.
     */
    public void setProgressState(final int state) {

        this.progressState = state;

        // 1: animating, 0: none, anything else: done
        if (state == 1) {

            AppLogger.debug("setProgressState: ANIM  By-" + getTag());

            // States 0 and 1 reset the ring to the neutral grey that a done state replaces.
            strokePaint.setColor(getResources().getColor(R.color.gray_fa));

            startProgress();

        } else if (state == 0) {

            AppLogger.debug("setProgressState: NONE  By-" + getTag());

            strokePaint.setColor(getResources().getColor(R.color.gray_fa));

        } else {

            AppLogger.debug("setProgressState: DONE  By-" + getTag());
            strokePaint.setColor(ringColor);

            if(progressAnimator != null) {

                progressAnimator.cancel();

                // Dropped so the next state 1 builds a fresh animator.
                progressAnimator = null;
            }

        }

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.save();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        //上下左右对齐，且为同心圆
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, fillPaint);

        if (progressState == 1) {

            // The full grey ring goes down first so the arc lies over it.
            canvas.drawArc(ringRect, 0, 360, useCenter, strokePaint);

            canvas.drawArc(ringRect, sweepStart, sweepAngle, useCenter, progressPaint);

        } else {

            canvas.drawArc(ringRect, 0, 360, useCenter, strokePaint);

        }

        // No icon is drawn until setIconResId has decoded one.
        if(iconBitmap != null)
            canvas.drawBitmap(iconBitmap,null, iconRect, null);

        canvas.restore();

        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 24 dp icon square and a ring of radius plus 2 dp, both centred. Example at 3 px per dp
        // in a 150 px view: icon 39 to 111, ring radius 57 + 6 = 63, so ring 12 to 138.
        iconRect.top = h / 2 - DensityUtil.dp2px(12);
        iconRect.left = w / 2 - DensityUtil.dp2px(12);

        iconRect.bottom = h / 2 + DensityUtil.dp2px(12);
        iconRect.right = w / 2 + DensityUtil.dp2px(12);

        int ringRadius = radius + DensityUtil.dp2px(2);
        ringRect.top = h / 2 - ringRadius;
        ringRect.left = w / 2 - ringRadius;

        ringRect.bottom = h / 2 + ringRadius;
        ringRect.right = w / 2 + ringRadius;

        AppLogger.debug("onSizeChanged: Circle=" + iconRect + " BY-" + getTag());
        AppLogger.debug("onSizeChanged: Ring=" + ringRect + " BY-" + getTag());

    }

    public void setRingColor(int color) {

        this.ringColor = color;

        // The colour also goes to the arc paint, replacing its initial colour, and is used for the
        // ring once the state is done.
        progressPaint.setColor(color);

    }
}
