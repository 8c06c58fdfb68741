package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): a plain native ad,
 * its ad place id in the title and no images. Impressions and clicks are only logged.
 */
public class NativeResponse {

    private final String adPlaceId;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getTitle() {
        return "广告 " + adPlaceId;
    }

    public String getDesc() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    /**
     * Only logged; the real SDK reports impressions and opens the ad on handleClick.
     */
    public void recordImpression(View view) {
        Log.d("NativeResponse", "impression " + adPlaceId);
    }

    public void handleClick(View view) {
        Log.d("NativeResponse", "click " + adPlaceId);
    }
}
