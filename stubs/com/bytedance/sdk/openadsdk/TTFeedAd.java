package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pangle / toutiao ad SDK (see TTAdManagerFactory): a plain feed ad, a landing
 * page ad with a title and no images. Registered views report their clicks, and the ad reports
 * itself shown once registered.
 */
public class TTFeedAd {

    /** Interaction type: opens a landing page. */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final String title;
    private final List<TTImage> imageList = new ArrayList<TTImage>();
    private Activity downloadActivity;
    private TTAppDownloadListener downloadListener;

    TTFeedAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "";
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    /** The plain ad has no icon. */
    public TTImage getIcon() {
        return null;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }

    /** Only a download ad reports download progress; this plain ad never does. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Clicks here only reach the listener and open no landing page, and onAdShow is posted at once
     * whether or not the container is ever on screen; the real SDK opens the ad and reports a show
     * once the view is visible.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, TTFeedAd.this);
                        }
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdCreativeClick(v, TTFeedAd.this);
                        }
                    }
                });
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(TTFeedAd.this);
                }
            });
        }
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }
}
