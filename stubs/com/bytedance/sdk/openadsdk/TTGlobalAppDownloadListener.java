package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): progress of every app download
 * the SDK runs.
 */
public interface TTGlobalAppDownloadListener {

    void onDownloadActive(TTAppDownloadInfo info);

    void onDownloadPaused(TTAppDownloadInfo info);

    void onDownloadFinished(TTAppDownloadInfo info);

    void onInstalled(String packageName, String appName, long id, int status);

    void onDownloadFailed(TTAppDownloadInfo info);
}
