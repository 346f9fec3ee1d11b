/*
 * Null-tolerant string helpers: array lookup, integer parsing, several equality checks, URL
 * encoding, reading a stream to text and wrapping text into 16-character lines. getString reads
 * from App.instance resources.
 */
package com.quasalio.util;

import android.text.TextUtils;

import com.quasalio.divination.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class StringUtil {
	/**
	 * Returns the first index whose element equals str, or -1 for a null str, an empty array or no
	 * match; null elements never match.
	 */
	public static int indexOf(String[] list, String str) {
		if (str == null) {
			return -1;
		}
		if (CollectionUtils.isEmpty(list)) {
			return -1;
		}
		for (int i = 0; i < list.length; i++) {
			if (str.equals(list[i])) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Null, empty or unparsable input returns defaultValue.
	 */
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

	public static String getString(int resId) {
		return App.instance.getResources().getString(resId);
	}

	/**
	 * Decodes with the platform default charset and reads until end of stream; the stream is not
	 * closed here.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		InputStreamReader reader = new InputStreamReader(inputStream);
		StringBuilder content = new StringBuilder();
		BufferedReader bufReader = new BufferedReader(reader);
		char[] c = new char[2048];
		int offset = 0;
		int maxLen = c.length;
		while ((offset = bufReader.read(c, 0, maxLen)) > 0) {
			content.append(c, 0, offset);
			maxLen = c.length;
		}
		return content.toString();
	}

	/**
	 * Null becomes "". Anything else goes through String.valueOf and UTF-8 form encoding, so "a
	 * b&c" becomes "a+b%26c".
	 */
	public static String urlEncode(Object value) {
		if (value == null) {
			return "";
		}
		String valueStr = String.valueOf(value);
		try {
			valueStr = URLEncoder.encode(valueStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return valueStr;
	}
	
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Two nulls count as equal; a null and any non-null value do not.
	 */
	public static boolean isEqual(String left, String right) {
		if (left == null) {
			return right == null;
		} else {
			return left.equals(right);
		}
	}

	/**
	 * Compare two strings, ignore the comparation of empty strings.
	 */
	public static boolean isEqualIgnoreEmpty(String left, String right, boolean ignoreEmpty) {
		// With ignoreEmpty set, null and "" are treated alike: ("", null, true) is true but ("",
		// null, false) is false. A non-empty left compared with an empty right is false either
		// way.
		if (ignoreEmpty) {
			if (TextUtils.isEmpty(left)) {
				return TextUtils.isEmpty(right);
			}
		} else {
			if (left == null) {
				return right == null;
			}
		}
		return left.equals(right);
	}

	public static String toStringSafe(Object obj) {
		if (obj == null) {
			return "";
		}
		return String.valueOf(obj);
	}

	public static boolean isHttpUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String input = url.toLowerCase();
		return input.startsWith("http://") || input.startsWith("https://");
	}

	public static boolean isEqualIgnoreCase(String left, String right) {
		if (left == null) {
			return right == null;
		} else {
			return left.equalsIgnoreCase(right);
		}
	}

	/**
	 * 美化文本显示输入内容：每隔16个字符换行
	 */
	public static String wrapText(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		// The loop emits full 16-character chunks, each followed by a newline, while more than 16
		// characters remain, then appends the rest. A 20-character input gives 16 characters, a
		// newline and 4 characters. Exactly 32 characters give two lines with no trailing newline.
		int pageSize=16;
		StringBuilder sb=new StringBuilder();
		int start=0;
		for (;start+pageSize<content.length();start+=pageSize) {
			sb.append(content.substring(start, Math.min(content.length(), start+pageSize)));
			sb.append("\n");
		}
		if(start<content.length()){
			sb.append(content.substring(start));
		}else{
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	/**
	 * "$" is a literal prefix and "#.###" allows up to three fraction digits, so 1.5 formats as
	 * "$1.5".
	 */
	static DecimalFormat moneyFormat=new DecimalFormat("$#.###");

}
