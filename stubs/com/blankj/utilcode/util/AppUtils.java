package com.blankj.utilcode.util;

import com.app.wantoutiao.manager.ActivityStack;

/**
 * Stand-in for AndroidUtilCode's AppUtils (see Utils).
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Finishes every activity of the app. */
    public static void exitApp() {
        // Unlike the real call, the process is not ended afterwards.
        ActivityStack.getInstance().finishAll();
    }
}
