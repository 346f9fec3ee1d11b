/*
 * Holds the fields of one share: title, description, link, url, thumbnail and a ready flag.
 */
package com.quasalio.divination.share;

import android.graphics.Bitmap;

public class ShareInfo {
    private String url;
    private String title;
    private String description;
    private String link;
    /**
     * ShareDialog recycles this bitmap when its dialog is cancelled, so it can't be drawn after
     * that.
     */
    private Bitmap thumbnail;
    /**
     * Read by ShareDialog.setShareInfo, which reports the prepare event only when this is true; it
     * defaults to false.
     */
    private boolean ready;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isReady() {
        return ready;
    }
}
