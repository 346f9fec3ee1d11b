package com.lantern.auth.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantern.auth.stub.WkSDKResp;

import java.util.UUID;

/**
 * Stand-in for the WiFi sign-in SDK (no registry serves it). The real SDK asks the WiFi
 * app for consent; here the sign-in is granted at once and answered as the SDK answers: the host
 * app's callback activity (the one its manifest declares for ACTION_LOGIN_RESP) is started with a
 * "login" response whose data is the sign-in code of this device's WiFi account (made once,
 * then kept, so that the same account signs in each time).
 */
public class WkLogin {
    public static final String ACTION_LOGIN_RESP = "com.lantern.auth.action.LOGIN_RESP";

    public static void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("wk_auth", Context.MODE_PRIVATE);
        String code = prefs.getString("code", null);
        if (code == null) {
            code = "wk" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("code", code).apply();
        }
        Intent intent = new Intent(ACTION_LOGIN_RESP).setPackage(activity.getPackageName());
        activity.startActivity(new WkSDKResp("login", code).encode(intent));
    }
}
