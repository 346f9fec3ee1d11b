package com.quasalio.b;

import android.app.Application;

import okhttp3.v;

public class AppConfig
{
	/**
	 * Ends with an open "order=" query parameter, so the order value is appended straight onto
	 * this string.
	 */
	public static String baseUrl;

	static
	{
		baseUrl = "https://api.fortune.example/h5/hl/2019/fortune?order=";
	}

	public static void initApp(Application app)
	{
	}

	public static void configureClient(v.a clientBuilder)
	{
	}

	public static void setUseTestServer(boolean useTest)
	{
		baseUrl = useTest
				? "http://203.0.113.10/h5/hl/2019/fortune?order="
				: "https://api.fortune.example/h5/hl/2019/fortune?order=";
	}

	public static void preloadApp(Application app)
	{
	}
}
