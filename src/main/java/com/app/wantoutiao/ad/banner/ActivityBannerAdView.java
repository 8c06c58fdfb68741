/*
 * Shows one NativeResponse ad in the large-image layout, hidden until an ad arrives. setNativeAd
 * fills image and texts, records an impression and makes the view visible; loadAd asks the slot's
 * NativeAdManager directly.
 */
package com.app.wantoutiao.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.ad.feed.NativeAdManager;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.baidu.mobad.feeds.NativeResponse;

/**
 * 页面中（任务页、详情页）显示的百度广告：大图样式，广告到达前不显示
 */
public class ActivityBannerAdView extends LinearLayout implements View.OnClickListener {

    private NativeResponse ad;
    private CustomImageView imageView;
    private TextView nameView;
    private TextView descView;

    public ActivityBannerAdView(Context context) {
        super(context);
        inflate(context, R.layout.ad_feed_style_two, this);
        nameView = (TextView) findViewById(R.id.ad_name);
        imageView = (CustomImageView) findViewById(R.id.img_logo);
        descView = (TextView) findViewById(R.id.ad_desc);
        // GONE keeps an empty slot from taking space until setNativeAd succeeds.
        setVisibility(View.GONE);
        setOnClickListener(this);
    }

    public NativeResponse getAd() {
        return ad;
    }

    public void setNativeAd(NativeResponse ad) {
        if (ad == null) {
            return;
        }
        // The large image wins; the icon is the fallback, and the image view is hidden when
        // neither is set.
        String image = !TextUtils.isEmpty(ad.getImageUrl()) ? ad.getImageUrl() : ad.getIconUrl();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.getInstance().display(imageView, image);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // With the shared flag on and a description present, title and description swap places.
        if (AdBannerView.useDescriptionAsTitle && !TextUtils.isEmpty(ad.getDesc())) {
            nameView.setText(ad.getDesc());
            descView.setText(ad.getTitle());
        } else {
            nameView.setText(ad.getTitle());
            descView.setText(ad.getDesc());
        }
        ad.recordImpression(this);
        // This plain tag is a separate slot from the R.id.tag_first tag read in onClick.
        setTag("suces");
        this.ad = ad;
        setVisibility(View.VISIBLE);
    }

    /**
     * 缓存中没有广告时直接请求该广告位
     */
    public void loadAd(String adId, String style) {
        // An existing manager for the slot is reused, otherwise one is created for this request.
        NativeAdManager manager = NativeAdManager.instances.get(adId);
        if (manager == null) {
            manager = new NativeAdManager(getContext(), adId);
        }
        manager.loadAd(getContext(), adId, new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(NativeResponse response, boolean loaded) {
                // setNativeAd ignores a null response, so the view then stays hidden.
                setNativeAd(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.handleClick(v);
        }
        // The click goes to the ad first; a log is sent only if the caller set a non-empty
        // R.id.tag_first tag.
        Object tag = getTag(R.id.tag_first);
        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
            AdUtils.sendAdLog(tag.toString(), "", "");
        }
    }
}
