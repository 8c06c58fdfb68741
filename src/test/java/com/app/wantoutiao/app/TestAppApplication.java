/*
 * Lets the parent application's startup run on the JVM by giving it an existing native-library
 * folder under the temp directory. Once the parent has started, it swaps the image pipeline the
 * parent built for one that uses Java buffer memory with native code turned off.
 */
package com.app.wantoutiao.app;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

/**
 * The host's part under Robolectric: a phone sets ApplicationInfo.nativeLibraryDir, which Fresco's
 * SoLoader reads in AppApplication.onCreate; Robolectric leaves it null. The JVM has none of Fresco's
 * native libraries, so its images are then held in Java memory. Robolectric picks this class up by its
 * name (Test + the manifest's application class).
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        // The folder stays in the temp directory between runs, so mkdirs only has work to do on
        // the first one.
        File dir = new File(System.getProperty("java.io.tmpdir"), "wantoutiao-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
        // super.onCreate has already initialized Fresco, so it is shut down first and the second
        // initialize replaces that pipeline.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
    }
}
