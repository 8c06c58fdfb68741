package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobads, not served by any registry).
 */
public interface SplashAdListener {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
