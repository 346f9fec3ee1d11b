/*
 * Base for the app's screens, layered on SwipeBackActivity. Every lifecycle callback is logged
 * under the simple class name. onCreate locks portrait and sets up the status bar. The
 * resume/pause pair drives pageTimer and the WKData page start/end calls, both under that same
 * name. A loading dialog is created lazily and reused for the activity's lifetime, and subclasses
 * can attach backClickListener to a button to finish the screen.
 */
package com.quasalio.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennora.data.open.WKData;
import com.quasalio.base.swipeback.SwipeBackActivity;
import com.quasalio.divination.view.LoadingDialog;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.WebViewHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * Uses the runtime simple class name, so each subclass logs and reports under its own name
     * without overriding this field.
     */
    protected String pageName = this.getClass().getSimpleName();
    protected ElapsedTimer pageTimer = new ElapsedTimer();
    protected LoadingDialog loadingDialog;
    protected ArrayList<BackInterceptor> backInterceptors;
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops taps that DeviceInfo.isRapidRepeat flags, so a quick double tap does not reach
            // finish a second time.
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }
            finish();
        }
    };

    /**
     * A null or empty message keeps whatever text the dialog already shows. Calling again while
     * the dialog is visible only updates the text and does not show it twice.
     */
    protected void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.updateMessage(message);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Passed to setStatusBarDarkMode in onCreate. Subclasses return false to clear the
     * light-status-bar flag and get light icons.
     */
    protected boolean useDarkStatusBar() {
        return true;
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        AppLogger.verbose(pageName, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.verbose(pageName, "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.verbose(pageName, "onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Order matters here: setStatusBarDarkMode reads the decor view flags that
        // setTransparentStatusBar has just written and only toggles one bit, so the layout flags
        // survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowUtils.setTransparentStatusBar(this);
        WindowUtils.setStatusBarDarkMode(this, useDarkStatusBar());
    }

    @Override
    protected void onDestroy() {
        AppLogger.verbose(pageName, "onDestroy");
        super.onDestroy();
        WebViewHelper.release(getApplication());
    }

    @Override
    protected void onPause() {
        AppLogger.verbose(pageName, "onPause");
        // Each resume starts a new interval and each pause adds that interval to the timer's
        // running total.
        pageTimer.pause();
        super.onPause();
        WKData.onPageEnd(pageName);
    }

    @Override
    protected void onRestart() {
        AppLogger.verbose(pageName, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLogger.verbose(pageName, "onRestoreInstanceState: " + savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppLogger.verbose(pageName, "onResume");
        pageTimer.start();
        super.onResume();
        WKData.onPageStart(pageName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.verbose(pageName, "onSaveInstanceState: " + outState);
    }

    @Override
    protected void onStart() {
        AppLogger.verbose(pageName, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.verbose(pageName, "onStop");
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        AppLogger.verbose(pageName, "onTrimMemory: " + level);
        super.onTrimMemory(level);
    }
}
