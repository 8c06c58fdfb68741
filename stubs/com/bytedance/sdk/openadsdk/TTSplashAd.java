package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): a plain splash ad, a view
 * showing its title. It reports itself shown once its view is attached and a listener is set, and
 * reports clicks.
 */
public class TTSplashAd {

    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final TextView splashView;
    private AdInteractionListener interactionListener;

    /**
     * The view has no skip button, countdown or landing page, so onAdSkip and onAdTimeOver are
     * never called; the real splash view shows a skip button and a countdown and reports both.
     */
    TTSplashAd(Context context, String title) {
        splashView = new TextView(context);
        splashView.setText(title);
        splashView.setGravity(Gravity.CENTER);
        splashView.setTextColor(Color.BLACK);
        splashView.setBackgroundColor(Color.WHITE);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(v, INTERACTION_TYPE_LANDING_PAGE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    /** The app runs its own countdown; the stand-in has none to turn off. */
    public void setNotAllowSdkCountdown() {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
        if (ViewCompat.isAttachedToWindow(splashView)) {
            splashView.post(new Runnable() {
                @Override
                public void run() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(splashView, INTERACTION_TYPE_LANDING_PAGE);
                    }
                }
            });
        }
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
