package com.app.wantoutiao.app;

import java.io.File;

/**
 * The host's part under Robolectric: a phone sets ApplicationInfo.nativeLibraryDir, which Fresco's
 * SoLoader reads in AppApplication.onCreate; Robolectric leaves it null. Robolectric picks this
 * class up by its name (Test + the manifest's application class).
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "wantoutiao-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
