package com.lantern.auth.openapi;

import android.app.Activity;
import android.content.Intent;

import com.lantern.auth.stub.WkSDKResp;

import java.util.UUID;

/**
 * Stand-in for the WiFi-key sign-in SDK (no registry serves it). The real SDK asks the WiFi-key
 * app for consent; here the sign-in is granted at once and answered as the SDK answers: the host
 * app's callback activity (the one its manifest declares for ACTION_LOGIN_RESP) is started with a
 * "login" response whose data is a fresh sign-in code.
 */
public class WkLogin {
    public static final String ACTION_LOGIN_RESP = "com.lantern.auth.action.LOGIN_RESP";

    public static void login(Activity activity) {
        String code = "wk" + UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(ACTION_LOGIN_RESP).setPackage(activity.getPackageName());
        activity.startActivity(new WkSDKResp("login", code).encode(intent));
    }
}
