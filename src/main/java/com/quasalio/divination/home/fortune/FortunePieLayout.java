/*
 * Draws four scores as circles above, right of, below and left of the view's centre, joined by an
 * outline through their centres. Both the distance of each circle from the centre and its radius
 * scale with its ratio on a 0 to 100 scale. setRatios stores the ratios and computes positions
 * right away if the view has a size. Otherwise onLayout computes them later, and draw paints
 * nothing until that has happened, as tracked by dataReady.
 */
package com.quasalio.divination.home.fortune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

/**
 * 四个分值的图示：上、右、下、左四个圆，圆心位置和半径按分值比例变化
 */
public class FortunePieLayout extends View{

    /**
     * Ratios on a 0 to 100 scale; 100 puts the circle against the view's edge at full sliceRadius,
     * and 0 puts it at the centre with no radius.
     */
    private float leftRatio;
    private float rightRatio;
    private float topRatio;
    private float bottomRatio;

    private Paint outlinePaint; //四个圆形连接的背景线
    private final int sliceRadius = DensityUtil.dp2px(18); //比例为100时圆的半径
    private Path path;          //四个圆中心所在的路径

    /**
     * Positions in slices; draw walks the array in this order, so the outline runs top, right,
     * bottom, left.
     */
    private final int topIndex = 0;
    private final int rightIndex =1;
    private final int bottomIndex = 2;
    private final int leftIndex =3 ;

    private Slice[] slices = new Slice[4];

    private boolean dataReady; //待页面测量后是否才设置了正确的数值

    public FortunePieLayout(Context context) {
        super(context);
        path = new Path();
        initPaints(context);
    }

    public FortunePieLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        initPaints(context);
    }

    public FortunePieLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        initPaints(context);
    }

    public FortunePieLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        path = new Path();
        initPaints(context);
    }

    /**
     * Positions each circle along its axis. Example: height 200 and a sliceRadius of 54 px give
     * pivotY 100; a top ratio of 50 puts the centre at y = 100 - 50 * 46 / 100 = 77 with radius
     * 27, and ratio 100 puts it at y 54, touching the top edge.
     */
    private void updateSlices() {

        dataReady = true;
        int pivotX = getWidth()/2;
        int pivotY = getHeight()/2;

        //四个圆的中心位置和半径，按比例从中心向外偏移
        slices[topIndex].center.x = pivotX;
        slices[topIndex].center.y = pivotY - topRatio * (pivotY - sliceRadius) / 100;
        slices[topIndex].radius = topRatio * sliceRadius / 100;
        slices[bottomIndex].center.x = pivotX;
        slices[bottomIndex].center.y = pivotY + bottomRatio * (pivotY - sliceRadius) / 100;
        slices[bottomIndex].radius = bottomRatio * sliceRadius / 100;
        slices[rightIndex].center.x = pivotX + rightRatio * (pivotX - sliceRadius) / 100;
        slices[rightIndex].center.y = pivotY;
        slices[rightIndex].radius = rightRatio * sliceRadius / 100;
        slices[leftIndex].center.x = pivotX - leftRatio * (pivotX - sliceRadius) / 100;
        slices[leftIndex].center.y = pivotY;
        slices[leftIndex].radius = leftRatio * sliceRadius / 100;

    }

    /**
     * Each slice gets a light fill colour and a darker colour, used for both its outline and its
     * centre dot.
     */
    private void initPaints(Context context){
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(context.getResources().getColor(R.color.text_black_333));

        slices[topIndex] = new Slice(Color.rgb(0xaf, 0xca, 0xba), Color.rgb(0xb2, 0xaa, 0x60));
        slices[rightIndex] = new Slice(Color.rgb(0xf4,0xb6,0xa7), Color.rgb(0xf1, 0x89, 0x71));
        slices[bottomIndex] = new Slice(Color.rgb(0xf3, 0xd5, 0x8c), Color.rgb(0xdb, 0xa3, 0x4e));
        slices[leftIndex] = new Slice(Color.rgb(0x9d, 0xbe, 0xe0), Color.rgb(0x6f, 0x9c, 0xce));

    }

    /**
     * The parameters come in the order top, left, bottom, right. dataReady is cleared first, so
     * old positions are never drawn with the new ratios.
     */
    public void setRatios(float topRatio, float leftRatio, float bottomRatio, float rightRatio){

        this.leftRatio = leftRatio;
        this.rightRatio = rightRatio;
        this.topRatio = topRatio;
        this.bottomRatio = bottomRatio;
        dataReady = false;

        //getMeasure的时候页面可能还未完全侧量，宽度有可能为0
        if(getWidth()>0&&getHeight()>0){
            updateSlices();
        }
        invalidate();

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Until updateSlices has run for the current ratios, only the background is drawn.
        if(!dataReady) return;

        canvas.save();

        //画线
        path.reset();
        // The path starts and ends at the top centre and passes through all four centres in
        // between; its first lineTo goes to the top centre itself, so the outline closes into a
        // quadrilateral.
        path.moveTo(slices[topIndex].center.x, slices[topIndex].center.y);
        for(Slice slice : slices){
            path.lineTo(slice.center.x, slice.center.y);
            // Circles are drawn in array order, so a later circle covers an earlier one where they
            // overlap.
            canvas.drawCircle(slice.center.x, slice.center.y, slice.radius, slice.fillPaint);
            canvas.drawCircle(slice.center.x, slice.center.y, slice.radius, slice.strokePaint);
        }

        path.lineTo(slices[topIndex].center.x, slices[topIndex].center.y);
        // The outline is stroked after the circles, so it shows on top of their fills.
        canvas.drawPath(path, outlinePaint);
        //四个小圆
        for (Slice slice : slices){
            // The centre dots are drawn last, on top of both the circles and the outline.
            canvas.drawCircle(slice.center.x, slice.center.y, DensityUtil.dp2px(2.5f), slice.dotPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A top ratio above zero is the sign that setRatios ran before the view had a size, and it
        // triggers the deferred placement; once dataReady is set, further layouts leave the
        // positions as they are.
        if(!dataReady && topRatio >0){
            updateSlices();
        }
    }


    /**
     * Holds one circle's paints and its current geometry; center and radius are overwritten by
     * each updateSlices call.
     */
    private class Slice{

        Paint fillPaint;
        Paint strokePaint;
        Paint dotPaint; //四个圆心的
        PointF center;
        float radius;

        public Slice(int fillColor, int strokeColor){
            fillPaint = new Paint();
            strokePaint = new Paint();
            dotPaint = new Paint();

            dotPaint.setColor(strokeColor);
            dotPaint.setStyle(Paint.Style.FILL);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1f);
            strokePaint.setColor(strokeColor);

            center = new PointF();
        }

    }

}
