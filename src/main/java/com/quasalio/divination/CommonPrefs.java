/*
 * Wraps the "common" shared-preferences file with typed getters and setters that write
 * asynchronously through apply(). It also keeps a random rate that is fixed for the current day.
 * The file is opened lazily through App.instance, so it is usable only after the application has
 * been created.
 */
package com.quasalio.divination;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasalio.date.DateUtils;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.util.NumberUtil;
import com.quasalio.util.StringUtil;

public class CommonPrefs {

    private static SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first callers all see the same single preferences object.
     */
    private static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.instance.getSharedPreferences("common", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String key, String defaultVal) {
        return getPrefs().getString(key, defaultVal);
    }

    public static void putString(String key, String val) {
        getPrefs().edit().putString(key, val).apply();
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return getPrefs().getBoolean(key, defaultVal);
    }

    public static void putBoolean(String key, boolean val) {
        getPrefs().edit().putBoolean(key, val).apply();
    }

    /**
     * Stores the value as today's date in yyyyMMdd form, then "_", then the rate, for example
     * today's date followed by "_10.5".
     */
    public static void saveDailyRate(float rate) {
        String today = DateUtils.formatDate("yyyyMMdd", System.currentTimeMillis());
        getPrefs().edit().putString("zenyun_rate", today + "_" + rate).apply();
    }

    // Stored as "yyyyMMdd_rate"; a new random rate is generated once per day
    public static float getDailyRate() {
        String saved = getPrefs().getString("zenyun_rate", "");
        String today = DateUtils.formatDate("yyyyMMdd", System.currentTimeMillis());
        float rate = 0;
        // If the saved date is not today or the number fails to parse, rate stays 0 and a new one
        // is drawn. A logged-in user gets a value between 9 and 12, and anyone else a value
        // between 5 and 9. It is saved at once, so every later call that day returns the same
        // value even if the login state changes.
        if (saved != null && saved.contains("_")) {
            String[] split = saved.split("_");
            if (StringUtil.isEqual(split[0], today)) {
                rate = NumberUtil.parseFloat(split[1], 0);
            }
        }
        if (rate <= 0) {
            if (AccountMgr.isLoggedIn()) {
                rate = (float) NumberUtil.randomDouble(9, 12);
            } else {
                rate = (float) NumberUtil.randomDouble(5, 9);
            }
            saveDailyRate(rate);
        }
        return rate;
    }
}
