package com.quasalio.divination;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric, which picks it by name (Test + App). Fresco's SoLoader has
 * no native libraries to load here, so it is put in test mode before App starts Fresco.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
