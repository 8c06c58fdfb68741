package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sogou feed ad SDK (com.sogou.feedads, not served by any registry): a plain ad,
 * its slot id in the title and no images. Impressions and clicks are only logged.
 */
public class AdData {

    private final String slotId;
    private final List<String> imgList = new ArrayList<String>();

    AdData(String slotId) {
        this.slotId = slotId;
    }

    public String getTitle() {
        return "广告 " + slotId;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void onAdImpression(Context context) {
        Log.d("AdData", "impression " + slotId);
    }

    public void onAdClick(Activity activity) {
        Log.d("AdData", "click " + slotId);
    }
}
