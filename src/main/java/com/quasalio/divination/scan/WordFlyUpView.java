/*
 * Animates bitmaps from a resource array rising through the view for a set time. startFly shuffles
 * the ids into a queue and runs a ValueAnimator with one value per 16 ms; its FlyUpUpdater, on
 * each new value, moves every sprite up by its own speed, drops those past the top, spawns new
 * ones below the bottom edge in the least crowded of four columns, and invalidates so onDraw
 * paints the survivors. When the animator ends or is cancelled the sprites and queue are cleared
 * and the view hidden; reset does this early, but only while the view is shown.
 */
package com.quasalio.divination.scan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.util.AnimationEndAdapter;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class WordFlyUpView extends View {

    public WordFlyUpView(Context context) {
        super(context);

        loadResIds();

    }

    public WordFlyUpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadResIds();
    }

    public WordFlyUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadResIds();
    }

    public WordFlyUpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        loadResIds();
    }

    private ArrayList<WordSprite> flyingSprites = new ArrayList<>();
    /**
     * Shuffled queue of resource ids, taken from the front and refilled by another shuffle when
     * empty.
     */
    private ArrayList<Integer> pendingResIds = new ArrayList<>();

    private float spawnGap;
    /**
     * Stays null when the array is empty; startFly checks it with CollectionUtils.isEmpty before
     * animating.
     */
    private int[] resIds;
    private ValueAnimator flyAnimator;
    private Paint paint = new Paint();

    private void loadResIds() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.zhuan_icon_array);

        if (typedArray.length() > 0) {
            resIds = new int[typedArray.length()];

            for (int i = 0; i < typedArray.length(); i++) {
                resIds[i] = typedArray.getResourceId(i, -1);
            }
        }

        typedArray.recycle();

    }

    /**
     * Draws ids at random without replacement, so each call appends one random ordering of all
     * ids; with three ids it picks from 3, then 2, then 1 left.
     */
    private void shuffleResIds(){
        ArrayList<Integer> tempList = new ArrayList<>();

        for(int resId : resIds){
            tempList.add(resId);
        }

        Random random = new Random();

        while(!tempList.isEmpty()){

            int index = Math.abs(random.nextInt()) % tempList.size();

            pendingResIds.add(tempList.remove(index));
        }

    }

    public void reset(){

        // isShown is false unless this view and every ancestor are visible and attached, so a
        // hidden view is left as it is.
        if(!isShown())
            return;

        if(flyAnimator != null)
            flyAnimator.cancel();

        flyingSprites.clear();

        pendingResIds.clear();

        setVisibility(View.GONE);
    }

    public void startFly(long durationMillis, final Animator.AnimatorListener animatorListener) {

        // Cancelling fires the old animator's end listeners, including the one that clears and
        // hides this view, which is why the lists are cleared and the view shown again afterwards.
        if(flyAnimator != null)
            flyAnimator.cancel();

        if (CollectionUtils.isEmpty(resIds))
            return;

        this.setVisibility(View.VISIBLE);

        // spawnGap is the minimum number of animator steps between spawns; e.g. 15000 ms gives
        // 23.4 steps, about 375 ms.
        spawnGap = durationMillis / 640f;

        flyingSprites.clear();

        pendingResIds.clear();

        shuffleResIds();

        // One value per 16 ms frame: 15000 ms gives values 0 to 937.
        flyAnimator = ValueAnimator.ofInt(0, (int)(durationMillis / 16L));

        flyAnimator.addUpdateListener(new FlyUpUpdater());

        if(animatorListener != null)
            flyAnimator.addListener(animatorListener);

        // Runs on a natural end and on cancel alike.
        flyAnimator.addListener(new AnimationEndAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                flyingSprites.clear();

                pendingResIds.clear();

                invalidate();

                setVisibility(View.GONE);
            }
        });
        flyAnimator.setDuration(durationMillis);
        flyAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (flyingSprites.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();

        for (WordSprite sprite : flyingSprites) {
            canvas.drawBitmap(sprite.bitmap, null, sprite.bounds, paint);
        }

        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * A new updater per startFly, so lastValue and lastSpawnValue start over each run.
     */
    private class FlyUpUpdater implements ValueAnimator.AnimatorUpdateListener {

        private int lastValue = -1;
        private int lastSpawnValue = -10;

        /**
         * Counts neighbours per quarter of the width by right edge, then picks a random x inside a
         * random least-filled column, capped so the sprite fits. Example: width 400 gives quarters
         * of 100; right edges 150, 350 and 390 give counts 0, 1, 0, 2, so column 0 or 2 is chosen,
         * and column 2 yields x from 200 to 300, capped at 400 minus itemWidth.
         */
        private int pickColumnX(ArrayList<Rect> neighbours, int itemWidth){

            int column = 4;
            int[] columnCounts = new int[column];

            int splitWidth = getWidth() / column; //更严谨的情况是宽度不能被4整除

            if(splitWidth <= 0)
                return 0;

            for (Rect rect : neighbours) {

                // A right edge at the width, e.g. 400 / 100 = 4, is counted in the last column.
                int index = Math.min(rect.right / splitWidth, column - 1);

                columnCounts[index]++;

            }

            HashMap<Integer, ArrayList<Integer>> columnsByCount = new HashMap<>();

            for(int index = 0 ; index < columnCounts.length; index++){

                if(columnsByCount.get(columnCounts[index]) == null)
                    columnsByCount.put(columnCounts[index], new ArrayList<Integer>());

                columnsByCount.get(columnCounts[index]).add(index);

            }

            ArrayList<Integer> keys = new ArrayList<>(columnsByCount.keySet());

            Collections.sort(keys);

            // columns holding the fewest sprites
            ArrayList<Integer> validIndexes = columnsByCount.get(keys.get(0));

            //0 -> space * 0 ~ space * 1
            //1 -> space * 1 ~ space * 2

            int leftAreaStart = (int) (splitWidth * validIndexes.get((int)(validIndexes.size() * Math.random()))  + splitWidth * Math.random());

            return Math.min(leftAreaStart, getWidth() - itemWidth);
        }

        private void spawnWords(ArrayList<Rect> neighbours) {

            // Spawns at most once per spawnGap steps. lastSpawnValue starts at -10, so with
            // spawnGap 23.4 the first spawn comes at step 14.
            if (lastValue - lastSpawnValue < spawnGap)
                return;

            int wordSize = DensityUtil.dp2px(30);

            lastSpawnValue = lastValue;

            // At least one attempt; each round repeats with chance 0.2, so one sprite is the usual
            // case. continue in a do-while jumps to the condition, so an id that decodes to null
            // may end the spawn with none added.
            do {

                if(pendingResIds.isEmpty())
                    shuffleResIds();

                int resId = pendingResIds.remove(0);

                WordSprite sprite = new WordSprite();

                sprite.bitmap = BitmapFactory.decodeResource(getResources(), resId);

                if(sprite.bitmap == null)
                    continue;

                flyingSprites.add(sprite);

                // Two factors between 1 and 1.414 scale the 30 dp base by up to about 2; e.g. 90
                // px × 1.2 × 1.3 gives 140.
                int itemW = (int) (wordSize * NumberUtil.randomDouble(1d, 1.414d) * NumberUtil.randomDouble(1d, 1.414d));

                // square bounds starting just below the view
                sprite.bounds.top = getHeight();
                sprite.bounds.bottom = sprite.bounds.top + itemW;

                sprite.bounds.left = pickColumnX(neighbours, itemW);

                sprite.bounds.right = sprite.bounds.left + itemW;

                neighbours.add(sprite.bounds);

            } while(Math.random() > 0.8);


        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            int currentValue = (int) animation.getAnimatedValue(); //max=duration/16

            // Values that repeat or go back, and updates before layout gives a width, do nothing.
            if(currentValue <= lastValue || getWidth() <= 0)
                return;

            lastValue = currentValue;

            Iterator<WordSprite> ite = flyingSprites.iterator();

            ArrayList<Rect> neighbours = new ArrayList<>();

            while (ite.hasNext()) {
                WordSprite sprite = ite.next();

                // Removed when moving by speed would put its bottom at or above the top edge, that
                // is fully out of view.
                if (sprite.bounds.bottom <= sprite.speed) {
                    ite.remove();

                    continue;
                }

                sprite.bounds.offset(0, -sprite.speed);

                neighbours.add(sprite.bounds);
            }

            // Milliseconds for a sprite moving about 5dp per 16 ms frame to cross the height; e.g.
            // 1200px at 15px per frame gives 1280 ms. Read here, once the view has its height.
            int spawnInterval = getHeight() * 16 / DensityUtil.dp2px(5);

            // New sprites only start while at least spawnInterval ms remain, the time one needs to
            // cross the view before the end listener clears everything.
            if((animation.getDuration() - animation.getCurrentPlayTime()) >= spawnInterval)
                spawnWords(neighbours);

            invalidate();
        }
    }

    private class WordSprite {
        /**
         * Pixels moved per animator value: 5 dp varied by ±10%, e.g. 13 to 16 px at 3 px per dp.
         */
        private int speed;

        {
            speed = (int) (DensityUtil.dp2px(5) * NumberUtil.randomDouble(0.9d, 1.1d));
        }

        private Bitmap bitmap;

        /**
         * Moved in place by offset; the same Rect objects are handed out as neighbours.
         */
        private Rect bounds = new Rect();
    }
}
