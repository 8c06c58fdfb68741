package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): the SDK's settings, and the
 * loader of its ads.
 */
public class TTAdManager {

    private String appId;
    private String name;
    private int titleBarTheme;
    private boolean allowShowNotify;
    private boolean allowLandingPageShowWhenScreenLock;
    private TTGlobalAppDownloadListener globalAppDownloadListener;
    private int[] directDownloadNetworkTypes;

    TTAdManager() {
    }

    /**
     * The id is only stored and no request here depends on it, while the real SDK uses it to
     * identify the app to its servers.
     */
    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        this.titleBarTheme = theme;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        this.allowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        this.allowLandingPageShowWhenScreenLock = allow;
        return this;
    }

    public TTAdManager setGlobalAppDownloadListener(TTGlobalAppDownloadListener listener) {
        this.globalAppDownloadListener = listener;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        this.directDownloadNetworkTypes = types;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
