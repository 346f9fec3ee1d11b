/*
 * Full-screen splash image that takes itself away on a timer. A single dismissTask, run on the
 * main thread, drives every exit: startSplash queues it for 2000 ms, setSplash and a finished
 * image load push that deadline back, and a failed load or a tap on a linked image brings it
 * forward. release cancels it. The dismissed flag lets the exit run once and turns later setSplash
 * calls and load callbacks into no-ops.
 */
package com.quasalio.divination.splash;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.AnimationEndListener;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

/**
 * 开屏广告View
 */
public class SplashView extends RelativeLayout {

    private SimpleDraweeView splashImage;

    /**
     * Set when the exit starts or release runs, and never cleared.
     */
    private boolean dismissed;
    private SplashController.SplashListener listener;

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {

            // Stops a second queued run, or any run after release.
            if (dismissed) {
                return;
            }

            EventReporter.reportEvent("SPLASH_DISMISS");

            // Keeps the click handler from queuing the task again during the fade.
            splashImage.setClickable(false);
            if (listener != null) {
                listener.onDismissStart();
            }

            dismissed = true;

            AnimationSet set = new AnimationSet(true);
            // Shrinks to 20% around a point at half the width and 22% of the height of this view,
            // while fading to 30% alpha, both over 500 ms.
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.22f);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
            scale.setDuration(500);
            alpha.setDuration(500);
            set.addAnimation(scale);
            set.addAnimation(alpha);
            set.setInterpolator(new DecelerateInterpolator());
            set.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    // When the 500 ms fade ends, the view leaves its parent and the listener gets
                    // onDismissed once before being dropped.
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(SplashView.this);
                    }
                    if (listener != null) {
                        listener.onDismissed();
                        listener = null;
                    }
                }
            });
            set.setDuration(500);
            startAnimation(set);
        }
    };

    public SplashView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.splash, this);
        splashImage = findViewById(R.id.img_welcome);
    }


    public void startSplash(AppConfig config) {
        // Queues the default timeout first, so a null config, or one without a splash image, still
        // dismisses after 2000 ms.
        ThreadUtil.postToMainDelayed(dismissTask, 2000);

        setSplash(config);

        EventReporter.reportEvent("SPLASH_START");
    }

    public void setSplash(AppConfig config) {
        if (config == null) {
            return;
        }
        if (dismissed) {
            return;
        }

        final AppConfig.ConfigItem item = config.getSplash();
        if (item == null) {
            return;
        }

        final String url = item.getImg();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Restarts the 2000 ms wait once a usable image URL is known.
        ThreadUtil.mainHandler.removeCallbacks(dismissTask);
        ThreadUtil.postToMainDelayed(dismissTask, 2000);

        ImageLoader.setImageUrlWithListener(splashImage, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (dismissed) {
                    return;
                }
                // The wait restarts when the image is shown, so the image stays up for 2000 ms
                // after loading. Example: start at 0 ms, config arrives at 800 ms and moves the
                // exit to 2800 ms, image shown at 1500 ms moves it to 3500 ms.
                ThreadUtil.mainHandler.removeCallbacks(dismissTask);
                ThreadUtil.postToMainDelayed(dismissTask, 2000);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (dismissed) {
                    return;
                }
                // A failed load exits at once; the still-queued delayed run later returns on the
                // dismissed flag.
                ThreadUtil.postToMain(dismissTask);
            }
        });

        // Only a non-empty link gets a click listener; without one, taps on the image do nothing
        // here.
        if (!TextUtils.isEmpty(item.getUrl())) {
            splashImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceInfo.isRapidRepeat()) {
                        return;
                    }

                    DivinationRouter.openLink(v.getContext(), item.getUrl(), item.getTitle());

                    ThreadUtil.mainHandler.removeCallbacks(dismissTask);
                    // After the link opens, the splash closes 300 ms later instead of waiting out
                    // its timer.
                    ThreadUtil.postToMainDelayed(dismissTask, 300);
                }
            });
        }
    }

    public void setSplashListener(SplashController.SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the pending dismiss, and any later one, so a released splash calls no listener.
     */
    public void release() {
        dismissed = true;
        ThreadUtil.mainHandler.removeCallbacks(dismissTask);
    }
}
