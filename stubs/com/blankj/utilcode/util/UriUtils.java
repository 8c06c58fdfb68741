package com.blankj.utilcode.util;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Stand-in for AndroidUtilCode's UriUtils (see Utils): from Android 7 on, a file is shared through
 * the FileProvider that the manifest registers as "{package}.utilcode.provider".
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static Uri file2Uri(File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Application app = Utils.getApp();
            return FileProvider.getUriForFile(app, app.getPackageName() + ".utilcode.provider", file);
        }
        return Uri.fromFile(file);
    }
}
