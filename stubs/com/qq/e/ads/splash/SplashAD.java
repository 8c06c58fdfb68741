package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK (com.qq.e, not served by any registry): a splash request is
 * answered, on the main thread, with one plain ad made from it, a view showing its position id,
 * put into the container; a request for no position gets the no-fill error.
 */
public class SplashAD {

    public static final int ERROR_NO_AD = 5004;

    /**
     * The skip view and fetch delay are ignored, and there is no countdown, so onADTick and
     * onADDismissed never come; the real SDK counts down and then dismisses the ad.
     */
    public SplashAD(final Activity activity, final ViewGroup container, View skipContainer, String appId,
                    final String posId, final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no fill"));
                    return;
                }
                TextView adView = new TextView(activity);
                adView.setText("广告 " + posId);
                adView.setGravity(Gravity.CENTER);
                adView.setTextColor(Color.BLACK);
                adView.setBackgroundColor(Color.WHITE);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
            }
        });
    }
}
