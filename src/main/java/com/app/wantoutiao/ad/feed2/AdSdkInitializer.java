/*
 * Hands out the SDK's TTAdManager from TTAdManagerFactory, applying the app's settings the first
 * time it is requested, as tracked by a static flag; later calls skip configuration and just
 * return the factory's manager.
 */
package com.app.wantoutiao.ad.feed2;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

/** 获取 TTAdManager，首次调用时进行配置 */
public class AdSdkInitializer {
    private static boolean initialized = false;

    public static TTAdManager getAdManager(Context context) {
        TTAdManager mTTAdManager = TTAdManagerFactory.getInstance(context);
        if (!initialized) {
            synchronized (AdSdkInitializer.class) {
                // Rechecked under the lock so that a thread which waited while another thread
                // configured the manager does not configure it again.
                if (!initialized) {
                    configureAdManager(mTTAdManager, context);
                    initialized = true;
                }
            }
        }
        return mTTAdManager;
    }

    private static void configureAdManager(TTAdManager ttAdManager, Context context) {
        ttAdManager.setAppId("");
        ttAdManager.setName("");
        ttAdManager.setTitleBarTheme(1);
        ttAdManager.setAllowShowNotifiFromSDK(true);
        ttAdManager.setAllowLandingPageShowWhenScreenLock(true);
        // Download events of all ads go to this one listener, which is built from the given
        // context.
        ttAdManager.setGlobalAppDownloadListener(new AppDownloadProgressListener(context));
        ttAdManager.setDirectDownloadNetworkType(4);//允许直接下载的网络状态集合
    }
}
