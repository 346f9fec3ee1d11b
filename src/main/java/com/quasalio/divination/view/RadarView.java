/*
 * Draws a radar chart: spokes from the centre, four inner rings at 20% steps, an outer ring, a
 * filled polygon for the scores, and a label with its score beside each vertex. The axis count and
 * radius come from XML attributes. onLayout turns them into vertex coordinates and the bounding
 * box pointBounds, and onDraw reads those, so drawing depends on a layout pass having run. Scores
 * and labels are set as whole arrays whose length must equal axisCount, and each score acts as a
 * percentage of the radius.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;

import java.util.Arrays;

public class RadarView extends View {
    private Context context;

    // 画笔
    private Paint gridPaint, outlinePaint, fillPaint, strokePaint, labelPaint, scorePaint;
    private Path gridPath, outlinePath, scorePath;

    // 属性
    private int axisCount;
    /**
     * Axis i's angle in radians is i·2π/axisCount, measured clockwise from straight up (see
     * onLayout).
     */
    private float[] axisAngles;
    private int radius;

    // 中心点
    private int centerX, centerY;

    // 运势点坐标
    private float[] pointXs, pointYs;

    // 点的数值(Score)
    private int[] scores;

    // 存放文本
    private String[] labels;
    /**
     * Holds the bounds of one bold 12dp CJK character. Its width and height are the unit for every
     * label offset in drawLabels.
     */
    private Rect textBounds;

    /**
     * The bounding box of all vertices, filled in onLayout. drawLabels compares each vertex with
     * its edges to decide where the text goes.
     */
    private RectF pointBounds = new RectF();

    // 从中心点算出各个点的坐标
    private float valueX(int i, int score) {
        // Interpolates linearly from the centre to vertex i by score/100, in float math. A score
        // of 50 lands halfway, 100 lands on the vertex, and anything above 100 lands beyond it.
        return centerX + score * (pointXs[i] - centerX) / 100;
    }

    private float valueY(int i, int score) {
        return centerY + score * (pointYs[i] - centerY) / 100;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;

        // 运势坐标点范围填充颜色
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(51, 199, 160, 101));

        // 运势坐标点范围线条颜色
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dp2px(1));
        strokePaint.setColor(Color.rgb(199, 160, 101));

        // 标签颜色
        labelPaint = new Paint();
        labelPaint.setStrokeWidth(DensityUtil.dp2px(1));
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(getResources().getColor(R.color.gray_666));

        // 分数颜色
        scorePaint = new Paint();
        scorePaint.setStrokeWidth(DensityUtil.dp2px(1));
        scorePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setColor(getResources().getColor(R.color.text_orange));

        textBounds = new Rect();
        labelPaint.getTextBounds("正", 0, 1, textBounds);

        // 网格颜色
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.argb(160, 218, 219, 224));

        // 外围坐标线条颜色
        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(DensityUtil.dp2px(1));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.argb(255, 218, 219, 224));

        // 线条路径
        gridPath = new Path();
        outlinePath = new Path();
        scorePath = new Path();

        // 获取属性 自定义
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RadarView);

        // 坐标轴数量
        axisCount = array.getInt(R.styleable.RadarView_radarCount, 4);
        // The per-axis arrays are sized only here, so the axis count is fixed once the view is
        // constructed.
        axisAngles = new float[axisCount];
        pointXs = new float[axisCount];
        pointYs = new float[axisCount];

        // Defaults to 50dp; setRadius can change it later.
        radius = array.getDimensionPixelOffset(R.styleable.RadarView_radarRadius, DensityUtil.dp2px(50));

        // 点分数
        scores = new int[axisCount];

        // 运势名字
        labels = new String[axisCount];

        // Example: 4 axes give 0, π/2, π and 3π/2, and 6 axes step by π/3.
        final float axisStep = (float) ((2 * Math.PI) / axisCount);
        for (int i = 0; i < axisCount; i++) {
            axisAngles[i] = axisStep * i;
        }

        AppLogger.debug("Degree: " + Arrays.toString(axisAngles));
        array.recycle();
    }

    public RadarView(Context context) {
        super(context);
        initView(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void drawLabels(Canvas canvas) {
        String[] contents = new String[axisCount];
        for (int i = 0; i < axisCount; i++) {
            // Skips an axis whose label is empty or whose score is 0 or less, so clearScores hides
            // every label.
            if (TextUtils.isEmpty(labels[i]) || scores[i] <= 0) {
                continue;
            }
            // The formatted string is only measured, to right-align text placed left of a vertex.
            // What is drawn is the label and the score as two separate strings.
            contents[i] = getResources().getString(R.string.luck_score, labels[i], scores[i]);

            float x, y;
            // Chooses one of nine placements from where the vertex sits against pointBounds: on
            // the left edge, on the right edge or between, crossed with on the top edge, on the
            // bottom edge or between. x and y are the left end of the text baseline. With 4 axes,
            // vertex 0 is top-middle, vertex 1 right-middle and vertex 3 left-middle.
            if(pointXs[i] <= pointBounds.left) {
                if(pointYs[i] <= pointBounds.top) {
                    // 顶-->左
                    x = pointXs[i] - labelPaint.measureText(contents[i]) - textBounds.width();
                    y = pointYs[i] - 3 * textBounds.height() / 2;

                } else if(pointYs[i] >= pointBounds.bottom) {
                    // 底-->左
                    x = pointXs[i] - labelPaint.measureText(contents[i]) + textBounds.width();
                    y = pointYs[i] + 3 * textBounds.height() / 2;

                } else {
                    // 左边区域
                    x = pointXs[i] - labelPaint.measureText(contents[i]) - textBounds.width() / 2;
                    y = pointYs[i] + textBounds.height() / 4;
                }

            } else if(pointXs[i] >= pointBounds.right) {
                if(pointYs[i] <= pointBounds.top) {
                    // 顶-->右
                    x = pointXs[i] - textBounds.width() / 2;
                    y = pointYs[i] - textBounds.height() / 2;

                } else if(pointYs[i] >= pointBounds.bottom) {
                    // 底-->右
                    x = pointXs[i] - textBounds.width() / 2;
                    y = pointYs[i] + textBounds.height();

                } else {
                    // 右边区域
                    x = pointXs[i] + textBounds.width() / 2;
                    y = pointYs[i] + textBounds.height() / 4;
                }
            } else {
                if(pointYs[i] <= pointBounds.top) {
                    // 顶部区域
                    x = pointXs[i] - textBounds.width() * 7 / 4;
                    y = pointYs[i] - textBounds.height() / 2;

                } else if(pointYs[i] >= pointBounds.bottom) {
                    // 底部区域
                    y = pointYs[i] + textBounds.height() * 3 / 2;
                    // Below the chart, text right of the centre starts half a glyph left of the
                    // vertex. Text at or left of the centre is right-aligned so it ends one glyph
                    // past the vertex.
                    if(pointXs[i] > centerX) {
                        x = pointXs[i] - textBounds.width() / 2;
                    } else {
                        x = pointXs[i] - labelPaint.measureText(contents[i]) + textBounds.width();
                    }

                } else {
                    // Reached only when the vertex touches no edge of pointBounds, as with the 45°
                    // vertex of an 8-axis chart. Quadrants are counted clockwise from straight up.
                    // For that 45° vertex, x is half a glyph right of the vertex, and no y test
                    // below matches, so the baseline stays level with the vertex.
                    if(axisAngles[i] == 0 || axisAngles[i] == Math.PI) {
                        x = pointXs[i] - textBounds.width() * 7 / 4;

                    } else if(axisAngles[i] > 0 && axisAngles[i] <= Math.PI / 2) {
                        // 第一象限
                        x = pointXs[i] + textBounds.width() / 2;

                    } else if(axisAngles[i] > Math.PI / 2 && axisAngles[i] < Math.PI) {
                        // 第二象限
                        x = pointXs[i] - textBounds.width() / 2;

                    }  else {
                        // 第三、四象限
                        x = pointXs[i] - labelPaint.measureText(contents[i]) + textBounds.width();
                    }

                    // 重置为左下角
                    y = pointYs[i];
                    if(axisAngles[i] == 0 || axisAngles[i] == Math.PI / 2 || axisAngles[i] == Math.PI * 3 / 2) {
                        y -= textBounds.height() / 2;

                    } else if(axisAngles[i] > Math.PI / 2 && axisAngles[i] < Math.PI * 3 / 2) {
                        y += 3 * textBounds.height() / 2;
                    }
                }
            }

            // The score is drawn in its own colour, with a leading space, two glyph widths right
            // of where the label starts.
            canvas.drawText(labels[i], x, y, labelPaint);
            canvas.drawText(" " + scores[i], x + textBounds.width() * 2, y, scorePaint);
        }
    }

    /**
     * @Title: drawGrid
     * @Description: 画坐标线
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        // 中心
        gridPath.reset();
        // Moving back to the centre after each lineTo keeps the spokes from joining one another.
        gridPath.moveTo(centerX, centerY);
        for (int i = 0; i < axisCount; i++) {
            gridPath.lineTo(pointXs[i], pointYs[i]);
            gridPath.moveTo(centerX, centerY);
        }
        AppLogger.debug("onDraw dimension");

        // 20%~80% 的同心多边形
        for (int level = 1; level < 5; level++) {
            // Each ring starts at vertex 0 and visits vertices n-1 down to 0, so its last lineTo
            // returns to the start and closes the ring without close(). The 20–80 rings share
            // gridPath, while the 100 ring goes into outlinePath so it gets its own paint.
            int percentage = level * 20;
            gridPath.moveTo(valueX(0, percentage), valueY(0, percentage));
            for (int i = axisCount - 1; i >= 0; i--) {
                gridPath.lineTo(valueX(i, percentage), valueY(i, percentage));
            }
        }

        outlinePath.reset();
        outlinePath.moveTo(valueX(0, 100), valueY(0, 100));
        for (int i = axisCount - 1; i >= 0; i--) {
            outlinePath.lineTo(valueX(i, 100), valueY(i, 100));
        }

        canvas.drawPath(gridPath, gridPaint);
        canvas.drawPath(outlinePath, outlinePaint);
    }

    /**
     * Zero scores collapse the score polygon to the centre and hide every label, while the grid
     * stays drawn.
     */
    public void clearScores() {
        for(int i = 0; i < axisCount; i++) {
            scores[i] = 0;
        }
        invalidate();
    }

    /**
     * @Title: drawScorePolygon
     * @Description: 根据分数画填充区域
     * @param canvas
     */
    private void drawScorePolygon(Canvas canvas) {
        // Uses the same vertex order as the grid rings and reads scores[0], so at least one axis
        // is needed. The fill is painted before the stroke so the edge stays visible over it.
        scorePath.reset();
        scorePath.moveTo(valueX(0, scores[0]), valueY(0, scores[0]));
        for (int i = axisCount - 1; i >= 0; i--) {
            scorePath.lineTo(valueX(i, scores[i]), valueY(i, scores[i]));
        }
        scorePath.close();
        canvas.drawPath(scorePath, fillPaint);
        canvas.drawPath(scorePath, strokePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        AppLogger.debug("onDraw START");

        // The call order sets the stacking: grid at the back, score polygon over it, and text on
        // top.
        drawGrid(canvas);
        drawScorePolygon(canvas);
        drawLabels(canvas);

        AppLogger.debug("onDraw END");
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centre of the padded content area. For example, width 300 with 20 left and 40 right
        // padding gives 20 + 240/2 = 140.
        centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        float maxUp = 0, maxDown = 0;
        for (int i = 0; i < axisCount; i++) {
            // Angle 0 points up and angles grow clockwise, because screen y grows downward; the
            // vertical reach is scaled to 80%. With 4 axes and radius 100, the vertices fall at
            // about (cx, cy-80), (cx+100, cy), (cx, cy+80) and (cx-100, cy).
            pointXs[i] = (float) (centerX + Math.sin(axisAngles[i]) * radius);
            pointYs[i] = (float) (centerY - Math.cos(axisAngles[i]) * radius * 0.8f);

            // maxUp and maxDown only feed the debug log below.
            maxUp = Math.max(maxUp, centerY - pointYs[i]);
            maxDown = Math.max(maxDown, pointYs[i] - centerY);
        }

        AppLogger.debug("offset: " + maxUp + "," + maxDown);
        // The box starts inverted, with top at the height and bottom at 0, so the min and max over
        // the vertices set every edge from real points.
        pointBounds.top = getHeight();
        pointBounds.bottom = 0;
        pointBounds.left = getWidth();
        pointBounds.right = 0;
        for(int i = 0; i < axisCount; i++) {
            pointBounds.top = Math.min(pointBounds.top, pointYs[i]);
            pointBounds.bottom = Math.max(pointBounds.bottom, pointYs[i]);
            pointBounds.left = Math.min(pointBounds.left, pointXs[i]);
            pointBounds.right = Math.max(pointBounds.right, pointXs[i]);
        }
        AppLogger.debug(centerX + "," + centerY + " [" + getWidth() + "," + getHeight() + "]");
        AppLogger.debug(Arrays.toString(pointXs));
        AppLogger.debug(Arrays.toString(pointYs));
        AppLogger.debug(pointBounds.toString());
    }

    /**
     * A length other than axisCount, or an array that CollectionUtils reports as empty, throws
     * IllegalArgumentException before anything is copied.
     */
    public void setLabels(String... strs) {
        if (CollectionUtils.isEmpty(strs)) {
            throw new IllegalArgumentException("SetScroll: " + strs);
        }
        if (strs.length != axisCount) {
            throw new IllegalArgumentException("Wrong length for lable array "
                    + strs.length + ", should be " + axisCount);
        }
        for (int i = 0; i < axisCount; i++) {
            labels[i] = strs[i];
        }
        invalidate();
    }

    /**
     * Vertices are computed in onLayout, not onDraw, so a layout pass is requested instead of only
     * a redraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    /**
     * Uses the same length rule as setLabels. Scores are copied without range checks: values above
     * 100 reach past the outer ring, and values at or below 0 hide their label.
     */
    public void setScore(int... scrs) {
        if (CollectionUtils.isEmpty(scrs)) {
            throw new IllegalArgumentException("SetScroll: " + scrs);
        }
        if (scrs.length != axisCount) {
            throw new IllegalArgumentException("Wrong length for score array "
                    + scrs.length + ", should be " + axisCount);
        }
        for (int i = 0; i < axisCount; i++) {
            scores[i] = scrs[i];
        }
        invalidate();
    }
}
