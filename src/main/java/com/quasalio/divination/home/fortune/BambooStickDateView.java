/*
 * Draws a date strip over a bamboo-stick background: the Gregorian year at the left, month and day
 * at the right, and in the middle the lunar year pillar's two 干支 characters plus "年" in a larger
 * bold face. updateLayout turns the view size and the date into pixel positions stored in fields,
 * and onDraw only reads them. Both setDate and every onLayout call updateLayout, so positions
 * follow either a new date or a new size, and nothing is drawn until a date is set.
 */
package com.quasalio.divination.home.fortune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

/**
 * 竹签上的日期
 * 左边为“年份”，右边为“月日”，中间为干支两个大字和“年”
 */
public class BambooStickDateView extends View{

    private TextPaint smallPaint;
    private TextPaint boldPaint;
    private SolarDate date;

    /**
     * Baselines for the small and the bold text, computed by updateLayout so each font's full
     * top-to-bottom extent is centred on the view's vertical middle.
     */
    private float dateBaselineY;
    private float boldBaselineY;
    private float yearX;
    private float dateX;
    private float ganzhiX;
    /**
     * Left x of the branch character; the stem and the "年" suffix are placed at mirrored distances
     * around it.
     */
    private float ganzhiCenterX;
    private float yearSuffixX;

    public BambooStickDateView(Context context) {
        super(context);
        initPaints();
    }

    public BambooStickDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BambooStickDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public BambooStickDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Sets up the background and both paints before any date arrives; sizes are in dp, converted
     * to pixels with the current display metrics.
     */
    private void initPaints(){
        setBackgroundResource(R.drawable.bamboo_stick_date_bg);

        boldPaint = new TextPaint();
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setColor(getResources().getColor(R.color.text_orange));
        boldPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                23f, getResources().getDisplayMetrics()));

        smallPaint = new TextPaint();
        smallPaint.setColor(getResources().getColor(R.color.text_orange));
        smallPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14f, getResources().getDisplayMetrics()));
    }

    private void updateLayout(){
        // With no date or no size yet, the old positions are kept; the next onLayout or setDate
        // recomputes them.
        if(date == null
                || getWidth() <=0 || getHeight() <=0) return;

        Paint.FontMetrics metrics = smallPaint.getFontMetrics();
        // Example: height 100, top -20, bottom 5 gives 50 + 12.5 - 5 = 57.5, so the glyph box
        // spans 37.5 to 62.5, centred on 50.
        dateBaselineY = getHeight()/2 + (metrics.bottom - metrics.top)/2 - metrics.bottom;

        metrics = boldPaint.getFontMetrics();
        boldBaselineY = getHeight()/2 + (metrics.bottom - metrics.top)/2 - metrics.bottom;

        String monthDayText = date.getMonth() + "月" + date.getDay() +"日";
        Rect bounds = new Rect();
        smallPaint.getTextBounds(monthDayText, 0, monthDayText.length(), bounds);
        // The same 15 dp inset is the year's left margin and the month-day's right margin, so
        // dateX right-aligns the month-day text.
        yearX = DensityUtil.dp2px(15);
        dateX = getWidth() - yearX - bounds.width();

        boldPaint.getTextBounds("年", 0, 1, bounds);
        ganzhiCenterX = getWidth()/2 - bounds.width()/2;
        // The stem sits at a fixed fraction of the width; yearSuffixX then mirrors it about
        // ganzhiCenterX, e.g. width 660 and "年" 30 px wide give ganzhiX 239, ganzhiCenterX 315,
        // yearSuffixX 391.
        ganzhiX = getWidth() * 239/660;
        yearSuffixX = ganzhiCenterX * 2 - ganzhiX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(date == null) return;

        canvas.save();

        String yearText = date.getYear() + "年";
        canvas.drawText(yearText, yearX, dateBaselineY, smallPaint);

        // Rebuilt with the same format as in updateLayout, so the string drawn is the one whose
        // width set dateX.
        String monthDayText = date.getMonth() + "月" + date.getDay() +"日";
        canvas.drawText(monthDayText, dateX, dateBaselineY, smallPaint);

        canvas.drawText(date.getLunarDate().getPillars().getYearGanName(), ganzhiX, boldBaselineY, boldPaint);
        canvas.drawText(date.getLunarDate().getPillars().getYearZhiName(), ganzhiCenterX, boldBaselineY, boldPaint);

        canvas.drawText("年", yearSuffixX, boldBaselineY, boldPaint);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }

    public void setDate(SolarDate solarDate){
        date = solarDate;
        updateLayout();
    }
}
