/*
 * Hosts the fortune-stick draw: an inflated scene with a bucket, two clouds, a stick, a trigger
 * button and a dated strip, plus two cover halves. startStickAnimation resets the scene, then
 * drives a ValueAnimator counting integer steps over three stages: the bucket rocks, then the
 * clouds slide out while the stick rises and the bucket fades, and last the bucket and clouds are
 * hidden and the stick turns to 90 degrees. openCover snapshots the main layout, splits it into
 * top and bottom halves, and slides them apart before hiding the whole layout. The speeds and step
 * boundaries in the fields are set at each start and read by the update listener.
 */
package com.quasalio.divination.home.fortune;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.image.BitmapUtil;

public class BambooStickLayout extends RelativeLayout{

    private ImageView stickImage;
    private ImageView cloudRightImage;
    private ImageView cloudLeftImage;
    private ImageView bucketImage;
    private Button triggerButton;
    private ImageView coverDownImage;
    private ImageView coverUpImage;
    private View mainLayout;

    /**
     * Boundaries in animator steps: steps up to phaseOneEnd rock the bucket, steps up to
     * phaseTwoEnd slide the clouds and raise the stick, and steps between rotateStart and
     * rotateEnd turn the stick.
     */
    private int totalSteps; //动画分为五个阶段
    private int phaseOneEnd;
    private int phaseTwoEnd;
    private int rotateStart;
    private int rotateEnd;
    private float degreesPerStep;
    /**
     * Pixels, or degrees for stickRotateSpeed, moved per step in the stage that uses them.
     */
    private float cloudRightSpeed;
    private float cloudLeftSpeed;
    private float stickRiseSpeed;
    private float stickRotateSpeed;
    private ValueAnimator animator;

    /**
     * Rocking amplitude in degrees; the bucket swings through 0, 15, 0, -15, 0 each time
     * curDegrees advances by 60.
     */
    private final int tiltPeriod = 15;

