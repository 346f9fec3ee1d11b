/*
 * Keeps three static configs: the bundled asset defaults, the current one from preferences topped
 * up with those defaults, and the one fetched from the server. init must run before
 * getActiveConfig is relied on. fetchConfig runs a ConfigTask, and on success stores the result as
 * both fetched and current and persists it. getActiveConfig prefers the fetched config and falls
 * back to the current one.
 */
package com.quasalio.divination.data2;

import android.content.Intent;

import com.quasalio.divination.App;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.job.JobListener;
import com.quasalio.util.AppLogger;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.InputStream;

public class ConfigManager {
    /**
     * Parsed at most once; stays null if the asset is missing or unparsable, and merge then does
     * nothing.
     */
    private static AppConfig defaultConfig;
    private static AppConfig currentConfig;
    /**
     * Cleared at the start of each fetch and set on success, so getConfig returns null while a
     * request is in flight.
     */
    private static AppConfig config;

    public static void init() {
        if (defaultConfig == null) {
            try {
                InputStream in = App.instance.getAssets().open("conf_default.json");
                String json = StringUtil.readStream(in);
                AppLogger.debug("readFromAsset:" + json);
                defaultConfig = AppConfig.fromJson(json);
            } catch (Throwable e) {

            }
        }

        // Only loads when no current config exists, so later calls keep the in-memory one even if
        // preferences changed.
        if (currentConfig == null) {
            String json = CommonPrefs.getString("Config", null);
            AppLogger.debug("init:" + json);
            currentConfig = AppConfig.fromJson(json);
            if (currentConfig == null) {
                // "" (a config saved as none) or a damaged one: the asset defaults alone
                currentConfig = new AppConfig();
            }
            currentConfig.merge(defaultConfig);
        }


    }

    /**
     * Passing null clears both configs; a later init then rebuilds the current one from the
     * defaults alone.
     */
    public static void saveConfig(AppConfig item) {
        currentConfig = item;
        config = item;
        if (item == null) {
            CommonPrefs.putString("Config", "");
        } else {
            CommonPrefs.putString("Config", item.toJson().toString());
        }

        App.sendLocalBroadcast(new Intent("get_splash"));
    }

    /**
     * Fetches the file of the environment the debug_config pref selects.
     */
    public static void fetchConfig(JobListener listener) {
        fetchConfig(CommonPrefs.getBoolean("debug_config", false), listener);
    }

    /**
     * debug picks the environment whose file is fetched, so a switch can fetch the file of the
     * environment it is moving to before the pref flips.
     */
    public static void fetchConfig(boolean debug, JobListener listener) {
        ConfigTask task = new ConfigTask(debug);
        config = null;
        if (listener != null) {
            task.addListener(listener);
        }
        task.addListener(new JobListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof AppConfig) {
                    config = (AppConfig) obj;
                    // Sent before saveConfig persists the config and sends get_splash; the fetched
                    // config is stored without merging in the asset defaults.
                    App.sendLocalBroadcast(new Intent("get_new_config"));
                    //保存配置
                    saveConfig(config);
                }
            }

            @Override
            public void onFailure() {

            }
        });
        ThreadUtil.executeRequest(task);
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static AppConfig getActiveConfig() {
        if (config == null) {
            return currentConfig;
        }

        return config;
    }

    public static void refreshConfig() {
        fetchConfig(null);
    }
}
