package com.quasalio.c;

import com.google.protobuf.t;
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

import okhttp3.g;
import okhttp3.n;
import okhttp3.u;
import okhttp3.v;
import okhttp3.x;
import okhttp3.y;

/**
 * Holds one client built once at class load; the stream helpers log or swallow every failure and
 * return null instead of throwing.
 */
public class NetworkClient
{
	private static g certificatePinner;

	private static v client;

	static
	{
		certificatePinner = new g.a()
				.a("*.fortune.example", "sha256/15ajsPTj4GxcHsj+vQcRund+V1yXoKKHqpJvmBptU38=")
				.a();

		v.a builder = new v.a()
				.a(new n(ThreadUtil.getExecutor(1)))
				.a(certificatePinner);

		// Runs after the executor and certificatePinner are set on the builder, so AppConfig sees
		// both before the client is created below.
		AppConfig.configureClient(builder);

		client = builder.a();
	}

	/**
	 * Every request carries the same D, T, U and TID headers. Any Throwable, including a malformed
	 * URL, is logged with the URL and gives null. The caller must close a non-null stream.
	 */
	public static InputStream getStream(String url)
	{
		try {
			x request = new x.a()
					.a(url)
					.b("content-type", "application/x-protobuf")
					.b("D", AccountMgr.getDeviceId())
					.b("T", AccountMgr.getToken())
					.b("U", AccountMgr.getUserId())
					.b("TID", DeviceInfo.getSystemInfo())
					.b();

			return client.a(request).a().f().b();
		}catch (Throwable t) {
			AppLogger.debug(url + " get: " + t);
			return null;
		}
	}

	/**
	 * A null pb fails inside the try, so it also returns null.
	 */
	public static InputStream postStream(String url, t pb)
	{
		try {
			x request = new x.a()
					.a(url)
					.a(y.a(u.b("application/x-protobuf"), pb.toByteArray()))
					.b("content-type", "application/x-protobuf")
					.b("D", AccountMgr.getDeviceId())
					.b("T", AccountMgr.getToken())
					.b("TID", DeviceInfo.getSystemInfo())
					.b("U", AccountMgr.getUserId())
					.b();

			return client.a(request).a().f().b();
		}catch (Throwable t) {
			AppLogger.debug(url + " post: " + t);
			return null;
		}
	}

	/**
	 * Replaces the process-wide default socket factory used by HttpsURLConnection, which
	 * openStream relies on for https URLs.
	 */
	public static void initSslSocketFactory()
	{
		try {
			// delegate to the platform's default certificate validation
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates.
			factory.init((KeyStore) null);
			// Assumes the first manager is an X509TrustManager; otherwise the cast fails into the
			// catch.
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

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}catch (Exception e) {
			// On any failure the previous default socket factory stays in place.
			e.printStackTrace();
		}
	}

	/**
	 * No headers and no logging. An error HTTP status makes getInputStream throw, so it also
	 * returns null.
	 */
	public static InputStream openStream(String szUrl)
	{
		try {
			URL url = new URL(szUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			return conn.getInputStream();
		}catch (Throwable t) {
			return null;
		}
	}
}
