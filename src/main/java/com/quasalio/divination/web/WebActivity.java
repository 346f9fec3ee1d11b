package com.quasalio.divination.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennora.openapi.common.utils.Md5Util;
import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.AppConfig.ConfigItem;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.share.ShareDialog;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.divination.web.bridge.JsBridge;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private TitleBar titleBar;

    /**
     * Launch URL from the intent; it is reloaded as-is when state is restored.
     */
    private String url;
    private String title;
    /**
     * Last page opened from inside the view, sent as the Referer of the next http navigation.
     */
    private String currentUrl;
    /**
     * Set by parseAction and returned as the activity result on finish when non-empty.
     */
    private String action;

    private View noNetworkView;

    /**
     * Decides whether the share button appears once a page finishes loading.
     */
    private boolean shareable;

    private JsBridge jsBridge;

    private BroadcastReceiver shareReceiver;

    private LongPressListener longPressListener;

    private ShareDialog shareDialog;

    /**
     * This field and the next hold the scripts run after a share succeeds or fails, each prefixed
     * with javascript:; setShareScripts sets both.
     */
    private String shareSuccessScript;

    private String shareFailureScript;

    private void initListeners() {
        // Listens for two local actions, share results and script to run in the page; onDestroy
        // unregisters it.
        shareReceiver = new ShareResultReceiver();
        IntentFilter filter = new IntentFilter("qiyun_wx_share_resp");
        filter.addAction("js_execution");
        App.registerLocalReceiver(shareReceiver, filter);

        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps caught by isRapidRepeat are dropped.
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                webView.reload();
                noNetworkView.setVisibility(View.GONE);
            }
        });

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // Back steps through the page history first and only closes the screen when there
                // is none left.
                if (goBackIfPossible()) {
                    return;
                }
                finish();
            }
        });

        titleBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(v.getContext());
                }

                // The script callbacks run later on the UI thread, so these checks see the fields
                // still empty and install the current WebView URL and the intent title as starting
                // values.
                final ShareInfo shareInfo = collectShareInfo();

                if (TextUtils.isEmpty(shareInfo.getUrl())) {
                    shareInfo.setUrl(webView.getUrl());
                }

                if (TextUtils.isEmpty(shareInfo.getTitle())) {
                    shareInfo.setTitle(title);
                }

                EventReporter.reportEvent("SHARE_WEB");
                shareDialog.setShareInfo(shareInfo);
                shareDialog.show();
            }
        });
    }

    /**
     * Four separate evaluations each read one window global; the shareInfo returned is filled in
     * only as their JSON-encoded answers arrive.
     */
    private ShareInfo collectShareInfo() {
        final ShareInfo shareInfo = new ShareInfo();
        webView.evaluateJavascript("(function() {" +
                "return window.shareAppTitle" +
                "})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                value = jsonString(value);
                // A title is taken only when the page supplied a non-empty string, while the
                // description and thumbnail below are overwritten even with null.
                if (!TextUtils.isEmpty(value)) {
                    shareInfo.setTitle(value);
                }
            }
        });
        webView.evaluateJavascript("(function() {" +
                "return window.shareAppContent" +
                "})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                shareInfo.setDescription(jsonString(value));
            }
        });
        webView.evaluateJavascript("(function() {" +
                "return window.shareAppThumb" +
                "})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                value = jsonString(value);
                // The thumbnail address is stored in the link field.
                shareInfo.setLink(value);
                ImageLoader.prefetchImage(value);
            }
        });
        webView.evaluateJavascript("(function() {" +
                "return window.shareAppURI" +
                "})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                value = jsonString(value);
                if (!TextUtils.isEmpty(value)) {
                    shareInfo.setUrl(value);
                }
            }
        });
        return shareInfo;
    }

    /**
     * The page answers after the sheet has opened, in JSON: a quoted string, or null where it set
     * nothing, which keeps the fallbacks.
     */
    private static String jsonString(String value) {
        try {
            // For example "\"Hi\"" yields Hi, while "null", numbers or objects yield null.
            Object parsed = new JSONTokener(value).nextValue();
            return parsed instanceof String ? (String) parsed : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns true when it consumed the back action by stepping back in the page history.
     */
    private boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setShareScripts(String sucScript, String failScript) {
        shareSuccessScript = sucScript;
        shareFailureScript = failScript;
    }

    /**
     * For {"action":"pay"} the action becomes pay; a missing key gives "", which finish treats as
     * no result, and bad JSON leaves the previous value.
     */
    public void parseAction(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(text);
            action = jsonObj.optString("action", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            // This local shadows the action field and holds the touch action. Each gesture end (up
            // or cancel) calls setSwipeEnabled(true), and the event is still dispatched normally.
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setSwipeEnabled(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Both the title-bar back button and the system back path end here, so any parsed action
        // reaches the caller either way.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            intent.putExtra("action", action);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity);

        webView = findViewById(R.id.webview);
        titleBar = findViewById(R.id.titleBar);
        noNetworkView = findViewById(R.id.layout_webview_no_net);

        url = getIntent().getStringExtra("url");

        // The bridge is added before the first loadUrl; WebView injects interfaces on the next
        // page load, so the first page can already call qy_app.
        jsBridge = new JsBridge(this, webView);
        webView.addJavascriptInterface(jsBridge, "qy_app");
        currentUrl = url;

        webView.loadUrl(url);

        longPressListener = new LongPressListener(this);
        webView.setOnLongClickListener(longPressListener);

        shareable = getIntent().getBooleanExtra("shareable", false);
        title = getIntent().getStringExtra("title");

        titleBar.setTitle(title);
        // Hidden until onPageFinished, which shows it only when shareable is true.
        titleBar.setShareVisibility(View.GONE);

        // Needs titleBar and noNetworkView found above, and the click handlers use webView.
        initListeners();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                AppLogger.debug(pageName, "onReceivedTitle: " + title);
                // Pages that report no title, or the literal text "null", fall back to the intent
                // title.
                if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
                    titleBar.setTitle(WebActivity.this.title);
                } else {
                    titleBar.setTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (shareable) {
                    titleBar.setShareVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is only called from API 23 on. Failed subresources are ignored,
                // and only a failed main page shows the offline view.
                if (request.isForMainFrame()) {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    String url) {
                try {
                    // Runs off the UI thread for each request. A config entry for the URL names a
                    // file in the app's external cache directory by its own MD5. The file is
                    // served only if it exists and its hash still matches that name, ignoring
                    // case; any exception falls through to normal network loading.
                    AppConfig config = ConfigManager.getActiveConfig();
                    ConfigItem configItem = null;
                    if (config != null) {
                        configItem = config.getCacheItem(url);
                    }
                    if (configItem != null && !TextUtils.isEmpty(configItem.getImg())) {
                        File cachedFile = new File(App.instance.getExternalFilesDir("cache"),
                                configItem.getImg());
                        if (cachedFile.exists()) {
                            String md5 = Md5Util.md5(cachedFile);
                            if (StringUtil.isEqualIgnoreCase(configItem.getImg(), md5)) {
                                FileInputStream fileInputStream = new FileInputStream(cachedFile);
                                AppLogger.debug(pageName, "shouldInterceptRequest: " + url);
                                String mime = "";
                                String encoding = "";
                                // mime and encoding come from the query of the entry's extra, for
                                // example mime=text/css&encoding=utf-8; without an extra both stay
                                // empty.
                                String extra = configItem.getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    Uri uri = Uri.parse(extra);
                                    mime = uri.getQueryParameter("mime");
                                    encoding = uri.getQueryParameter("encoding");
                                }
                                return new WebResourceResponse(StringUtil.toStringSafe(mime),
                                        StringUtil.toStringSafe(encoding), fileInputStream);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                AppLogger.debug(pageName, "shouldInterceptRequest through: " + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtil.isHttpUrl(url)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Referer", StringUtil.toStringSafe(currentUrl));
                    view.loadUrl(url, map);
                    currentUrl = url;
                } else if (url != null && url.startsWith("qiyun://")) {
                    DivinationRouter.openLink(WebActivity.this, url, "");
                } else if (SchemaStore.isExternalScheme(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Throwable ex) {
                        // A failure to launch, such as no app for the scheme, is only logged.
                        AppLogger.error(pageName, "url: " + url);
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The page is blanked and qy_app removed before destroy, any exception during teardown is
        // swallowed, and the bridge is released last.
        super.onDestroy();
        App.unregisterLocalReceiver(shareReceiver);
        if (longPressListener != null) {
            longPressListener.release();
        }
        if (webView != null) {
            try {
                webView.loadUrl("about:blank");
                webView.removeJavascriptInterface("qy_app");
                webView.destroy();
                webView.removeAllViews();
            } catch (Throwable ignored) {
            }
        }
        if (jsBridge != null) {
            jsBridge.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only a grant of the first permission leads to
        // saveImage; a denial does nothing.
        if (requestCode == 1) {
            if (!CollectionUtils.isEmpty(grantResults)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                longPressListener.saveImage();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The URL saved in onSaveInstanceState is not read back; the history is cleared and the
        // intent URL reloads from scratch.
        webView.clearHistory();
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the screen is finishing or destroyed are ignored.
            if (intent == null || webView == null || isDestroyed() || isFinishing()) {
                return;
            }
            String action = intent.getAction();
            try {
                if (StringUtil.isEqualIgnoreCase(action, "qiyun_wx_share_resp")) {
                    boolean suc = intent.getBooleanExtra("result", false);
                    // A missing result extra counts as a failure.
                    if (suc) {
                        webView.loadUrl("javascript:" + shareSuccessScript);
                    } else {
                        webView.loadUrl("javascript:" + shareFailureScript);
                    }
                } else if (StringUtil.isEqualIgnoreCase(action, "js_execution")) {
                    String js = intent.getStringExtra("js");
                    if (!TextUtils.isEmpty(js)) {
                        // The string goes to loadUrl unchanged, so it needs its own javascript:
                        // prefix to run as script.
                        webView.loadUrl(js);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
