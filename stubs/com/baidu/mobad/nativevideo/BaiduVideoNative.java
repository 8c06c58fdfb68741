package com.baidu.mobad.nativevideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): a video-slot
 * request is answered, on the main thread, with one plain ad made from it; a request for no ad
 * place gets the no-fill failure.
 */
public class BaiduVideoNative {

    private final String adPlaceId;
    private final BaiduVideoNetworkListener listener;

    public BaiduVideoNative(Context context, String adPlaceId, BaiduVideoNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * The parameters are ignored and nothing is fetched, unlike the real SDK; any non-empty ad
     * place fills with one ad.
     */
    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFail(NativeErrorCode.LOAD_AD_FAILED);
                    return;
                }
                List<BaiduVideoResponse> ads = new ArrayList<BaiduVideoResponse>();
                ads.add(new BaiduVideoResponse(adPlaceId));
                listener.onAdLoad(ads);
            }
        });
    }

    public interface BaiduVideoNetworkListener {

        void onAdLoad(List<BaiduVideoResponse> ads);

        void onAdFail(NativeErrorCode errorCode);
    }
}
