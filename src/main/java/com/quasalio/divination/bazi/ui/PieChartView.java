/*
 * Draws a five-part ring that starts at the top and runs clockwise in blue, green, red, yellow and
 * grey. setPercents turns five values into sweep angles by their share of the total. onDraw paints
 * a light disc and then calls drawSlice once per colour, each time centring a reused bounding
 * square on the view. setPercents does not request a redraw, so callers must trigger one for new
 * values to show.
 */
package com.quasalio.divination.bazi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;

public class PieChartView extends View {
    /**
     * One rectangle per slice, reset by drawSlice on every draw so onDraw allocates nothing.
     */
    private RectF arcRect1;
    private RectF arcRect2;
    private RectF arcRect3;
    private RectF arcRect4;
    private RectF arcRect5;

    private Paint yellowArcPaint;
    private Paint redArcPaint;
    private Paint greenArcPaint;
    private Paint blueArcPaint;
    private Paint greyArcPaint;

    private Paint textPaint;
    private Paint backgroundPaint;

    /**
     * Sweep angles in degrees. They are zero until setPercents is called.
     */
    private float sweep1;
    private float sweep2;
    private float sweep3;
    private float sweep4;
    private float sweep5;

    public PieChartView(Context context) {
        super(context);
        arcRect1 = new RectF();
        arcRect2 = new RectF();
        arcRect3 = new RectF();
        arcRect4 = new RectF();
        arcRect5 = new RectF();
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcRect1 = new RectF();
        arcRect2 = new RectF();
        arcRect3 = new RectF();
        arcRect4 = new RectF();
        arcRect5 = new RectF();
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcRect1 = new RectF();
        arcRect2 = new RectF();
        arcRect3 = new RectF();
        arcRect4 = new RectF();
        arcRect5 = new RectF();
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        arcRect1 = new RectF();
        arcRect2 = new RectF();
        arcRect3 = new RectF();
        arcRect4 = new RectF();
        arcRect5 = new RectF();
        initPaints();
    }

    /**
     * The 40dp stroke is centred on the arc path, so the ring reaches 20dp inside and 20dp outside
     * the radius.
     */
    private Paint createPaint(int color) {
        int width = DensityUtil.dp2px(40f);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(width);
        return p;
    }

    private void initPaints() {
        blueArcPaint = createPaint(Color.rgb(180, 200, 221));
        greenArcPaint = createPaint(Color.rgb(192, 212, 172));
        redArcPaint = createPaint(Color.rgb(227, 171, 158));
        yellowArcPaint = createPaint(Color.rgb(232, 213, 167));
        greyArcPaint = createPaint(Color.rgb(213, 212, 215));

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.rgb(250, 250, 250));

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()));
    }

    /**
     * x and y fall on the stroke's centre line at the arc's midpoint. percent truncates: a sweep
     * of 90.5 gives 25.
     */
    private void drawSlice(Canvas canvas, Paint paint,
                           RectF rect, int radius, float startAngle, float sweep) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rect, startAngle, sweep, false, paint);

        double angle = Math.toRadians(startAngle + sweep / 2);
        int x = (int) (cx + radius * Math.cos(angle));
        int y = (int) (cy + radius * Math.sin(angle));
        int percent = (int) (100 * sweep / 360);
        AppLogger.debug("drawText", "percent=" + percent + "@(" + x + "," + y + ")");
        AppLogger.debug("drawText",startAngle + "," + sweep + "," + radius + "," + angle);
    }

    /**
     * Each sweep is its value's share of 360. For example, 2, 1, 1, 0, 0 gives 180, 90, 90, 0, 0.
     * If all five values are zero, the sum is zero and every sweep becomes NaN.
     */
    public void setPercents(float value1, float value2, float value3, float value4, float value5) {
        float value = value1 + value2 + value3 + value4 + value5;
        this.sweep1 = value1 * 360f / value;
        this.sweep2 = value2 * 360f / value;
        this.sweep3 = value3 * 360f / value;
        this.sweep4 = value4 * 360f / value;
        this.sweep5 = value5 * 360f / value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taking 30dp off half the smaller side leaves 10dp outside the ring's outer edge. A
        // 200dp-wide view gives a radius of 70dp and a ring spanning 50dp to 90dp.
        int radius = Math.min(getWidth(), getHeight()) / 2;
        radius -= DensityUtil.dp2px(30f);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, backgroundPaint);
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();

        // each arc is drawn half a degree longer and the next one starts half a degree earlier, so neighbours overlap
        float startAngle = -90.5f;
        drawSlice(canvas, blueArcPaint, arcRect1,
                radius, startAngle, sweep1 + 0.5f);
        // Each seam takes half a degree off the start, and the shifts add up. With four sweeps of
        // 90, the fifth slice starts at 267.5 instead of 270.
        startAngle += sweep1;
        startAngle -= 0.5f;
        drawSlice(canvas, greenArcPaint, arcRect2,
                radius, startAngle, sweep2 + 0.5f);
        startAngle += sweep2;
        startAngle -= 0.5f;
        drawSlice(canvas, redArcPaint, arcRect3,
                radius, startAngle, sweep3 + 0.5f);
        startAngle += sweep3;
        startAngle -= 0.5f;
        drawSlice(canvas, yellowArcPaint, arcRect4,
                radius, startAngle, sweep4 + 0.5f);
        startAngle += sweep4;
        startAngle -= 0.5f;
        // The last sweep runs from where the fourth slice ended to 270 degrees, so the ring closes
        // at the top whatever sweep5 holds. With 90, 90, 90, 0 before it, it starts at 177.5 and
        // sweeps 92.5.
        drawSlice(canvas, greyArcPaint, arcRect5,
                radius, startAngle, 360f - 90f - startAngle);

        canvas.restore();

        super.onDraw(canvas);
    }
}
