package com.quasalio.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shared WebView settings, and the clean-up run when a screen goes away.
 */
public class WebViewHelper {

    public static void setup(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        // The accessibility bridges are exposed as JS objects on old systems.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Writes pending cookies to storage. Given the application, so it holds no screen.
     */
    public static void release(Context context) {
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable ignored) {
        }
    }
}
