/*
 * Shows one Baidu native feed ad as a list row with an image, a name line and a description line.
 * The constructors inflate a layout chosen by noPadding and may hide the divider. setNativeAd
 * fills the views, records an impression and tags the view "suces". loadAd first tries the manager
 * of a cached type "9" entry matching the style, and otherwise asks the manager registered under
 * adId to load an ad asynchronously, filling the view in its callback.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.baidu.mobad.feeds.NativeResponse;

/**
 * 新闻流广告控件
 */
public class FeedAdView extends LinearLayout implements View.OnClickListener {

    /**
     * Default size, replaced only by the five-argument constructor.
     */
    private int width = 600;
    private int height = 300;
    private View rootView;
    private NativeResponse ad;

    private CustomImageView logoView;
    private TextView nameView;
    private TextView descView;
    /**
     * Both flags must be set before init runs, because initViews reads them while inflating; the
     * other constructors leave them false.
     */
    private boolean noPadding;
    private boolean hideDivider;

    public FeedAdView(Context context) {
        super(context);
        init(context);
    }

    public FeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     *
     * @param noPadding 是否不要内边距
     * @param hideDivider 是否隐藏分隔线
     */
    public FeedAdView(Context context, boolean noPadding, boolean hideDivider, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.noPadding = noPadding;
        this.hideDivider = hideDivider;
        // Runs after the fields are assigned, so the chosen layout and divider setting take
        // effect.
        init(context);
    }

    private void init(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        if (noPadding) {
            inflate(context, R.layout.ad_baidu_nativelistitem2_nopadding, this);
        } else {
            inflate(context, R.layout.ad_baidu_nativelistitem2, this);
        }
        // The layout is inflated as children of this LinearLayout, so the view itself serves as
        // the root for getView and recordImpression.
        rootView = this;

        if (hideDivider) {
            // INVISIBLE keeps the divider's space in the layout, unlike GONE.
            rootView.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
        }

        nameView = (TextView) rootView.findViewById(R.id.ad_name);
        logoView = (CustomImageView) rootView.findViewById(R.id.img_logo);
        descView = (TextView) rootView.findViewById(R.id.ad_desc);

        setOnClickListener(this);

    }

    public NativeResponse getAd() {
        return ad;
    }

    public View getView() {
        return rootView;
    }

    public void setNativeAd(NativeResponse ad) {
        if (ad != null) {

            // The large image URL wins over the icon URL; with neither the logo is removed with
            // GONE.
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                ImageLoader.getInstance().displayImage(logoView, ad.getImageUrl());
                logoView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(ad.getIconUrl())) {
                ImageLoader.getInstance().displayImage(logoView, ad.getIconUrl());
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }

            // When NativeAdManager.hasAdLoaded is true and a description exists, the description
            // becomes the top line and the title goes below; otherwise the title is on top.
            if (NativeAdManager.hasAdLoaded && !TextUtils.isEmpty(ad.getDesc())) {
                nameView.setText(ad.getDesc());
                descView.setText(ad.getTitle());
            } else {
                nameView.setText(ad.getTitle());
                descView.setText(ad.getDesc());
            }

            // A null ad skips all of this, so the previous content and tag stay.
            ad.recordImpression(rootView);
            setTag("suces");
            this.ad = ad;
        }
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.handleClick(v);
        }
        // The serial id comes from the tag_first tag, and a log is sent only when it is non-empty.
        String serialId = getTag(R.id.tag_first).toString();
        if (!TextUtils.isEmpty(serialId)) {
            AdUtils.sendAdLog(serialId, "", "");
        }
    }

    public NativeResponse loadAd(String adId, String style) {
        NativeResponse ad = null;
        String prepareAdId = "";
        // Every cached entry is scanned, so when several match the style with type "9" the last
        // one's id wins; e.g. ids "x" then "y" for style "a" give "y".
        if (AdUtils.cachedAds != null && AdUtils.cachedAds.size() > 0) {
            for (NativeAd localAd : AdUtils.cachedAds) {
                if (localAd != null && TextUtils.equals(style, localAd.getStyle())) {
                    if ("9".equals(localAd.getAdType())) {
                        prepareAdId = localAd.getAdId();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(prepareAdId)) {
            NativeAdManager manager = NativeAdManager.instances.get(prepareAdId);
            if (manager != null) {
                ad = manager.takeAd();
                if (ad != null) {
                    setNativeAd(ad);
                }
            }
        }
        // Also reached when the cached manager's takeAd returns null; in that case the ad arrives
        // later through the callback, and setNativeAd ignores a null response.
        if (ad == null) {
            NativeAdManager pre = NativeAdManager.instances.get(adId);
            if (pre != null) {
                pre.loadAd(getContext(), adId, new NativeAdManager.AdLoadCallback() {
                    @Override
                    public void onAdReady(NativeResponse response, boolean loaded) {
                        setNativeAd(response);
                    }
                });
            }
        }
        // Non-null only when the cached path produced an ad right away; the asynchronous path
        // always returns null here.
        return ad;
    }

}
