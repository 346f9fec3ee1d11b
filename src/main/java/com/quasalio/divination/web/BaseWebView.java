/*
 * WebView that configures itself in every constructor and, once destroy has run, drops further
 * loads and script evaluations through the destroyed flag. On KitKat and later, loadUrl sends
 * javascript: URLs to evaluateJavascript, with plain loading as the fallback.
 */
package com.quasalio.divination.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.WebViewHelper;

public class BaseWebView extends WebView {
    protected boolean destroyed = false;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    private void init() {
        allowMixedContent();
        configureSettings();
        if (CollectionUtils.isDebuggable()) {
            setWebContentsDebuggingEnabled(true);
        }
        WebViewHelper.setup(this);
    }

    /**
     * Does nothing after destroy; anything the WebView throws while loading is printed and
     * swallowed.
     */
    private void loadUrlSafely(String url) {
        if (destroyed) return;
        try {
            super.loadUrl(url);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void configureSettings() {
        WebSettings settings = getSettings();
        if (settings == null) {
            return;
        }

        // Fixed at 100 percent so page text ignores the system font scale.
        settings.setTextZoom(100);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        // Together with overview mode, pages are laid out at their viewport width and zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(true);

        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception ignored) {
        }

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSavePassword(false);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setGeolocationEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // append the app's own UserAgent suffix
        settings.setUserAgentString(
                settings.getUserAgentString() + " " + DeviceInfo.getUserAgent());
    }

    private void detachFromParent() {
        // The cast assumes that any parent is a ViewGroup.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void allowMixedContent() {
        // setMixedContentMode only exists from API 21; NEVER_ALLOW keeps http resources from
        // loading inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = getSettings();
            if (settings != null) {
                settings.setMixedContentMode(
                        WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }
    }

    @Override
    public void destroy() {
        try {
            // The flag is set first, so later loads and evaluations are dropped even if detaching
            // or destroying throws.
            destroyed = true;
            detachFromParent();
            super.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // Below KitKat, or after destroy, the call does nothing and resultCallback is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !destroyed) {
            super.evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void loadUrl(String url) {
        // The javascript: prefix is kept; JavaScript parses it as a statement label, so the rest
        // still runs as script.
        if (url != null && url.startsWith("javascript:")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                evaluateJavascript(url, null);
            } catch (Throwable ignored) {
                // If evaluation throws, the URL goes through normal loading instead.
                loadUrlSafely(url);
            }
        } else {
            loadUrlSafely(url);
        }
    }
}
