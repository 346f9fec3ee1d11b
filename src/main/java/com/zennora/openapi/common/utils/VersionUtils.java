/*
 * Logs a warning when a newer SDK version is published. checkSDKVersion starts a new thread and,
 * only for a debuggable app, calls fetchLatestVersion. compareVersions then decides whether the
 * fetched version is ahead of the current one. Every failure, whether network, parsing or number
 * format, ends the check silently.
 */
package com.zennora.openapi.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VersionUtils {

    /**
     * Compares dot-separated numeric versions and returns -1, 0 or 1. It skips equal leading parts
     * and compares the first differing part as integers; if one version runs out of parts first,
     * the longer one is greater. For example, 1.2.10 vs 1.2.9 gives 1, and 1.2 vs 1.2.0 gives -1.
     * A non-numeric differing part throws NumberFormatException.
     */
    static int compareVersions(String version1, String version2) {
        String[] v1Ver = version1.split("\\.");
        String[] v2Ver = version2.split("\\.");
        int idx = 0;
        for (; idx < v1Ver.length && idx < v2Ver.length; idx++) {
            if (!v1Ver[idx].equals(v2Ver[idx]))
                break;
        }

        int signum = idx < v1Ver.length && idx < v2Ver.length ? Integer.valueOf(v1Ver[idx]).compareTo(Integer.valueOf(v2Ver[idx])) : v1Ver.length - v2Ver.length;
        signum = Integer.signum(signum);
        return signum;
    }

    /**
     * Returns the JSON reply's result field only when the HTTP status is 200 and the code field
     * equals the compared literal. Otherwise, or on any exception, it returns null, and the
     * connection is always disconnected in finally.
     */
    static String fetchLatestVersion() {
        String version = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://open.zennora.com/api/sdkversion/get?product=aio");
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                StringBuilder stringBuilder = new StringBuilder();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                String buffer;
                while (null != (buffer = reader.readLine())) {
                    stringBuilder.append(buffer).append("\n");
                }
                isr.close();
                JSONObject json = new JSONObject(stringBuilder.toString());
                if ("0000".equals(json.optString("code", null))) {
                    version = json.optString("result", null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return version;
    }

    public static void checkSDKVersion(final Context context, final String current) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Debug 模式下才检测
                        boolean isDebug = (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                        String latest = isDebug ? fetchLatestVersion() : null;
                        if (TextUtils.isEmpty(latest)) {
                            return;
                        }
                        // Only a strictly newer fetched version is logged; an equal or older one
                        // stays silent.
                        boolean needUpdating = compareVersions(latest, current) > 0;
                        if (needUpdating) {
                            String warning = "##################################################################\n";
                            warning += "# Current wifi open sdk is deprecated, please update to " + latest + "!!! #\n";
                            warning += "# Current wifi open sdk is deprecated, please update to " + latest + "!!! #\n";
                            warning += "# Current wifi open sdk is deprecated, please update to " + latest + "!!! #\n";
                            warning += "# You can download it from https://open.zennora.com/#/download      #\n";
                            warning += "##################################################################\n";
                            Log.e("WK", " \n" + warning + "\n");
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }).start();
        } catch (Throwable e) {
            // ignore
        }
    }
}
