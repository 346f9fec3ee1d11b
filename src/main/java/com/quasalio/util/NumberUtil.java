/*
 * Parses numeric strings with a fallback value and draws random doubles within a range.
 */
package com.quasalio.util;

import android.text.TextUtils;

public class NumberUtil {
    public static double randomDouble(double min,double max){
        // The result lies in [min, max): min 2, max 5 and a random draw of 0.5 give 2 + 0.5 * 3 =
        // 3.5. If max is below min, the result falls in (max, min] instead.
        double range=max-min;
        return min+Math.random()*range;
    }
    
    public static double parseDouble(String value,double defaultValue) {
	// Null or empty input returns the default without parsing. Any parse failure also returns it,
	// such as "abc" or a value out of range.
	if (TextUtils.isEmpty(value)) {
	    return defaultValue;
	}
	try {
	    return Double.parseDouble(value);
	} catch (Throwable e) {
	    return defaultValue;
	}
    }
    
    public static float parseFloat(String value,float defaultValue) {
	if (TextUtils.isEmpty(value)) {
	    return defaultValue;
	}
	try {
	    return Float.parseFloat(value);
	} catch (Throwable e) {
	    return defaultValue;
	}
    }
    
    public static int parseInt(String value, int defaultValue) {
	if (TextUtils.isEmpty(value)) {
	    return defaultValue;
	}
	try {
	    return Integer.parseInt(value);
	} catch (Throwable e) {
	    return defaultValue;
	}
    }
    
    public static long parseLong(String value, long defaultValue) {
	if (TextUtils.isEmpty(value)) {
	    return defaultValue;
	}
	try {
	    return Long.parseLong(value);
	} catch (Throwable e) {
	    return defaultValue;
	}
    }
}
