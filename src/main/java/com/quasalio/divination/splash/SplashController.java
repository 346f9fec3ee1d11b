/*
 * Shows a splash screen over a given RelativeLayout and feeds it app config that may arrive late.
 * attach builds a SplashView, fills the container with it and starts it with whatever config
 * ConfigManager holds now. If there is none yet, it listens for a local "get_splash" broadcast and
 * hands the re-read config to the same view. release undoes all of this and detaches the
 * container.
 */
package com.quasalio.divination.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quasalio.divination.App;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;

/**
 * splash控制类
 */
public class SplashController {

    private SplashView splashView;
    private RelativeLayout container;
    private SplashReceiver receiver;

    public interface SplashListener {
        void onDismissStart();

        void onDismissed();
    }

    public void attach(RelativeLayout container, SplashListener listener) {
        splashView = new SplashView(container.getContext());
        this.container = container;
        splashView.setSplashListener(listener);
        container.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        AppConfig config = ConfigManager.getConfig();
        splashView.startSplash(config);

        if (config == null) {
            // The receiver object is kept across attach calls, so a second attach reuses it unless
            // release has run in between.
            if (receiver == null) {
                receiver = new SplashReceiver();
            }
            App.registerLocalReceiver(receiver, new IntentFilter("get_splash"));
        }
    }

    public void release() {
        // The receiver is unregistered before splashView is set to null, since applySplash
        // dereferences splashView without a null check.
        if (receiver != null) {
            try {
                App.unregisterLocalReceiver(receiver);
            } catch (Throwable t) {

            }
        }
        if (splashView != null) {
            splashView.release();
        }
        // Removes the whole container from its parent, not just the splash view.
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        splashView = null;
        receiver = null;
    }

    private class SplashReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            applySplash();
        }
    }

    private void applySplash() {
        splashView.setSplash(ConfigManager.getConfig());
    }

}
