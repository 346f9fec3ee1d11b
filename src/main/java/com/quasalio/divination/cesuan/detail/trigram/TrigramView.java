/*
 * Draws a six-line hexagram and its changed copy as an animation driven by TrigramModel's value
 * from 0 to 250, with title and text columns beside them. readAttributes sets up the paints and
 * measures sample strings, setLineLength derives the gap and half lengths, and a one-shot layout
 * listener places the four columns once the view has a size. onDraw maps the current value to the
 * number of lines drawn, the growth of the change overlay and the changed copy, and the labels
 * shown. It then builds paths through drawHexagram and the yin and yang helpers. Nothing is drawn
 * before setData.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;

public class TrigramView extends View {

    private TrigramModel data;

    /**
     * linePaint strokes the base lines and the changed copy, changePaint the overlay on changing
     * lines, titlePaint and textPaint the text, and bgPaint the title strip.
     */
    private Paint linePaint = new Paint();
    private Paint titlePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Paint changePaint = new Paint(Color.RED);
    private Path bgPath = new Path();

    /**
     * benPath collects every plain line of both hexagrams and changePath only the overlay strokes,
     * so each is drawn with a single drawPath call.
     */
    private Path benPath = new Path();
    private Path changePath = new Path();

    /**
     * Vertical distance between neighbouring lines, also used to step the text rows.
     */
    private int lineSpace;

    /**
     * gapLength is lineLength/8 and halfLength is the remainder split in two; setLineLength
     * recomputes both.
     */
    private int lineLength;
    private int gapLength;
    private int halfLength;

    private int strokeWidth;

    /**
     * titleBaseline is set by the layout listener and is the baseline for every column title; the
     * lines hang below it.
     */
    private int titleBaseline;
    private int textHeight;
    /**
     * These widths are measured from sample strings in readAttributes and size the columns and the
     * centring offsets.
     */
    private int titleWidth;
    private int nameWidth;
    private int shenNameWidth;
    private int symbolWidth;
    private int margin;
    /**
     * Left edges of the four columns, computed in the layout listener; they stay zero until the
     * first layout with a non-zero size.
     */
    private int liuShenX;
    private int fuShenX;
    private int benGuaX;
    private int changeGuaX;
    private int gap = DensityUtil.dp2px(4.0F);
    /**
     * Y of the bottom line, recomputed at the start of each onDraw before any helper reads it.
     */
    private int drawTop;

    private Hexagram gua;
    /**
     * Taken from the model's hexagram; it supplies the text for the changed column.
     */
    private Hexagram changedGua;

    public TrigramView(Context context) {
        super(context);
        readAttributes(null);
    }

    public TrigramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public TrigramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Attributes are read from R.styleable.TrigramView by name. Without attrs
     * (code-only constructor), dp defaults apply and the line color stays the resource default.
     */
    private void readAttributes(AttributeSet attrs) {
        int lineSpace = 0;
        int lineLength = 0;
        int lineColor = getResources().getColor(R.color.text_black_333);
        int changeColor = getResources().getColor(R.color.text_orange);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TrigramView);
            lineSpace = a.getDimensionPixelOffset(R.styleable.TrigramView_lineSpace, 48);
            strokeWidth = a.getDimensionPixelOffset(R.styleable.TrigramView_barThickness, 9);
            lineLength = a.getDimensionPixelOffset(R.styleable.TrigramView_lineLength, 192);
            lineColor = a.getColor(R.styleable.TrigramView_normalColor, lineColor);
            changeColor = a.getColor(R.styleable.TrigramView_accentColor, getResources().getColor(R.color.text_orange));
            a.recycle();
        } else {
            lineSpace = DensityUtil.dp2px(16.0F);
            strokeWidth = DensityUtil.dp2px(3.0F);
            lineLength = DensityUtil.dp2px(64.0F);
        }
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);

        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.rgb(244, 244, 248));

        changePaint.setStrokeWidth(strokeWidth);
        changePaint.setStyle(Paint.Style.STROKE);
        changePaint.setColor(changeColor);

        Rect bounds = new Rect();

        titlePaint.setStrokeWidth(DensityUtil.dp2px(2.0F));
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setColor(getResources().getColor(R.color.gray_666));
        titlePaint.getTextBounds("本卦", 0, 2, bounds);
        textHeight = bounds.bottom - bounds.top;
        titleWidth = bounds.right - bounds.left;

        textPaint.setStrokeWidth(DensityUtil.dp2px(2.0F));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.text_black_333));
        textPaint.getTextBounds("官丑土", 0, 3, bounds);
        nameWidth = bounds.right - bounds.left;
        textPaint.getTextBounds("青龙", 0, 2, bounds);
        shenNameWidth = bounds.right - bounds.left;
        textPaint.getTextBounds("官丑土 世", 0, 5, bounds);
        symbolWidth = bounds.right - bounds.left;

        setLineSpace(lineSpace);
        setLineLength(lineLength);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setData has run and the value has reached 1.
        if (gua == null || data == null || data.getAnimationValue() < 1) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();

        int lineLength = this.lineLength;
        int value = data.getAnimationValue();
        drawTop = titleBaseline + (lineSpace * 6) - strokeWidth;
        int count;
        int latest;
        int longer;
        if (value < 108) {
            lineLength = this.lineLength * (value % 18) / 18;
            count = Math.min(6, value * 6 / 108 + 1);
            latest = -1;
            longer = 0;
        } else if (value > 150) {
            latest = this.lineLength;
            if (value <= 180) {
                longer = this.lineLength * (value - 150) / 30;
            } else {
                longer = this.lineLength;
            }
            drawLabels(canvas);
            count = 6;
        } else {
            // Phase two covers values 108 to 150: all lines are complete and the overlay on
            // changing lines grows over 42 steps, so value 129 gives half of lineLength.
            latest = this.lineLength * (value - 108) / 42;
            count = 6;
            longer = 0;
        }
        drawHexagram(canvas, count, lineLength, latest, longer);

        canvas.restore();

        super.onDraw(canvas);
    }

    private void drawLabels(Canvas canvas) {

        // Fills a full-width strip 35 dp tall behind the titles.
        bgPath.reset();
        bgPath.moveTo(0, 0);
        bgPath.lineTo(getWidth(), 0);
        bgPath.lineTo(getWidth(), DensityUtil.dp2px(35.0F));
        bgPath.lineTo(0, DensityUtil.dp2px(35.0F));
        bgPath.lineTo(0, 0);
        bgPath.close();
        canvas.drawPath(bgPath, bgPaint);

        int y = drawTop;
        int value = data.getAnimationValue();
        // Centres a title over a line: the offset is half the line length minus half the measured
        // title width.
        int w = lineLength/2 - titleWidth/2;
        canvas.drawText("本卦", benGuaX + w, titleBaseline, titlePaint);
        // Values 151 to 180 show only the first title; the second title and the per-line text wait
        // until the value passes 180.
        if (value > 180) {
            canvas.drawText("变卦", changeGuaX + w, titleBaseline, titlePaint);
        } else {
            return;
        }

        int x = benGuaX + lineLength + gap;
        int x1 = changeGuaX + lineLength + gap;

        // Text baselines sit 5 dp below each line, starting at the bottom line and stepping up by
        // lineSpace, so index 0 is the bottom row.
        y += DensityUtil.dp2px(5.0F);
        for (int i = 0; i <= 5; i++, y -= lineSpace) {
            canvas.drawText(gua.describeRelative(i), x, y, textPaint);
            canvas.drawText(changedGua.describeRelative(i), x1, y, textPaint);
        }


        // The remaining two columns appear only from value 200.
        if (value < 200) {
            return;
        }

        int fuShenX = this.fuShenX;
        // When names are wider than the title, the title moves right by half the difference so it
        // is centred over the name column.
        if (titleWidth < nameWidth) {
            fuShenX +=(nameWidth - titleWidth)/2;
        }
        canvas.drawText("伏神", fuShenX, titleBaseline, titlePaint);
        if (data.isShowSixGods()) {
            canvas.drawText("六神", liuShenX, titleBaseline, titlePaint);
        }

        // Six-gods names are centred under their title by half the width difference.
        int liuShenX = this.liuShenX + (titleWidth - shenNameWidth)/2;
        int fuShenX1 = this.fuShenX;
        if (titleWidth > nameWidth) {
            fuShenX1 +=(nameWidth - titleWidth)/2;
        }
        y = drawTop + DensityUtil.dp2px(5.0F);
        for (int i = 0; i <= 5; i++, y -= lineSpace) {
            if (data.isShowSixGods()) {
                canvas.drawText(gua.getSixGod(i).getName(), liuShenX, y, textPaint);
            }
            String relative = gua.getSixRelative(i);
            // Rows with an empty entry get no text in this column.
            if (TextUtils.isEmpty(relative)) {
                continue;
            }
            canvas.drawText(relative, fuShenX1, y, textPaint);
        }
    }

    private void drawHexagram(Canvas canvas, int count, int length, int overlayLength, int changedLength) {
        Hexagram gua = this.gua;
        benPath.reset();
        changePath.reset();

        for (int line = 5, lineY = drawTop; line >= 6 - count; line--, lineY -= lineSpace) {
            benPath.moveTo(benGuaX, lineY);
            changePath.moveTo(benGuaX, lineY);
            // A clear bit for the line means yin and a set bit means yang; the helpers read bit
            // line+6 as the changing flag.
            if ((gua.bits & (1 << line)) == 0) {
                drawYinSegments(count, line, length, overlayLength, changedLength);
            } else {
                drawYangSegments(count, line, length, overlayLength, changedLength);
            }
        }

        canvas.drawPath(benPath, linePaint);
        canvas.drawPath(changePath, changePaint);
    }

    /**
     * length is the current line's growing length, overlayLength the change overlay, and changedLength the
     * changed-hexagram length. A yin line is half, gap, half. With lineLength 192, gap is 24 and
     * each half is 84.
     */
    private void drawYinSegments(int count, int line, int length, int overlayLength, int changedLength) {
        int y = drawTop - lineSpace * (5 - line);
        if (line > (6 - count)) {
            benPath.lineTo(benGuaX + halfLength, y);
            benPath.rMoveTo(gapLength, 0);
            benPath.lineTo(benGuaX + lineLength, y);
        } else {
            benPath.lineTo(benGuaX + Math.min(halfLength, length), y);
            if (length < halfLength + gapLength) {
            } else {
                benPath.rMoveTo(gapLength, 0);
                benPath.lineTo(benGuaX + Math.min(length, lineLength), y);
            }
        }

        boolean change = (gua.bits & (1 << (line + 6))) != 0;
        // The overlay repeats the broken shape in the change colour on top of the base line, and
        // only for changing lines.
        if (change && overlayLength > 0) {
            changePath.lineTo(benGuaX + Math.min(halfLength, overlayLength), y);
            if (overlayLength < halfLength + gapLength) {
            } else {
                changePath.rMoveTo(gapLength, 0);
                changePath.lineTo(benGuaX + Math.min(overlayLength, lineLength), y);
            }
        }

        // In the changed column a non-changing yin line stays broken while a changing one is drawn
        // solid. Until changedLength passes halfLength+gapLength, only the first half of the
        // broken shape is drawn.
        if (changedLength > 0) {
            benPath.moveTo(changeGuaX, y);
            if (!change) {
                benPath.lineTo(changeGuaX + Math.min(changedLength, halfLength), y);
                if (changedLength > halfLength + gapLength) {
                } else {
                    return;
                }
                benPath.rMoveTo(gapLength, 0);
            }
            benPath.lineTo(changeGuaX + changedLength, y);
        }
    }

    private void drawYangSegments(int count, int line, int length, int overlayLength, int changedLength) {
        int y = drawTop - lineSpace * (5 - line);
        // A solid line is drawn at full length for earlier lines and at the growing length for the
        // current one.
        benPath.lineTo(line > 6 - count ? benGuaX + lineLength : benGuaX + length, y);
        boolean change = ((gua.bits & (1 << (line + 6))) != 0);
        if (change && overlayLength > 0) {
            changePath.lineTo(benGuaX + overlayLength, y);
        }
        if (changedLength > 0) {
            // In the changed column a changing yang line is drawn broken and a non-changing one
            // solid.
            if (change) {
                benPath.moveTo(changeGuaX, y);
                benPath.lineTo(changeGuaX + Math.min(halfLength, changedLength), y);
                if (changedLength > halfLength + gapLength) {
                } else {
                    return;
                }
                benPath.rMoveTo(gapLength, 0);
                benPath.lineTo(changeGuaX + Math.min(changedLength, lineLength), y);
            } else {
                benPath.moveTo(changeGuaX, y);
                benPath.lineTo(changeGuaX + changedLength, y);
            }
        }
    }

    /**
     * postInvalidate schedules a redraw and, unlike invalidate, may be called off the UI thread.
     */
    public void refresh() {
        postInvalidate();
    }

    /**
     * value must be non-null, because the hexagram and its changed counterpart are read from it at
     * once.
     */
    public void setData(TrigramModel value) {
        data = value;
        gua = data.getGua();
        changedGua = data.getGua().changed;
        invalidate();
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
        // For lineLength 100, gapLength is 12 and halfLength is 44, and 44+12+44 fills the 100.
        gapLength = this.lineLength/8;
        this.halfLength = (lineLength - gapLength)/2;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;

        // Column positions need the measured width, so they are computed in the first layout with
        // a non-zero size, and the listener then removes itself.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }
                removeOnLayoutChangeListener(this);
                ((View)getParent()).setWillNotDraw(false);

                // The width left after padding, the six-gods title, the name column, two lines,
                // two gaps and two symbol widths is split into three equal margins between the
                // four columns.
                margin = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - titleWidth - Math.max(titleWidth, nameWidth) - 2*lineLength - 2*gap - 2*symbolWidth)/3;
                titleBaseline = textHeight * 2 - DensityUtil.dp2px(2.0F);
                liuShenX = getPaddingLeft();
                fuShenX = liuShenX + titleWidth + margin;
                benGuaX = fuShenX + Math.max(titleWidth, nameWidth) + margin;
                changeGuaX = benGuaX + lineLength + gap + symbolWidth + margin;
                AppLogger.debug("Trigram", "margin: " + margin + ", liuShenX:" + liuShenX + ",fuShenX:" + fuShenX);
                AppLogger.debug("Trigram", "benGuaX: " + benGuaX + ", changeGuaX:" + changeGuaX + ",title:" + titleBaseline);
            }
        });
    }
}
