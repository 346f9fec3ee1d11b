package com.lantern.auth.stub;

import android.content.Intent;

/**
 * Stand-in for the WiFi sign-in SDK's response (no registry serves the SDK): what kind of
 * answer it is (mWhat) and its data (mData, the sign-in code for "login"), carried as intent
 * extras.
 */
public class WkSDKResp {
    private static final String EXTRA_WHAT = "wk_resp_what";
    private static final String EXTRA_DATA = "wk_resp_data";

    public String mWhat;
    public String mData;

    public WkSDKResp(String what, String data) {
        mWhat = what;
        mData = data;
    }

    public Intent encode(Intent intent) {
        return intent.putExtra(EXTRA_WHAT, mWhat).putExtra(EXTRA_DATA, mData);
    }

    /** Null when the intent carries no response. */
    public static WkSDKResp decode(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_WHAT)) {
            return null;
        }
        return new WkSDKResp(intent.getStringExtra(EXTRA_WHAT), intent.getStringExtra(EXTRA_DATA));
    }
}
