/*
 * Sends protobuf requests through one shared OkHttp client and returns the raw response body as a
 * stream, or null on any failure. The static block builds the client once, with a certificate pin
 * for the API domain and AppConfig's interceptor, which points each call at the test server while
 * test mode is on. getStream and postStream attach the same account and device headers, run the
 * call on the caller's thread and pass the response through bodyStream. openStream uses
 * HttpURLConnection instead, whose default TLS socket factory initSslSocketFactory replaces.
 */
package com.quasalio.c;

import com.google.protobuf.MessageLite;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkClient
{
	private static CertificatePinner certificatePinner;

	private static OkHttpClient client;

	static
	{
		// The wildcard matches hosts one label under fortune.example; a matching host whose chain
		// lacks this key fails the call, which get and post turn into null.
		certificatePinner = new CertificatePinner.Builder()
				.add("*.fortune.example", "sha256/15ajsPTj4GxcHsj+vQcRund+V1yXoKKHqpJvmBptU38=")
				.build();

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.dispatcher(new Dispatcher(ThreadUtil.getExecutor(1)))
				.certificatePinner(certificatePinner);

		// Must come before build(), because interceptors added to the builder after build() would
		// not reach the built client.
		AppConfig.configureClient(builder);

		client = builder.build();
	}

	public static InputStream getStream(String url)
	{
		try {
			Request request = new Request.Builder()
					.url(url)
					.header("content-type", "application/x-protobuf")
					.header("D", AccountMgr.getWkId())
					.header("T", AccountMgr.getToken())
					.header("U", AccountMgr.getUserId())
					.header("TID", DeviceInfo.getSystemInfo())
					.build();

			// The caller owns the returned stream and must close it to release the connection.
			return bodyStream(client.newCall(request).execute());
		}catch (Throwable t) {
			// Network errors, pin mismatches and exceptions from the header getters all end here
			// as null, so callers cannot tell them apart.
			AppLogger.debug(url + " get: " + t);
			return null;
		}
	}

	public static InputStream postStream(String url, MessageLite pb)
	{
		try {
			Request request = new Request.Builder()
					.url(url)
					.post(RequestBody.create(MediaType.parse("application/x-protobuf"), pb.toByteArray()))
					.header("content-type", "application/x-protobuf")
					.header("D", AccountMgr.getWkId())
					.header("T", AccountMgr.getToken())
					.header("TID", DeviceInfo.getSystemInfo())
					.header("U", AccountMgr.getUserId())
					.build();

			return bodyStream(client.newCall(request).execute());
		}catch (Throwable t) {
			AppLogger.debug(url + " post: " + t);
			return null;
		}
	}

	/**
	 * An error status, such as a refused token, gives null like a failed call, rather than an empty
	 * body that would parse as a default message.
	 */
	private static InputStream bodyStream(Response response)
	{
		if (!response.isSuccessful()) {
			response.close();
			return null;
		}
		return response.body().byteStream();
	}

	public static void initSslSocketFactory()
	{
		try {
			// delegate to the platform's default certificate validation
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Only the first trust manager of the platform factory is wrapped; a failed cast or
			// lookup lands in the catch and leaves the previous default factory in place.
			final X509TrustManager platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];

			TrustManager[] trustManagers = new TrustManager[] {
					new X509TrustManager() {
						@Override
						public void checkClientTrusted(X509Certificate[] chain,
													   String authType) throws CertificateException {
							platformTrustManager.checkClientTrusted(chain, authType);
						}

						@Override
						public void checkServerTrusted(X509Certificate[] chain,
													   String authType) throws CertificateException {
							platformTrustManager.checkServerTrusted(chain, authType);
						}

						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return platformTrustManager.getAcceptedIssuers();
						}
					}
			};

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());

			// Affects every HttpsURLConnection opened afterwards in the process, including those
			// from openStream.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static InputStream openStream(String szUrl)
	{
		try {
			URL url = new URL(szUrl);
			// This path sends none of the account headers and bypasses the OkHttp client, so
			// neither the pin nor the test-server redirect applies.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			return conn.getInputStream();
		}catch (Throwable t) {
			// Any failure, including a malformed URL or the exception getInputStream throws on an
			// error status, gives null.
			return null;
		}
	}
}
