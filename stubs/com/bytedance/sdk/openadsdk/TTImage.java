package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): an image of an ad.
 */
public class TTImage {

    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
