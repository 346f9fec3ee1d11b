/*
 * Draws a circular progress ring behind a centred number. It paints a light track circle, then a
 * clockwise arc starting at the top whose length comes from the last setProgress value, then the
 * TextView's own text over both. The paints are set up once by every constructor. The arc uses the
 * default Paint colour until setCircleColor is called.
 */
package com.quasalio.divination.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

public class ProgressTextView extends AppCompatTextView {
    private Paint progressPaint;
    private Paint trackPaint;
    private RectF arcRect = new RectF();
    private int sweepAngle;

    public ProgressTextView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both rings use a 2dp stroke.
     */
    private void initPaints() {
        setGravity(Gravity.CENTER);
        progressPaint = new Paint();
        trackPaint = new Paint();
        setTextColor(getResources().getColor(R.color.gray_666));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        progressPaint.setStrokeWidth(DensityUtil.dp2px(2));
        progressPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtil.dp2px(2));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.rgb(250, 250, 250));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is inset 1.5dp from half the shorter side so the 2dp stroke, which is centred
        // on the circle, stays inside the view. A zero or negative radius skips the ring, but the
        // text is still drawn.
        int radius = Math.min(getWidth(), getHeight()) / 2 - DensityUtil.dp2px(1.5f);
        if(radius > 0) {
            canvas.save();
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            arcRect.set(x - radius, y - radius, x + radius, y + radius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, trackPaint);
            canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);
            canvas.restore();
        }
        // Runs after the ring so the text is painted on top of it.
        super.onDraw(canvas);
    }

    public void setCircleColor(int color) {
        progressPaint.setColor(color);
    }

    public void setProgress(int value) {
        // Integer math maps 0–100 to degrees: 25 gives 90, and 33 gives 118 (11880/100,
        // truncated). The value is not clamped, and the same number is shown as the text.
        sweepAngle = value * 360 / 100;
        setText(String.valueOf(value));
    }
}
