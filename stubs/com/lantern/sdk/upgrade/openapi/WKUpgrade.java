package com.lantern.sdk.upgrade.openapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the upgrade SDK (no registry serves it; its server is not rebuilt). A check always
 * finds no newer version, so no dialog shows: like the SDK it answers later on the main thread,
 * through onCheckFinish of each registered listener.
 */
public class WKUpgrade {
    private static final ArrayList<UpgradeStateListener> listeners = new ArrayList<>();

    public static void registUpgradeStateListener(UpgradeStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void checkUpgrade(boolean manual) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<UpgradeStateListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (UpgradeStateListener listener : copy) {
                    listener.onCheckFinish(new UpgradeInfo());
                }
            }
        });
    }
}
