package com.quasalio.divination;

import android.app.Application;
import android.content.Context;

import com.quasalio.b.AppConfig;
import com.quasalio.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The test helper of every area: the server stand-in (stubs/com/quasalio/stub/StubServer) and the
 * app's test mode pointed at it.
 * <ul>
 * <li>{@code start()}: starts the stub once per JVM on 127.0.0.1 (a free port) and turns the app's
 * test mode on as DebugActivity's switch does, with the address setting at the stub (prefs
 * debug_order and debug_server, applied by AppConfig.initApp as at app start). Then every
 * Server.Service request, the config and feed fetches and the order H5 page go to the stub.
 * Robolectric gives each test fresh prefs, so call it in each test (or in @Before). Returns the
 * stub's base URL, http://127.0.0.1:PORT.</li>
 * <li>{@code login(code)}, {@code run(job)}: coming (they need LoginRequest and ServerJob in the build).</li>
 * </ul>
 */
public class TestEnv {
    private static final String PORT_KEY = "quasalio.stub.port";

    public static synchronized String start() {
        String port = System.getProperty(PORT_KEY);
        if (port == null) {
            port = String.valueOf(startStub());
            System.setProperty(PORT_KEY, port);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit()
                .putString("debug_server", "127.0.0.1:" + port).putBoolean("debug_order", true).commit();
        AppConfig.initApp(app);
        return "http://127.0.0.1:" + port;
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
