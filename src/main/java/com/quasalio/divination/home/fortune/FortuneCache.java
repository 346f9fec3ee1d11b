/*
 * Keeps today's fortune in a static field and mirrors it as JSON into a private preferences file,
 * keyed by the current day, so that a later start on the same day can reuse it. loadFortune reads
 * today's entry; when that entry is missing, empty or unreadable, it falls back to refreshFortune.
 * refreshFortune runs a FortuneRequest for the current contact, stores any FortuneData result
 * through saveFortune and then sends a local "get_fortune" broadcast. getFortune returns only what
 * saveFortune or loadFortune last set, so it stays null until one of them has run.
 */
package com.quasalio.divination.home.fortune;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quasalio.date.DateUtils;
import com.quasalio.divination.App;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.job.JobListener;
import com.quasalio.util.AppLogger;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

import org.json.JSONObject;

public class FortuneCache {
    private static SharedPreferences preferences;

    private static FortuneData cachedFortune;

    public static void refreshFortune() {
        // With no current contact there is nothing to query, and the cached value is left as it
        // is.
        if (ContactsStore.getCurrentContacts() == null) {
            return;
        }
        AppLogger.debug("queryFortune");

        FortuneRequest job = new FortuneRequest(ContactsStore.getCurrentContacts());
        job.addListener(new JobListener() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(Object result) {
                // A result that is not FortuneData is dropped with no toast and no broadcast.
                if (result instanceof FortuneData) {
                    FortuneCache.saveFortune((FortuneData) result);

                    // The broadcast goes out after the save, so a receiver that calls getFortune
                    // sees the new data.
                    App.sendLocalBroadcast(new Intent("get_fortune"));
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast("获取运势失败！");
            }
        });
        ThreadUtil.executeRequest(job);
    }

    public static void saveFortune(FortuneData data) {
        cachedFortune = data;

        // Cached per day, keyed by the current date
        String date = DateUtils.formatDate("yyyyMMdd", System.currentTimeMillis());
        // Only today's key is written; entries under earlier days' keys stay in the file and are
        // never read again.
        SharedPreferences.Editor editor;
        if (data != null) {
            editor = getPreferences().edit().putString(date, data.toJson().toString());
        } else {
            // A null value is stored as an empty string, which loadFortune treats as missing and
            // answers with a refresh.
            editor = getPreferences().edit().putString(date, "");
        }
        // apply() writes in the background; the in-memory field was already updated above, so
        // getFortune sees the value at once.
        editor.apply();
    }

    public static void loadFortune() {
        String date = DateUtils.formatDate("yyyyMMdd", System.currentTimeMillis());
        String value = getPreferences().getString(date, "");
        if (!TextUtils.isEmpty(value)) {
            // Any parse failure is swallowed and falls through to refreshFortune, as does a null
            // result from fromJson.
            try {
                FortuneData data = FortuneData.fromJson(new JSONObject(value));
                if (data != null) {
                    cachedFortune = data;
                    return;
                }
            } catch (Throwable ignore) {
            }
        }
        refreshFortune();
    }

    public static FortuneData getFortune() {
        return cachedFortune;
    }

    /**
     * Created once, lazily; synchronized so two threads cannot both build it, and it needs
     * App.instance to be set already.
     */
    private static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = App.instance.getSharedPreferences("fortune", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
