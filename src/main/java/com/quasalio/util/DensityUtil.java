package com.quasalio.util;

import android.content.res.Resources;
import android.view.ViewGroup;

/**
 * Screen metrics from the system resources, so it works before any Context is at hand.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel: 24 dp at density 2.0 gives 48 px, 1.5 dp at 1.5 gives 2 px.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int matchParent() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
