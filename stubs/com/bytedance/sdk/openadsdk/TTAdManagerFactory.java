package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle / toutiao ad SDK (com.bytedance.sdk.openadsdk, not served by any
 * registry).
 */
public class TTAdManagerFactory {

    private static TTAdManager sManager;

    /**
     * The context is ignored here, unlike the SDK's factory.
     */
    public static synchronized TTAdManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new TTAdManager();
        }
        return sManager;
    }
}