    public BambooStickLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BambooStickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BambooStickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BambooStickLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context){
        // Inflates into this layout itself, so all the lookups below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.bamboo_stick_layout, this);
        stickImage = (ImageView) findViewById(R.id.img_stick);
        cloudRightImage = (ImageView) findViewById(R.id.img_cloud_right);
        cloudLeftImage = (ImageView) findViewById(R.id.img_cloud_left);
        bucketImage = (ImageView) findViewById(R.id.img_bucket);
        mainLayout = findViewById(R.id.layout_bamboo_stick_main);
        coverDownImage = (ImageView) findViewById(R.id.img_bamboo_stick_cover_down);
        coverUpImage = (ImageView) findViewById(R.id.img_bamboo_stick_cover_up);
        triggerButton = (Button) findViewById(R.id.btn_bamboo_stick);

        BambooStickDateView dateView = (BambooStickDateView) findViewById(R.id.bamboo_stick_date);
        // The strip shows the date at inflation time and is not updated after that.
        dateView.setDate(new SolarDate(System.currentTimeMillis()));
    }

    /**
     * Puts every animated view back to its start state: button hidden, bucket opaque and upright,
     * clouds unshifted, stick hidden, unrotated and at its layout position.
     */
    public void resetViews(){
        triggerButton.setVisibility(GONE);

        bucketImage.setVisibility(VISIBLE);
        bucketImage.setAlpha(1.f);

        cloudLeftImage.setVisibility(VISIBLE);
        cloudRightImage.setVisibility(VISIBLE);

        stickImage.setVisibility(GONE);
        cloudRightImage.setTranslationX(0);
        cloudLeftImage.setTranslationX(0);
        stickImage.setTranslationY(0);
        stickImage.setRotation(0);
        bucketImage.setRotation(0);
    }

    /**
     * Reads getWidth, child positions and the stick's measured height, so call it after layout.
     * Example for duration 4000: totalSteps 250, phasePeriod 50, degreesPerStep 3.6, phaseOneEnd
     * 50, phaseTwoEnd 150, rotateStart 162, rotateEnd 245.
     */
    public void startStickAnimation(int duration, Animator.AnimatorListener listener){
        resetViews();

        totalSteps = duration/16;

        int phasePeriod = totalSteps/5;
        degreesPerStep = 180f/phasePeriod;

        // The slide stage lasts 2 * phasePeriod steps, so at its end the right cloud has moved by
        // the gap to the layout's right edge, the left cloud left by its own right edge, and the
        // stick up by two thirds of its height.
        cloudRightSpeed = (getWidth()-cloudRightImage.getLeft())/(2 * phasePeriod);
        cloudLeftSpeed = (cloudLeftImage.getRight())/(2 * phasePeriod);
        stickRiseSpeed = stickImage.getMeasuredHeight()*2/3/(2 * phasePeriod);

        phaseOneEnd = phasePeriod;
        phaseTwoEnd = phasePeriod * 3;

        rotateStart = phaseTwoEnd + phasePeriod/4;
        rotateEnd = totalSteps - 5;
        stickRotateSpeed = 90/(float)(rotateEnd - rotateStart);

        // Cancelling the previous animator keeps its update listener from driving the views
        // alongside the new one.
        if(animator != null){
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(0, totalSteps);
        animator.addListener(listener);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Begins at 0, so step 0 and any repeated or lower value from the animator are
            // skipped, and each step is applied at most once.
            int lastValue; //只处理递增的步数

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curStep = (int) animation.getAnimatedValue();
                if(curStep <= lastValue) return;

                lastValue = curStep;

                if(curStep<=phaseOneEnd){
                    //show bucket tilt
                    bucketImage.setPivotX(bucketImage.getWidth()/2);
                    bucketImage.setPivotY(bucketImage.getHeight());

                    float curDegrees = curStep*degreesPerStep;

                    // A sawtooth folded into a triangle wave: even cycles rise, odd cycles fall,
                    // and cycles 2 and 3 of every 4 are negated. Example: curDegrees 40 gives
                    // cycles 2 and offset 10, and cycles % 4 == 2 makes it -10.
                    int cycles = (int) (curDegrees/tiltPeriod);
                    float offsetDegrees = curDegrees%tiltPeriod;
                    if(cycles %2 != 0) offsetDegrees = tiltPeriod - offsetDegrees;
                    if(cycles%4 != 0 && cycles%4 != 1) offsetDegrees = -offsetDegrees;
                    bucketImage.setRotation(offsetDegrees);

                }else {
                    // Runs once, on the first step after the rocking stage: it straightens the
                    // bucket and shows the stick.
                    if(!stickImage.isShown()){
                        //show stick
                        bucketImage.setRotation(0);
                        stickImage.setVisibility(VISIBLE);
                    }
                    if(curStep<=phaseTwoEnd){
                        //hide bucket and clouds
                        int curPhaseStep = curStep - phaseOneEnd;
                        cloudRightImage.setTranslationX(cloudRightSpeed * curPhaseStep);
                        cloudLeftImage.setTranslationX(-cloudLeftSpeed * curPhaseStep);
                        stickImage.setTranslationY(-curPhaseStep * stickRiseSpeed);

                        // Falls linearly from 1 to 0 over the slide stage; at phaseTwoEnd the
                        // bucket is fully transparent.
                        float bucketAlpha = 1.f - curPhaseStep*1.f/(phaseTwoEnd - phaseOneEnd);
                        bucketImage.setAlpha(bucketAlpha);

                    }else{
                        //pull out stick
                        bucketImage.setVisibility(GONE);
                        cloudLeftImage.setVisibility(GONE);
                        cloudRightImage.setVisibility(GONE);

                        // Between phaseTwoEnd and rotateStart the stick holds at 0 degrees; from
                        // rotateEnd onward it is held at exactly 90.
                        if(curStep > rotateStart && curStep < rotateEnd){
                            int curPhaseStep = curStep - rotateStart;
                            stickImage.setRotation(curPhaseStep*stickRotateSpeed);
                        }else if(curStep >= rotateEnd){
                            stickImage.setRotation(90);
                        }
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * If the snapshot fails the layout is hidden at once with no animation.
     */
    public void openCover(long duration){

        Bitmap bitmap = BitmapUtil.viewToBitmap(mainLayout, Color.TRANSPARENT);
        if(bitmap == null){
            setVisibility(GONE);
            return;
        }

        // Both halves are bitmap height / 2 tall; the top half goes to coverUpImage, the bottom to
        // coverDownImage.
        Bitmap up = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()/2);
        Bitmap down = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2, bitmap.getWidth(), bitmap.getHeight()/2);
        coverDownImage.setImageBitmap(down);
        coverUpImage.setImageBitmap(up);
        mainLayout.setVisibility(GONE);

        // Measured before the animation starts; each frame moves each half by up to this height.
        final int height = coverDownImage.getMeasuredHeight();
        final int width = coverDownImage.getMeasuredWidth();
        // Instead of a transform, each frame re-lays out the two cover views. Example: height 300
        // at time 0.5 gives translation -150, so the top half spans -150 to 150 and the bottom
        // half 450 to 750.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                int l = 0;
                int r = width;
                int translation = (int) (-interpolatedTime * height);
                int t1 = 0 + translation;
                int b1 = 0 + height + translation;
                coverUpImage.layout(l, t1, r, b1);

                int t2 = height - translation;
                int b2 = height + height - translation;
                coverDownImage.layout(l, t2, r, b2);

                // At the final frame the whole layout is hidden.
                if(interpolatedTime >= 1.f){
                    setVisibility(GONE);
                }
            }
        };

        animation.setDuration(duration);
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both the step animator and the cover animation, so neither touches the views after
        // the layout leaves the window.
        if(animator !=null){
            animator.cancel();
        }
        clearAnimation();
    }

    public void setTrigger(OnClickListener listener){
        triggerButton.setOnClickListener(listener);
    }

}
