/*
 * Plays an animation of twelve images that fade in and grow in place, then wind along an
 * Archimedean spiral while shrinking, and hides itself when the run ends. startSpiral seeds the
 * per-image arrays and starts a ValueAnimator whose listener advances that state one frame number
 * at a time. onDraw reads the same arrays to place each loaded bitmap. totalFrames doubles as the
 * drawing switch: onDraw paints nothing while it is zero, which holds before the first start and
 * after the last frame.
 */
package com.quasalio.divination.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.NumberUtil;

/**
 * 阿基米德卦象动画
 */
public class ArchimedesSpiralView extends View {
    private int[] guaImageIds = {
            R.drawable.gua_01, R.drawable.gua_02, R.drawable.gua_03, R.drawable.gua_04,
            R.drawable.gua_05, R.drawable.gua_06, R.drawable.gua_07, R.drawable.gua_08,
            R.drawable.gua_09, R.drawable.gua_10, R.drawable.gua_11, R.drawable.gua_12
    };

    /**
     * Per-image state, indexed like guaImageIds: spiral speed in px per radian, current angle,
     * base radius, and whether the image has reached maxSize.
     */
    private float[] speeds = new float[guaImageIds.length];
    private float[] angles = new float[guaImageIds.length];
    private float[] radii = new float[guaImageIds.length];
    private boolean[] settled = new boolean[guaImageIds.length];

    /**
     * drawRects are refilled on every draw; imageSizes keep left and top at 0, so width() equals
     * right, the current edge length.
     */
    private RectF[] drawRects = new RectF[guaImageIds.length];
    private RectF[] imageSizes = new RectF[guaImageIds.length];
    private Bitmap[] bitmaps = new Bitmap[guaImageIds.length];
    private Paint[] paints = new Paint[guaImageIds.length];

    /**
     * Sizes in px. Below minSize a bitmap is released and never reloaded, because growth only
     * happens while a bitmap is loaded. Images grow up to maxSize, and each starts at startSize.
     */
    private final int minSize = DensityUtil.dp2px(6);
    private final int maxSize = DensityUtil.dp2px(40);
    private final int startSize = DensityUtil.dp2px(24);

    private int totalFrames;
    private float angleStep;
    private ValueAnimator animator;

    public ArchimedesSpiralView(Context context) {
        super(context);
    }

    public ArchimedesSpiralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArchimedesSpiralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startSpiral(long duration) {
        // 如果前一个动画还在，那么停止
        if(animator != null) {
            animator.cancel();
        }

        // 初始角度，-(4π~6π) 之间的随机值
        float currentAngle = -(float) (NumberUtil.randomDouble(4, 6) * Math.PI);
        for(int i = 0; i < guaImageIds.length; i++) {
            drawRects[i] = new RectF();
            bitmaps[i] = null;
            paints[i] = new Paint();
            paints[i].setAlpha(64);
            settled[i] = false;

            // 每个圆相距pi/6
            currentAngle -= Math.PI / 6;
            angles[i] = currentAngle;
            // Base radius is random in [0, width/16); speed is also scaled by the view width, so
            // the spiral keeps its shape across view sizes.
            radii[i] = (float) (getWidth() * Math.random() / 16);
            speeds[i] = (float) (getWidth() * NumberUtil.randomDouble(0.0175, 0.0275));
            imageSizes[i] = new RectF();
            imageSizes[i].right = imageSizes[i].bottom = startSize;
        }

        // 根据动画总长度计算总帧数，一般16ms一帧
        totalFrames = (int) (duration / 16);
        setVisibility(View.VISIBLE);
        // Example: a duration of 1600 ms gives 100 frames and an angleStep of π/10, so an image
        // moving on every frame would turn 10π over the whole run.
        animator = ValueAnimator.ofInt(0, totalFrames);
        // 每一帧的角度增量
        angleStep = (float) (Math.PI * 10 / totalFrames);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Starts at 0, so the animator's first value, 0, is skipped. Several updates that land
            // on the same frame number are also dropped.
            private int lastFrame;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int frame = (int) valueAnimator.getAnimatedValue();
                // 这时候还是上一帧，刷新无用
                if(frame == lastFrame) {
                    return ;
                }

                // 更新上一帧
                lastFrame = frame;
                // 总帧数达到，整理现场，退出
                if(lastFrame >= totalFrames) {
                    // Zeroing totalFrames is what stops onDraw from drawing, and the bitmap
                    // references are dropped with it.
                    setVisibility(View.GONE);
                    totalFrames = 0;
                    for(int i = 0; i < bitmaps.length; i++) {
                        bitmaps[i] = null;
                    }
                    return ;
                }

                for(int i = 0; i < guaImageIds.length; i++) {
                    // 已放大到最大尺寸的图片沿螺线移动并逐渐缩小
                    if(settled[i] && paints[i].getAlpha() >= 224) {
                        angles[i] += angleStep;
                        // Shrinks 1% per frame. From 40dp it falls below the 6dp minSize after
                        // about 189 frames, and the bitmap is then released for good.
                        imageSizes[i].right = imageSizes[i].bottom = imageSizes[i].bottom * 0.99f;
                    }

                    // 尺寸足够时随机加载图片
                    if(bitmaps[i] == null && imageSizes[i].right > minSize && Math.random() > 0.8) {
                        bitmaps[i] = BitmapFactory.decodeResource(getResources(), guaImageIds[i]);
                    }

                    // 尺寸过小，释放图片
                    if(imageSizes[i].right < minSize) {
                        bitmaps[i] = null;
                        continue ;
                    }

                    // 图片尚未加载
                    if(bitmaps[i] == null) {
                        continue ;
                    }

                    // 逐渐提高透明度
                    paints[i].setAlpha(Math.min(255, paints[i].getAlpha() + 4));

                    // 已到达最大尺寸，不再放大
                    if(settled[i]) {
                        continue ;
                    }

                    // 逐帧放大，达到最大尺寸后停止
                    imageSizes[i].right = imageSizes[i].bottom = imageSizes[i].bottom + DensityUtil.dp2px(1);
                    if(imageSizes[i].right >= maxSize) {
                        imageSizes[i].right = imageSizes[i].bottom = maxSize;
                        settled[i] = true;
                    }
                }
                // 重绘
                invalidate();
            }
        });

        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(totalFrames <= 0) {
            return ;
        }
        canvas.save();
        for(int i = 0; i < guaImageIds.length; i++) {
            if(bitmaps[i] == null) {
                continue ;
            }

            // 半径，最里面那圈半径 + 螺线移动半径
            double r = radii[i] + angles[i] * speeds[i];
            // 坐标，根据三角函数求水平垂直位置
            float x = (float) (r * Math.cos(angles[i])) + getWidth() / 2;
            float y = (float) (r * Math.sin(angles[i])) + getHeight() / 2;
            // The rectangle is centred on the spiral point at the current size, and drawBitmap
            // scales the whole bitmap into it.
            drawRects[i].left = x - imageSizes[i].width() / 2;
            drawRects[i].top = y - imageSizes[i].height() / 2;
            drawRects[i].right = x + imageSizes[i].width() / 2;
            drawRects[i].bottom = y + imageSizes[i].height() / 2;
            // 画布
            canvas.drawBitmap(bitmaps[i], null, drawRects[i], paints[i]);
        }
        canvas.restore();
    }
}
