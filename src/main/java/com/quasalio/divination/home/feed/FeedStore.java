/*
 * Caches the feed list in private preferences and rebuilds it for the home screen. refreshFeeds
 * runs a FeedJob, stores the response's "posts" array as JSON text under "feeds" and broadcasts
 * "get_new_feed". loadFeeds later reads that text back into FeedItem objects. The two share only
 * the lazily opened preferences, so loadFeeds returns whatever the last successful refresh saved,
 * or an empty list before any.
 */
package com.quasalio.divination.home.feed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quasalio.divination.App;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.job.JobListener;
import com.quasalio.util.ThreadUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedStore {
    private static SharedPreferences prefs;

    /**
     * 刷新频道数据
     */
    public static void refreshFeeds() {
        AppConfig config = ConfigManager.getActiveConfig();
        // Without an active config the request asks for 2 items.
        int limit = config != null ? config.getFeedSum() : 2;
        FeedJob job = new FeedJob(limit);
        job.addListener(new JobListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                String json = String.valueOf(obj);
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.optJSONArray("posts");
                    // A response without "posts", or one that fails to parse, leaves the cached
                    // feeds as they were and sends no broadcast, since the catch swallows every
                    // error.
                    if (array != null) {
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so receivers of the broadcast that call loadFeeds already see the
                        // new array.
                        getPrefs().edit().putString("feeds", array.toString()).apply();
                        App.sendLocalBroadcast(new Intent("get_new_feed"));
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onFailure() {
            }
        });
        ThreadUtil.executeRequest(job);
    }

    /**
     * 加载频道数据
     */
    public static ArrayList<FeedItem> loadFeeds() {
        String json = getPrefs().getString("feeds", "");
        ArrayList<FeedItem> feeds = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return feeds;
        }

        try {
            JSONArray array = new JSONArray(json);
            // Entries that FeedItem.fromJson rejects (not objects, or with no title or url) are
            // skipped, so the result can be shorter than the array.
            int i = 0, len = array.length();
            for (; i < len; i++) {
                FeedItem item = FeedItem.fromJson(array.optJSONObject(i));
                if (item != null) {
                    feeds.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feeds;
    }

    /**
     * Synchronized so that calls from different threads create the preferences reference only
     * once.
     */
    private synchronized static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.instance.getSharedPreferences("feed", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
