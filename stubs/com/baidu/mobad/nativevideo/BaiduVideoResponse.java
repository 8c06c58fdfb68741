package com.baidu.mobad.nativevideo;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): a plain video-slot
 * ad made for one ad place, an image ad (NORMAL) without an image. Impressions and clicks are only
 * logged.
 */
public class BaiduVideoResponse {

    public enum PrerollMaterialType {
        NORMAL, VIDEO, GIF
    }

    private final String adPlaceId;

    BaiduVideoResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    /**
     * Always NORMAL with an empty image URL, so video and GIF material never occur here.
     */
    public PrerollMaterialType getMaterialType() {
        return PrerollMaterialType.NORMAL;
    }

    public String getImageUrl() {
        return "";
    }

    public void recordImpression(View view) {
        Log.d("BaiduVideoResponse", "impression " + adPlaceId);
    }

    public void handleClick(View view) {
        Log.d("BaiduVideoResponse", "click " + adPlaceId);
    }
}
