/*
 * Turns one feed entry from a JSON object into a list row value, and carries the read flag that
 * the feed row sets on click. fromJson is the only place fields are filled, and it returns null
 * for entries it rejects, so callers skip those with a null check.
 */
package com.quasalio.divination.home.feed;

import android.text.TextUtils;

import com.quasalio.divination.model.ValueHolder;

import org.json.JSONObject;

public class FeedItem extends ValueHolder {

    private String title;
    private String id;
    private boolean read;//已阅读false
    private String image;
    private String url;

    /**
     * Code 6 is the same code HomeList gives its feed row.
     */
    public FeedItem() {
        super(6);
    }

    public static FeedItem fromJson(JSONObject object) {
        if (object == null) return null;
        FeedItem feedItem = new FeedItem();
        feedItem.title = object.optString("title", "");
        feedItem.id = object.optString("id", "");
        feedItem.read = object.optBoolean("hasRead");
        feedItem.image = object.optString("feature_image", "");
        feedItem.url = object.optString("m_url", "");
        // Missing keys fall back to empty strings, so this drops entries with no title or url,
        // while id and image may stay empty.
        if (TextUtils.isEmpty(feedItem.title) || TextUtils.isEmpty(feedItem.url)) {
            return null;
        }

        return feedItem;
    }

    public String getUrl() {
        return url;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public boolean isRead() {
        return read;
    }
}
