package com.app.wantoutiao.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.app.wantoutiao.AppHost;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * The news tab tests' part of the host: the app started as a phone starts it, up to MainActivity.
 */
public class MainStarter {

    /**
     * Launches the launcher activity (LunchActivity, permissions granted as at install) and lets it run until
     * it starts MainActivity, which is then created. The splash may ask for MainActivity more than once when
     * its timer ticks pile up on a slow host; one is created, as a phone shows one.
     */
    public static MainActivity startMain() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        final Intent[] main = new Intent[1];
        AppHost.runUntil(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                        main[0] = next;
                    }
                }
                return main[0] != null;
            }
        });
        return (MainActivity) AppHost.launch(main[0]);
    }

    /** The next activity the app asked to start, which must be of the given class; not created. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    /** Drops the activities the app has asked to start so far. */
    public static void clearStarted() {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Fresco's native memory needs a library that only a phone has; under the host its Java memory is used,
     * so that images load (with @GraphicsMode(NATIVE), which decodes them).
     */
    public static void javaImageMemory() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
    }
}
