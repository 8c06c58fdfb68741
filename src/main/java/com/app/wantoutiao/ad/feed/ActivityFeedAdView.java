/*
 * Shows one NativeADDataRef ad in the large-image layout, hidden until an ad arrives. setNativeAd
 * looks up or creates the AdFeedView preloader for the configured slot and asks it for an ad.
 * showAd fills the view when the ad is handed over, at once from the cache or later when a load
 * returns.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 页面中（任务页、详情页）显示的广点通广告：大图样式，广告到达前不显示
 */
public class ActivityFeedAdView extends LinearLayout implements View.OnClickListener {

    private NativeADDataRef ad;
    private CustomImageView imageView;
    private TextView nameView;
    private TextView descView;

    public ActivityFeedAdView(Context context) {
        super(context);
        inflate(context, R.layout.ad_feed_style_two, this);
        nameView = (TextView) findViewById(R.id.ad_name);
        imageView = (CustomImageView) findViewById(R.id.img_logo);
        descView = (TextView) findViewById(R.id.ad_desc);
        setVisibility(View.GONE);
        setOnClickListener(this);
    }

    /**
     * 按广告配置取预加载的广告，没有时请求
     */
    public void setNativeAd(NativeAd nativeAd) {
        // Without a slot id there is nothing to look up, so the view stays hidden.
        if (nativeAd == null || TextUtils.isEmpty(nativeAd.getAdId())) {
            return;
        }
        AdFeedView feed = AdFeedView.cache.get(nativeAd.getAdId());
        if (feed == null) {
            // The new preloader registers itself in AdFeedView.cache and starts its first load.
            feed = new AdFeedView(getContext(), nativeAd.getAdId());
        }
        feed.loadAd(new AdFeedView.AdLoadCallback() {
            @Override
            public void onAdReady(NativeADDataRef ad) {
                showAd(ad);
            }
        });
    }

    private void showAd(NativeADDataRef ad) {
        if (ad == null) {
            return;
        }
        // Image first, icon as fallback, and no image view when neither is set.
        String image = !TextUtils.isEmpty(ad.getImgUrl()) ? ad.getImgUrl() : ad.getIconUrl();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.getInstance().display(imageView, image);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        nameView.setText(ad.getTitle());
        descView.setText(ad.getDesc());
        // Exposure is reported before the view becomes visible.
        ad.onExposured(this);
        setTag("suces");
        this.ad = ad;
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.onClicked(v);
        }
        // Logging needs a non-empty tag set by the caller under R.id.tag_first.
        Object tag = getTag(R.id.tag_first);
        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
            AdUtils.sendAdLog(tag.toString(), "", "");
        }
    }
}
