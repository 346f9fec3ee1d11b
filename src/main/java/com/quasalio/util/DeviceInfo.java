/*
 * Builds identifying strings about the app and device from App.instance and Build fields, and adds
 * a click-repeat check and an ID generator. getUserAgent and getSystemInfo both use
 * getVersionName. getSystemInfo also uses getChannel and keeps its result in a static field for
 * the rest of the process. lastClickTime is the only other state, and only isRapidRepeat reads and
 * writes it.
 */
package com.quasalio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zennora.open.act.android.ChannelReaderUtil;
import com.quasalio.divination.App;

import java.util.UUID;

public class DeviceInfo {
    /**
     * Filled on the first getSystemInfo call and never reset, so later changes to channel or
     * version stay unseen until the process restarts.
     */
    private static String cachedInfo;
    private static long lastClickTime;
    /**
     * Produces a string such as "QiYun/android_<version> NetType/w"; the NetType part is empty
     * when no network is active.
     */
    public static String getUserAgent(){
        StringBuilder userAgent = new StringBuilder();
        userAgent.append("QiYun/android_");
        userAgent.append(getVersionName()); // App版本号
        // 添加网络类型
        userAgent.append(" NetType/");
        userAgent.append(getNetworkType());
        return userAgent.toString();
    }

    /**
     * Returns "g" for mobile, "w" for Wi-Fi, "u" for any other available type, and "" when nothing
     * is active or the lookup throws.
     */
    public static String getNetworkType() {
        String netType = "";
        ConnectivityManager connMgr = null;
        NetworkInfo activeNetInfo = null;
        try {
            connMgr = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetInfo = connMgr.getActiveNetworkInfo();
        } catch (Throwable e) {
            AppLogger.error(e);
            activeNetInfo = null;
        }
        if (activeNetInfo != null) {
            // A network that is neither mobile nor Wi-Fi counts only when isAvailable is true;
            // otherwise the result stays "".
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 3g
                netType = "g";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                netType = "w";
            } else if (activeNetInfo.isAvailable()) {
                // net
                netType = "u";
            }
        }
        return netType;
    }

    public static String getSystemInfo() {
        if (cachedInfo == null) {
            StringBuilder br = new StringBuilder();
            // The result looks like "ch=<channel>;v=<version>;m=<model>;osV=Android
            // <release>;man=<manufacturer>".
            br.append("ch=").append(getChannel()).append(';').append("v=");
            br.append(getVersionName());
            br.append(";m=");
            br.append(Build.MODEL);
            br.append(";osV=Android ");
            br.append(Build.VERSION.RELEASE);
            br.append(";man=");
            br.append(Build.MANUFACTURER);
            cachedInfo = br.toString();
        }
        return cachedInfo;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = App.instance.getPackageManager()
                    .getPackageInfo(App.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getChannel() {
        // "wifi" is the fallback whenever the channel reader returns an empty value or throws.
        String channel = "wifi";
        try {
            String channelId = ChannelReaderUtil.getChannel(App.instance);
            if (!TextUtils.isEmpty(channelId)) {
                channel = channelId;
            }
        } catch (Throwable e) {
        }
        return channel;
    }

    /**
     * Returns true when called less than 500 ms after the last call that returned false; a true
     * result leaves lastClickTime unchanged. Calls at 1000, 1300 and 1600 ms give false, true,
     * false, since 1600 minus 1000 is 600. If the clock moved backwards, the call returns false
     * and resets the mark.
     */
    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime < currentTime && (currentTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    public static String generateUuid() {
        String uuid = null;
        try {
            uuid = UUID.randomUUID().toString();
        } catch (Throwable e) {
            // The fallback ID is the current milliseconds, a dash and a random fraction.
            uuid = System.currentTimeMillis() + "-" + Math.random();
        }
        return uuid;
    }
}
