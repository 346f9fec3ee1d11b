package com.zennora.data.open;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the zennora analytics SDK (no registry serves it): it records each event and page
 * it is given in the log instead of sending it.
 */
public class WKData {

    public static void onEvent(String name, Map<String, String> params) {
        Log.i("WKData", "event " + name + (params == null ? "" : " " + params));
    }

    public static void onPageStart(String page) {
        Log.i("WKData", "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i("WKData", "pageEnd " + page);
    }
}
