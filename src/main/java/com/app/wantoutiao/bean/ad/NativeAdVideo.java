/*
 * Groups the head, pause and tail ad configs for a video with the insert time, all read-only and
 * filled by deserialization.
 */
package com.app.wantoutiao.bean.ad;

import java.io.Serializable;

/**
 * 视频的贴片广告：片头、暂停、片尾
 */
public class NativeAdVideo implements Serializable {

    private NativeAd head;
    private NativeAd pause;
    private NativeAd tail;
    /**
     * Kept as a string exactly as received; callers must parse it themselves.
     */
    private String insertAdTime;

    public NativeAd getHead() {
        return head;
    }

    public NativeAd getPause() {
        return pause;
    }

    public NativeAd getTail() {
        return tail;
    }

    public String getInsertAdTime() {
        return insertAdTime;
    }
}
