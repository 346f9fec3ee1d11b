/*
 * Draws a compass from two children: a triangular needle at the top centre and a compass image
 * that setAzimuth rotates against the heading. showGod replaces the image with a square bitmap, as
 * wide as the image's measured width. That bitmap combines the compass drawable with one rotated
 * god icon placed on the compass rim. Each God carries its icon, its description string and an
 * icon angle in degrees clockwise from the top, which starts at 0.
 */
package com.quasalio.divination.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalio.divination.R;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.util.DensityUtil;

public class CompassView extends RelativeLayout {
    private ImageView compassImage;
    /**
     * Last azimuth applied to the image; starts at 0.
     */
    private float angle = 0;

    public enum God {
        CAI(R.drawable.compass_icon_cai, R.string.compass_cai, 0),
        FU(R.drawable.compass_icon_fu, R.string.compass_fu, 0),
        XI(R.drawable.compass_icon_xi, R.string.compass_xi, 0),
        YIN(R.drawable.compass_icon_yin, R.string.compass_yin, 0),
        YANG(R.drawable.compass_icon_yang, R.string.compass_yang, 0);
        private int resId;
        /**
         * Mutable on the enum constant, so setIconAngle affects every view using that god; showGod
         * reads the angle at draw time.
         */
        private float angle;
        private int strId;
        private God(int resId, int strId, float angle) {
            this.resId = resId;
            this.angle = angle;
            this.strId = strId;
        }

        public int getStrId() {
            return strId;
        }

        public void setIconAngle(float angle) {
            this.angle = angle;
        }
    }

    public CompassView(Context context) {
        super(context);
        initView(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        //Compass Needle
        NeedleView needleView = new NeedleView(context);
        // The needle is 10 by 35 dp and is added first, so the compass image added later is drawn
        // above it where they overlap.
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(10), DensityUtil.dp2px(35));
        lp.addRule(CENTER_HORIZONTAL);
        addView(needleView, lp);

        compassImage = new ImageView(context);
        compassImage.setImageResource(R.drawable.compass);
        compassImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lp = new LayoutParams(DensityUtil.matchParent(), DensityUtil.matchParent());
        lp.topMargin = DensityUtil.dp2px(15);
        lp.leftMargin = lp.rightMargin = DensityUtil.dp2px(2);

        addView(compassImage, lp);
    }

    /**
     * Places the icon on a circle of radius width*975/2130 around the centre, converting the angle
     * from degrees to radians; y also uses width/2, so the image is treated as square. For width
     * 1065: r = 487 and the centre is 532, so angle 0 gives (532, 45). The 60-pixel box then spans
     * 502 to 562 across and 15 to 75 down. Off-axis angles widen the box by √2, so 60 becomes 84.
     * The box is written into the caller's rect.
     */
    private Bitmap drawGodIcon(God god, Rect rect) {
        //根据大小换算坐标
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), god.resId);
        if (bitmap == null) {
            return null;
        }
        int width = compassImage.getMeasuredWidth();
        int r = width * 975/2130;
        int centerX = width / 2;
        int x = (int) (centerX + r * Math.sin(god.angle * 0.017453292F));
        int y = (int) (centerX - r * Math.cos(god.angle * 0.017453292F));
        // icon size scaled to the compass width
        int iconWidth = width * 60/1065;
        if (god.angle % 90 != 0)
            iconWidth = (int) (iconWidth * Math.sqrt(2));//对角线上的icon需要边长乘以根号2
        rect.left = x - iconWidth/2;
        rect.top = y - iconWidth/2;
        rect.right = x + iconWidth/2;
        rect.bottom = y + iconWidth/2;
        Matrix m = new Matrix();
        m.setRotate(god.angle);

        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        // createBitmap can return the source itself; the source is recycled only when a distinct
        // rotated bitmap exists.
        if (rotated != null && rotated != bitmap)
            BitmapUtil.recycle(bitmap);
        else
            rotated = bitmap;

        return rotated;
    }


    /**
     * A null god or an unmeasured image falls back to the plain drawable. Otherwise each call
     * builds a new width-by-width ARGB bitmap, scales the compass to fill it, and draws the icon
     * into the rect that drawGodIcon fills.
     */
    public void showGod(God god) {
        if (god == null) {
            compassImage.setImageResource(R.drawable.compass);
            return;
        }
        int width = compassImage.getMeasuredWidth();
        if (width <= 0) {
            compassImage.setImageResource(R.drawable.compass);
            return;
        }
        Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //Draw compass
        Rect rect = new Rect();
        rect.right = width;
        rect.bottom = width;

        canvas.drawBitmap(originBitmap, null, rect, null);

        Bitmap godBitmap = drawGodIcon(god, rect);
        if (godBitmap != null) {
            canvas.drawBitmap(godBitmap, null, rect, null);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        compassImage.setImageBitmap(bitmap);
    }

    /**
     * Changes of 1 degree or less, compared on raw values, are ignored, so a first reading near 0
     * leaves the image unrotated. The rotation is 180 - angle up to 180 and 540 - angle above it;
     * for example 90 gives 90 and 200 gives 340.
     */
    public void setAzimuth(float angle) {
        if (Math.abs(angle - this.angle) <= 1)
            return;

        this.angle = angle;
        //反向旋转
        float direction = 180;
        if (!(angle <= 180)) {
            direction = 360 + 180;
        }
        direction -= angle;
        compassImage.setRotation(direction);
    }
}
