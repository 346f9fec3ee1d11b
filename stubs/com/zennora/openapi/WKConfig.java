package com.zennora.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the zennora open SDK's start-up configuration (no registry serves the SDK). It
 * keeps the values the app hands it; the SDK's services are not rebuilt.
 */
public class WKConfig {
    private final String appId;
    private final String channel;
    private boolean overSea;

    private WKConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public static WKConfig build(Context context, String appId, String aesKey, String aesIv,
                                 String md5Key, String channel) {
        return new WKConfig(appId, channel);
    }

    public WKConfig setOverSea(boolean overSea) {
        this.overSea = overSea;
        return this;
    }

    public void init() {
        Log.i("WKConfig", "init " + appId + " channel=" + channel + " overSea=" + overSea);
    }
}
