package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobads, not served by any registry): a splash request
 * is answered, on the main thread, with one plain ad made from it, a view showing its ad place id,
 * put into the container; a request for no ad place gets the no-fill failure.
 */
public class SplashAd {

    /**
     * A non-empty ad place always presents, and onAdDismissed is never called here, unlike the
     * real splash, which ends with it.
     */
    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    final String adPlaceId, final boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no fill");
                    return;
                }
                TextView adView = new TextView(context);
                adView.setText("广告 " + adPlaceId);
                adView.setGravity(Gravity.CENTER);
                adView.setTextColor(Color.BLACK);
                adView.setBackgroundColor(Color.WHITE);
                if (canClick) {
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClick();
                        }
                    });
                }
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }
        });
    }
}
