package com.sogou.feedads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sogou feed ad SDK (com.sogou.feedads, not served by any registry): a request is
 * answered, on the main thread, with one plain ad made from it; a request for no slot or no ad
 * gets the no-fill error.
 */
public class AdClient {

    public static final int ERROR_NO_AD = 1;

    private final String slotId;

    public AdClient(Context context, String slotId) {
        this.slotId = slotId;
    }

    /**
     * One ad comes back whatever count is asked, and nothing is fetched from a server.
     */
    public void fetchAd(final int count, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slotId) || count <= 0) {
                    listener.onAdError(ERROR_NO_AD, "no fill");
                    return;
                }
                List<AdData> ads = new ArrayList<AdData>();
                ads.add(new AdData(slotId));
                listener.onAdLoad(ads);
            }
        });
    }

    public interface AdListener {

        void onAdLoad(List<AdData> ads);

        void onAdError(int code, String message);
    }
}
