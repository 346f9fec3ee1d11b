/*
 * Text tab label that re-colours itself on each draw, orange when selected and grey otherwise.
 * When selected, it draws an orange underline of the set width, centred and 1dp above the bottom
 * edge. The line width stays 0 until setLineWidth is called, so no visible line is drawn before
 * then.
 */
package com.quasalio.divination.order;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

/**
 * 切换时显示下边的线段
 */
public class TabIndicator extends TextView {
    private Paint linePaint;
    private int lineWidth;

    public TabIndicator(Context context) {
        super(context);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        this.setGravity(Gravity.CENTER);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.text_orange));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(DensityUtil.dp2px(2.0F));
    }

    @Override protected void onDraw(Canvas canvas) {
        if (this.isSelected()) {
            canvas.save();
            // The colour is set during drawing so that it follows the selected state on every
            // redraw.
            setTextColor(getResources().getColor(R.color.text_orange));
            // For example, a 300 px wide tab with a 180 px line draws from x 60 to x 240, with a
            // stroke 2dp thick.
            canvas.drawLine(
                    getWidth() / 2 - (lineWidth / 2), getHeight() - DensityUtil.dp2px(1.0F),
                    getWidth() / 2 + (lineWidth / 2), getHeight() - DensityUtil.dp2px(1.0F),
                    linePaint);
            canvas.restore();
        } else {
            setTextColor(getResources().getColor(R.color.gray_666));
        }
        super.onDraw(canvas);
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }
}
