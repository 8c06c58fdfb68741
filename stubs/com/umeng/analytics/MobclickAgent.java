package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics, not served by any registry): the
 * page statistics the app reports are not recorded or sent anywhere.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
