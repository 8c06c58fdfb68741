package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent GDT ad SDK (com.qq.e, not served by any registry): a native request is
 * answered, on the main thread, with one plain ad made from it; a request for no position or no
 * ad gets the no-fill error.
 */
public class NativeAD {

    public static final int ERROR_NO_AD = 5004;

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * One ad comes back whatever count is asked, and nothing is fetched; the real SDK loads up to
     * that many ads.
     */
    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId) || count <= 0) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no fill"));
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
                ads.add(new NativeADDataRef(posId));
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
