package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Tencent GDT ad SDK (com.qq.e, not served by any registry): a plain native ad,
 * its position id in the title and no images. Exposures and clicks are only logged.
 */
public class NativeADDataRef {

    private final String posId;

    NativeADDataRef(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "广告 " + posId;
    }

    public String getDesc() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public void onExposured(View view) {
        Log.d("NativeADDataRef", "exposure " + posId);
    }

    /**
     * Nothing opens here; the real SDK's click opens the ad's landing page.
     */
    public void onClicked(View view) {
        Log.d("NativeADDataRef", "click " + posId);
    }
}
