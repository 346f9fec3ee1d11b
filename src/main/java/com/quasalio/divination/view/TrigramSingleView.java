/*
 * Draws a hexagram as six stacked horizontal strokes centred in the view. Bits 0–5 of
 * hexagram.bits choose a solid line (bit set) or a broken line (bit clear). Bits 6–11 mark
 * changing lines, which go into a second path drawn in the accent colour. Sizes and colours come
 * from XML attributes or from dp defaults, and setData stores the hexagram and triggers a redraw.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.util.DensityUtil;

public class TrigramSingleView extends View {

    private Paint normalPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint accentPaint = new Paint();
    private int lineSpace;
    private int strokeWidth;
    private int lineLength;        // 横线长度
    private int gapWidth;            // 间隔
    /**
     * Length of each half of a broken line, measured from the left end.
     */
    private int segmentOffset;

    private Hexagram hexagram;
    private Path changePath = new Path();
    private Path normalPath = new Path();

    public TrigramSingleView(Context context) {
        super(context);
        initAttributes(null);
    }

    public TrigramSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TrigramSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void drawLines(Canvas canvas, int left, int bottom) {
        boolean changed;
        boolean solid;

        // Both paths are rebuilt from scratch on every draw so that strokes from earlier frames do
        // not pile up.
        normalPath.reset();
        changePath.reset();

        Path linePath;
        // bottom moves up by lineSpace on each pass, so bit 5 becomes the lowest stroke and bit 0
        // the top one.
        for (int i = 5; i >= 0; i--) {
            normalPath.moveTo(left, bottom);
            changePath.moveTo(left, bottom);

            solid = 0 != (hexagram.bits & (1 << i));
            // Example: bits 0x041 sets bit 0 and bit 6, so the top line is solid and changing
            // (accent colour), while the other five are broken and plain.
            changed = 0 != (hexagram.bits & (1 << (i + 6)));

            if (solid) {
                if (changed) {
                    linePath = changePath;
                } else {
                    linePath = normalPath;
                }
            } else {
                // A broken line draws its left half and skips the gap; the shared lineTo below
                // then finishes the right half.
                if (!changed) {
                    normalPath.lineTo(left + segmentOffset, bottom);
                    normalPath.rMoveTo(gapWidth, 0);
                    linePath = normalPath;
                } else {
                    changePath.lineTo(left + segmentOffset, bottom);
                    changePath.rMoveTo(gapWidth, 0);
                    linePath = changePath;
                }
            }
            linePath.lineTo(left + lineLength, bottom);

            bottom -= lineSpace;
        }
        canvas.drawPath(normalPath, normalPaint);
        canvas.drawPath(changePath, accentPaint);

    }

    private void initAttributes(AttributeSet attrs) {

        int defNormalColor = getResources().getColor(R.color.text_black_333);
        int defAccentColor = getResources().getColor(R.color.text_orange);


        int normalColor;
        int accentColor;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TrigramView);
            // When attrs exist, unset sizes fall back to raw pixel counts (48, 9, 192) rather than
            // the dp values used when there are no attrs.
            lineSpace = a.getDimensionPixelOffset(R.styleable.TrigramView_lineSpace, 48);
            strokeWidth = a.getDimensionPixelOffset(R.styleable.TrigramView_barThickness, 9);
            lineLength = a.getDimensionPixelOffset(R.styleable.TrigramView_lineLength, 192);

            normalColor = a.getColor(R.styleable.TrigramView_normalColor, defNormalColor);
            accentColor = a.getColor(R.styleable.TrigramView_accentColor, getResources().getColor(R.color.orange_d03800_from_red_c34024));
            a.recycle();
        } else {
            lineSpace = DensityUtil.dp2px(16.0F);
            strokeWidth = DensityUtil.dp2px(3.0F);
            lineLength = DensityUtil.dp2px(64.0F);


            normalColor = defNormalColor;
            accentColor = defAccentColor;
        }

        normalPaint.setStrokeWidth(strokeWidth);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setColor(normalColor);

        accentPaint.setStrokeWidth(strokeWidth);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setColor(accentColor);

        textPaint.setStrokeWidth(2);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        // Going through the setters derives gapWidth and segmentOffset from the final lineLength.
        setLineSpace(lineSpace);
        setLineLength(lineLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (hexagram == null) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();

        // Span from the top edge of the top stroke to the bottom edge of the lowest one: five gaps
        // plus one stroke width.
        int totalHeight = lineSpace * 5 + strokeWidth;
        int left = (getWidth() / 2) - (lineLength / 2);
        // Centre line of the lowest stroke. With height 300, lineSpace 48 and stroke 9,
        // totalHeight is 249 and bottom = 150 + 124 - 4 = 270. That puts the top stroke at 30, so
        // the block is centred.
        int bottom = (getHeight() / 2) + (totalHeight / 2) - (strokeWidth / 2);
        drawLines(canvas, left, bottom);

        canvas.restore();

        super.onDraw(canvas);
    }

    public void setData(Hexagram hexagram) {
        this.hexagram = hexagram;
        invalidate();
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
        // With lineLength 192 the gap is 24 and each half is 84, so a broken line covers 0–84 and
        // 108–192.
        this.gapWidth = lineLength / 8;
        segmentOffset = (lineLength - gapWidth) / 2;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

}
