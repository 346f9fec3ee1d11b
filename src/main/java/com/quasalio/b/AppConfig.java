package com.quasalio.b;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppConfig
{
	/**
	 * Ends with an open "order=" query parameter, so the order value is appended straight onto
	 * this string.
	 */
	public static String baseUrl;

	/**
	 * Host and port of the test server, from the "common" pref debug_server. While test mode is
	 * on, every request of the client and the order page go there over http.
	 */
	private static String testServer = "203.0.113.10";

	private static volatile boolean useTestServer;

	static
	{
		baseUrl = "https://api.fortune.example/h5/hl/2019/fortune?order=";
	}

	/**
	 * Applies the stored test-server switch (DebugActivity's debug_order) at start.
	 */
	public static void initApp(Application app)
	{
		SharedPreferences prefs = app.getSharedPreferences("common", Context.MODE_PRIVATE);
		testServer = prefs.getString("debug_server", testServer);
		setUseTestServer(prefs.getBoolean("debug_order", false));
	}

	public static void configureClient(OkHttpClient.Builder clientBuilder)
	{
		clientBuilder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				if (useTestServer) {
					HttpUrl server = HttpUrl.get("http://" + testServer);
					request = request.newBuilder().url(request.url().newBuilder()
							.scheme("http").host(server.host()).port(server.port()).build()).build();
				}
				return chain.proceed(request);
			}
		});
	}

	public static void setUseTestServer(boolean useTest)
	{
		useTestServer = useTest;
		baseUrl = useTest
				? "http://" + testServer + "/h5/hl/2019/fortune?order="
				: "https://api.fortune.example/h5/hl/2019/fortune?order=";
	}

	public static void preloadApp(Application app)
	{
	}
}
