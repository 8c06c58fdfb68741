package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): a request is answered, on the
 * main thread, with one plain ad made from it (its slot id in the title); a request that asks for
 * no slot or no ad gets the no-fill error.
 */
public class TTAdNative {

    public static final int ERROR_NO_AD = 20001;
    public static final String ERROR_NO_AD_MESSAGE = "没有广告";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * One ad comes back whatever count is asked, and nothing is fetched; the real SDK loads up to
     * that many ads from its servers.
     */
    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId()) || adSlot.getAdCount() <= 0) {
                    listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<TTFeedAd>();
                ads.add(new TTFeedAd(adTitle(adSlot)));
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /**
     * The timeout is ignored, and onTimeout is never called here.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
                    listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, adTitle(adSlot)));
            }
        });
    }

    private static String adTitle(AdSlot adSlot) {
        return "广告 " + adSlot.getCodeId();
    }

    public interface FeedAdListener {

        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
