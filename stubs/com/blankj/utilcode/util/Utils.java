package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Stand-in for AndroidUtilCode (com.blankj:utilcode; its served 1.30.7 is built on AndroidX and
 * cannot load beside the support library): the application that the other stand-ins use.
 */
public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    /** The running application, taken from the framework's current activity thread. */
    public static Application getApp() {
        if (sApp == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                sApp = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return sApp;
    }
}
