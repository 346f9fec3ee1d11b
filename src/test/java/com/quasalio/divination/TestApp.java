package com.quasalio.divination;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * The application under Robolectric, which picks it by name (Test + App). Fresco's native
 * libraries are Android builds: SoLoader is put in test mode before App starts Fresco, and Fresco
 * is then started again on Java memory and Java code, the rest of its setup as ImageLoader's.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // LocalBroadcastManager keeps one instance for the process: each test's app gets its own,
        // so views left registered by earlier tests don't take this test's broadcasts
        try {
            Field shared = LocalBroadcastManager.class.getDeclaredField("mInstance");
            shared.setAccessible(true);
            shared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        ImagePipelineConfig.Builder config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, new OkHttpClient.Builder().build())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }
}
