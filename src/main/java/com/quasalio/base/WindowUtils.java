/*
 * Static helpers for the status bar: its height, drawing content under it, and switching its icons
 * between dark and light. From Android M, setStatusBarDarkMode uses the standard system UI flag.
 * When isMiui finds the vendor resources class, it also sets a vendor window flag by reflection
 * through setMiuiDarkMode.
 */
package com.quasalio.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 界面辅助函数
 */
public class WindowUtils {
    public static int getStatusBarHeight(Context context) {
        // The 24 dp fallback is used only when the system dimension is missing. It is then
        // converted to pixels with the system display metrics, for example 72 px at density 3.
        int result = 24;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // 这是系统提供的时候计算转换方法
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, result, Resources.getSystem().getDisplayMetrics());
        }
        return result;
    }

    public static void setTransparentStatusBar(Activity activity) {
        try {
            // From M on, the window draws its own bar background, made transparent, and the layout
            // extends under it. Older versions fall back to the translucent status flag. Any
            // failure is swallowed so screen setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * 判断是否是小米
     */
    public static boolean isMiui() {
        try {
            Class.forName("android.content.res.MiuiResources");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 设置状态栏字体图标为深色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        // On M and above the result is true, with the vendor call added when isMiui holds. Below M
        // without the vendor class it is false and nothing changes. Below M with the vendor class
        // it is true, whatever the reflection call reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the current flags and toggles only the light-status-bar bit, keeping the
            // layout flags set by setTransparentStatusBar.
            int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (dark) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            if (!isMiui()) {
                return true;
            }
        } else if (!isMiui()) {
            return false;
        }
        setMiuiDarkMode(activity.getWindow(), dark);
        return true;
    }

    private static boolean setMiuiDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask. Passing the flag as both sets it;
                    // passing 0 with the flag as mask clears only that bit.
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                AppLogger.error(e);
            }
        }
        return result;
    }
}
