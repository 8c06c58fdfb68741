package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): the state of one app download.
 */
public class TTAppDownloadInfo {

    /**
     * Both counts always stay zero in this stub.
     */
    private long currBytes;
    private long totalBytes;

    public long getCurrBytes() {
        return currBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
