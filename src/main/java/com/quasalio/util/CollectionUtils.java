package com.quasalio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quasalio.divination.App;

import java.io.Closeable;
import java.util.Collection;

/**
 * Null-safe emptiness checks, quiet closing and small view helpers shared by every screen.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(float[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Streams, writers and cursors alike; null is ignored and a failing close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the installed build is debuggable (the manifest's android:debuggable).
     */
    public static boolean isDebuggable() {
        return App.instance != null
                && (App.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Writes the tapped view's id name to the log.
     */
    public static void recordClick(View view) {
        if (view == null) {
            return;
        }
        String name = String.valueOf(view.getId());
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (Throwable ignored) {
        }
        AppLogger.debug("click", name);
    }
}
