/*
 * Shows one native ad as a clickable row with a title, a description and an image, records its
 * impression, and forwards clicks to the ad and to the app's ad log. loadAd first tries to reuse
 * the ad held by the AdBannerView registered in AdBannerView.cache for a preloaded ad of the same
 * style. Otherwise it asks the NativeAdManager registered for the slot id to request one and binds
 * the result later through setNativeAd. Padding, divider and image size are fixed at construction
 * because init applies them only once.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.baidu.mobad.feeds.NativeResponse;

/**
 * 百度信息流广告控件：左文右图
 */
public class NativeFeedStyleOneView extends LinearLayout implements View.OnClickListener {

    /**
     * Image size passed to ScreenUtils.setViewSize in init. The five-argument constructor assigns
     * its values before init runs; the other constructors keep these defaults.
     */
    private int width = 226;
    private int height = 150;
    private NativeResponse ad;

    private CustomImageView logoView;
    private TextView nameView;
    private TextView descView;
    private boolean noPadding;
    private boolean hideDivider;

    public NativeFeedStyleOneView(Context context) {
        super(context);
        init(context);
    }

    public NativeFeedStyleOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @param noPadding   是否不要内边距
     * @param hideDivider 是否隐藏分隔线
     */
    public NativeFeedStyleOneView(Context context, boolean noPadding, boolean hideDivider, int width, int height) {
        super(context);
        // These fields must be set before init, because init reads width, height, noPadding and
        // hideDivider right after inflating.
        this.width = width;
        this.height = height;
        this.noPadding = noPadding;
        this.hideDivider = hideDivider;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.ad_feed_style_one, this);
        if (noPadding) {
            findViewById(R.id.ad_content).setPadding(0, 0, 0, 0);
        }
        if (hideDivider) {
            findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
        }
        nameView = (TextView) findViewById(R.id.ad_name);
        logoView = (CustomImageView) findViewById(R.id.img_logo);
        descView = (TextView) findViewById(R.id.ad_desc);
        ScreenUtils.setViewSize(logoView, width, height);
        setOnClickListener(this);
    }

    public NativeResponse getAd() {
        return ad;
    }

    public void setNativeAd(NativeResponse ad) {
        if (ad == null) {
            return;
        }
        // The image falls back in order: main image first, then icon. With neither, the image view
        // is hidden so the text takes the whole row.
        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            ImageLoader.getInstance().display(logoView, ad.getImageUrl());
            logoView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(ad.getIconUrl())) {
            ImageLoader.getInstance().display(logoView, ad.getIconUrl());
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        // The global AdBannerView flag swaps title and description only when a description exists.
        // An ad with an empty description still shows its title as the name.
        if (AdBannerView.useDescriptionAsTitle && !TextUtils.isEmpty(ad.getDesc())) {
            nameView.setText(ad.getDesc());
            descView.setText(ad.getTitle());
        } else {
            nameView.setText(ad.getTitle());
            descView.setText(ad.getDesc());
        }
        // An impression is recorded on every bind, so binding the same ad again records another
        // one.
        ad.recordImpression(this);
        setTag("suces");
        this.ad = ad;
    }

    /**
     * 先用同样式的预加载广告，没有时直接请求该广告位
     */
    public NativeResponse loadAd(String adId, String style) {
        // Returns the ad bound at once. It returns null when the fallback request was used, even
        // though that request may bind an ad later.
        NativeResponse response = null;
        String prepareAdId = "";
        if (AdUtils.cachedAds != null) {
            // When several preloaded ads match, the last match in AdUtils.cachedAds wins, because
            // the loop keeps overwriting prepareAdId.
            for (NativeAd localAd : AdUtils.cachedAds) {
                if (localAd != null && TextUtils.equals(style, localAd.getStyle())
                        && AdUtils.ARTICLE_TYPE_AD.equals(localAd.getAdType())) {
                    prepareAdId = localAd.getAdId();
                }
            }
        }
        if (!TextUtils.isEmpty(prepareAdId)) {
            // The preloaded ad is read from its banner without being removed, so the same response
            // can be shown in both places.
            AdBannerView banner = AdBannerView.cache.get(prepareAdId);
            if (banner != null) {
                response = banner.getAd();
                if (response != null) {
                    setNativeAd(response);
                }
            }
        }
        if (response == null) {
            NativeAdManager manager = NativeAdManager.instances.get(adId);
            if (manager != null) {
                // The callback gets null on failure. setNativeAd ignores null, so whatever this
                // view showed before stays.
                manager.loadAd(getContext(), adId, new NativeAdManager.AdLoadCallback() {
                    @Override
                    public void onAdReady(NativeResponse response, boolean loaded) {
                        setNativeAd(response);
                    }
                });
            }
        }
        return response;
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.handleClick(v);
        }
        // The log id comes from a tag that the host places under R.id.tag_first. Without it, only
        // the ad's own click handling runs.
        Object tag = getTag(R.id.tag_first);
        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
            AdUtils.sendAdLog(tag.toString(), "", "");
        }
    }
}
