package com.zennora.data.open;

import android.util.Log;

/**
 * Stand-in for the zennora analytics SDK's account extension: records the sign-in in the log.
 */
public class WKDataExt {

    public static void onProfileSignIn(String provider, String data) {
        Log.i("WKData", "signIn " + provider);
    }
}
