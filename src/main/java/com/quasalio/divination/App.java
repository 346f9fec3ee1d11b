/*
 * Sets up the application process: SDKs and image loading are initialized in every process, while
 * deferred background setup and activity counting happen only in the main process. The static
 * instance is assigned at the start of onCreate and is shared with CommonPrefs and with the local
 * broadcast helpers at the bottom, so those must not be used before Application.onCreate has run.
 * The two activity counters are written by the lifecycle callbacks and read through their getters.
 * Process id and name are read lazily and cached in fields, and the main-process check compares
 * the process name with the package name.
 */
package com.quasalio.divination;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.zennora.openapi.WKConfig;
import com.quasalio.b.AppConfig;

import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.db.CityDatabase;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.wxapi.WxApiHelper;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

public class App extends Application {

    private String tag = "App";
    /**
     * Activities created minus activities destroyed. The callbacks are registered only in the main
     * process, so in any other process this stays 0.
     */
    private int aliveActivityCount;
    /**
     * Activities resumed minus activities paused. It is 0 whenever no activity of the main process
     * is in the foreground.
     */
    private int resumedActivityCount;

    public int getAliveActivityCount() {
        return aliveActivityCount;
    }

    public int getResumedActivityCount() {
        return resumedActivityCount;
    }

    /**
     * -1 means "not read yet". Real process ids are positive, so the pid < 0 test below reads
     * myPid() only once.
     */
    private int pid = -1;

    private String processName;

    public int getPid() {
        if (pid < 0) {
            pid = android.os.Process.myPid();
        }
        return pid;
    }

    /**
     * Scans the running processes for the one whose pid matches ours and caches its name. If none
     * matches, the field stays empty and the next call scans again.
     */
    public String getCurrentProcessName() {
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int pid = getPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                }
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("QY_" + tag, "attachBaseContext");
        super.attachBaseContext(base);
    }

    /**
     * Static handle to the application, set in onCreate. Helpers that use it fail if they are
     * called before onCreate.
     */
    public static App instance;

    @Override
    public void onCreate() {
        // Assigned before any init call so that code reached from the steps below can already use
        // App.instance.
        instance = this;
        AppLogger.debug(tag, "onCreate");
        super.onCreate();
        AppConfig.initApp(this);
        AppConfig.preloadApp(this);
        AppLogger.debug(tag, "WKConfig1");
        // This configuration runs before the process check below, so it is built and initialized
        // in every process of the app.
        WKConfig.build(this, "YOUR_APP_ID", "YOUR_AES_KEY",
                "YOUR_AES_IV", "YOUR_MD5_KEY",
                DeviceInfo.getChannel()).setOverSea(false).init();
        AppLogger.debug(tag, "WKConfig2");
        ImageLoader.initFresco();

        // Only the main process runs the app initialization
        if (StringUtil.isEqual(getCurrentProcessName(), getPackageName())) {
            EventReporter.reportEvent("APP_INIT");
            // Runs 200 ms later on a worker thread so startup of the main process is not blocked.
            // ConfigManager.init has no try block of its own, so a throw there ends the task
            // before the later steps. Each later step is wrapped separately, so one failing step
            // does not skip the rest.
            ThreadUtil.executeDelayed(new ThreadUtil.NamedTask("initialTask") {
                @Override
                public void run() {
                    AppLogger.debug(tag, "initialTask: " + DeviceInfo.getChannel());
                    ConfigManager.init();
                    try {
                        WxApiHelper.init();
                    } catch (Throwable e) {
                    }
                    try {
                        // Opens each database once here, so the cost of opening them falls on this
                        // background task rather than on first use.
                        TrigramDatabase.getInstance().getReadableDatabase();
                    } catch (Throwable e) {
                    }
                    try {
                        CityDatabase.getInstance().getReadableDatabase();
                    } catch (Throwable e) {
                    }
                    try {
                        EventReporter.reportEvent("APP_INIT_FINISH");
                    } catch (Throwable e) {
                    }
                }
            }, 200L, 2);

            // Counts are updated in pairs. For example, when activity B opens over A: A resumed
            // (1), A paused (0), B created and resumed (1), and A stays alive (alive = 2).
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    aliveActivityCount++;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    aliveActivityCount--;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    resumedActivityCount--;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivityCount++;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }
            });
        }
    }

    /**
     * These three helpers go through LocalBroadcastManager, so broadcasts stay inside this
     * process. Any failure, including instance still being null, is swallowed.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            LocalBroadcastManager.getInstance(instance).registerReceiver(receiver, filter);
        } catch (Throwable e) {
        }
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(instance).unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }

    public static void sendLocalBroadcast(Intent i) {
        try {
            LocalBroadcastManager.getInstance(instance).sendBroadcast(i);
        } catch (Throwable e) {
        }
    }
}
