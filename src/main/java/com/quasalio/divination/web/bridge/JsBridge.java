package com.quasalio.divination.web.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quasalio.divination.web.WebActivity;

/**
 * The page's "qy_app" object. A page sets the scripts run after a share and hands back its action,
 * which WebActivity returns as its result. Calls come on the bridge thread and are posted to the
 * WebView's thread.
 */
public class JsBridge {

    private WebActivity activity;
    private WebView webView;

    public JsBridge(WebActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void setShareScripts(final String sucScript, final String failScript) {
        post(new Runnable() {
            @Override
            public void run() {
                activity.setShareScripts(sucScript, failScript);
            }
        });
    }

    /**
     * text is JSON such as {"action":"pray"}.
     */
    @JavascriptInterface
    public void setAction(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                activity.parseAction(text);
            }
        });
    }

    private void post(final Runnable runnable) {
        WebView view = webView;
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // release() may have run in between.
                if (activity != null) {
                    runnable.run();
                }
            }
        });
    }

    public void release() {
        activity = null;
        webView = null;
    }
}
