package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): a native request is
 * answered, on the main thread, with one plain ad made from it; a request for no ad place gets the
 * no-fill failure.
 */
public class BaiduNative {

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * The parameters are ignored and nothing is fetched, unlike the real SDK; any non-empty ad
     * place always fills.
     */
    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                    return;
                }
                List<NativeResponse> ads = new ArrayList<NativeResponse>();
                ads.add(new NativeResponse(adPlaceId));
                listener.onNativeLoad(ads);
            }
        });
    }

    public interface BaiduNativeNetworkListener {

        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
