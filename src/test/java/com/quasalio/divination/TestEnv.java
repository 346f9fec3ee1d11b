package com.quasalio.divination;

import android.app.Application;
import android.content.Context;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.mine.LoginRequest;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test helper of every area: the server stand-in (stubs/com/quasalio/stub/StubServer) and the
 * app's test mode pointed at it.
 * <ul>
 * <li>{@code start()}: starts the stub once per JVM on 127.0.0.1 (a free port) and turns the app's
 * test mode on as DebugActivity's switch does, with the address setting at the stub (prefs
 * debug_order and debug_server, applied by AppConfig.initApp as at app start). Then every
 * Server.Service request, the config and feed fetches and the order H5 page go to the stub.
 * Robolectric gives each test fresh prefs, so call it in each test (or in @Before); the first
 * call of a test also signs out the login that AccountMgr's cached prefs keep from the test
 * before. Returns the stub's base URL, http://127.0.0.1:PORT.</li>
 * <li>{@code login(code)}: start(), then logs in as LoginActivity does after the login SDK: the
 * app's LoginRequest to the stub, which issues the user id and token (saved by LoginRequest), then
 * AccountMgr.saveAuthInfo. The same code is the same user, so a profile saved with
 * UserInfoUpdateRequest comes back. Returns the Contacts LoginRequest parsed.</li>
 * <li>{@code run(job)}: runs a ServerJob on the calling thread; returns what its listeners get
 * in onSuccess, or null when they get onFailure.</li>
 * <li>{@code createOrder(title, totalFee)}: an unpaid order (status 1) of the logged-in user,
 * created through ORDER_CREATE as RewardDialog does; returns its id. totalFee is in fen.</li>
 * </ul>
 */
public class TestEnv {
    private static final String PORT_KEY = "quasalio.stub.port";
    private static Application lastApp;

    public static synchronized String start() {
        String port = System.getProperty(PORT_KEY);
        if (port == null) {
            port = String.valueOf(startStub());
            System.setProperty(PORT_KEY, port);
        }
        Application app = RuntimeEnvironment.getApplication();
        if (app != lastApp) {
            // AccountMgr keeps the prefs of the test before (a static cache): a new test starts
            // signed out
            lastApp = app;
            AccountMgr.saveAuthInfo("", "");
            AccountMgr.saveUserId("");
            AccountMgr.saveToken("");
        }
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit()
                .putString("debug_server", "127.0.0.1:" + port).putBoolean("debug_order", true).commit();
        AppConfig.initApp(app);
        return "http://127.0.0.1:" + port;
    }

    public static Contacts login(String code) {
        start();
        Contacts user = (Contacts) run(new LoginRequest(code, Baiyuan.LoginType.WIFI));
        if (user != null) {
            AccountMgr.saveAuthInfo(code, "wifi");
        }
        return user;
    }

    public static Object run(ServerJob job) {
        final Object[] result = new Object[1];
        job.setPostResult(false);
        job.addListener(new JobListener() {
            @Override public void onStart() {}
            @Override public void onSuccess(Object obj) { result[0] = obj; }
            @Override public void onFailure() {}
        });
        job.run();
        return result[0];
    }

    public static long createOrder(final String title, final int totalFee) {
        Object order = run(new ServerJob(Server.Service.ORDER_CREATE) {
            @Override
            protected GeneratedMessageLite.Builder buildRequest() {
                return Baiyuan.Order.newBuilder().setTitle(title).setTotalFee(totalFee);
            }

            @Override
            protected Object parseResponse(InputStream stream) throws IOException {
                return Baiyuan.Order.parseFrom(stream);
            }
        });
        return ((Baiyuan.Order) order).getOrderId();
    }

    /** Runs the main looper until the condition holds, while the app's jobs answer on their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Started from a daemon thread, so the server's threads are daemons and never hold the JVM. */
    private static int startStub() {
        final int[] port = new int[1];
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    port[0] = StubServer.start(0).getPort();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (port[0] == 0) {
            throw new IllegalStateException("stub server did not start");
        }
        return port[0];
    }
}
