package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the UMeng share SDK (com.umeng.socialize, not served by any registry): an image to
 * share, given by its URL.
 */
public class UMImage {

    private final String imageUrl;

    /**
     * Takes only a URL in this stub; UMeng's UMImage also takes files, bitmaps and resource ids.
     */
    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String toUrl() {
        return imageUrl;
    }
}
