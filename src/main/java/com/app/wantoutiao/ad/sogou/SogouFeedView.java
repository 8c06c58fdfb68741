/*
 * Displays one AdData as a title plus its first image and reports the impression when shown. On
 * click it passes the click to the ad when hosted in an Activity, and sends the app's ad log.
 * loadAd gets or creates the NativeAdLoader for the ad id and waits for an ad. keyView records the
 * list item the view was bound for, and an ad that arrives for an older key is dropped.
 */
package com.app.wantoutiao.ad.sogou;

import android.app.Activity;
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
import com.sogou.feedads.api.AdData;

/**
 * 搜狗信息流广告控件：左文右图
 */
public class SogouFeedView extends LinearLayout implements View.OnClickListener {

    private AdData adData;
    private NativeAd nativeAd;
    // 当前绑定的列表条目
    private int keyView;

    private CustomImageView logoView;
    private TextView nameView;

    public SogouFeedView(Context context) {
        super(context);
        init(context);
    }

    public SogouFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.ad_feed_style_one, this);
        nameView = (TextView) findViewById(R.id.ad_name);
        logoView = (CustomImageView) findViewById(R.id.img_logo);
        findViewById(R.id.ad_desc).setVisibility(View.GONE);
        setOnClickListener(this);
    }

    public void showAd(AdData adData, NativeAd nativeAd, int keyView) {
        // Key and NativeAd are stored before the null check, so a later click still logs against
        // this entry even when no ad is shown.
        this.keyView = keyView;
        this.nativeAd = nativeAd;
        if (adData == null) {
            return;
        }
        nameView.setText(adData.getTitle());
        if (adData.getImgList() != null && adData.getImgList().size() > 0
                && !TextUtils.isEmpty(adData.getImgList().get(0))) {
            ImageLoader.getInstance().display(logoView, adData.getImgList().get(0));
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        // The impression is reported on every showAd call that gets a non-null ad.
        adData.onAdImpression(getContext());
        setTag("suces");
        this.adData = adData;
    }

    /**
     * 缓存中没有广告时请求，广告到达时若控件仍绑定同一条目则显示
     */
    public void loadAd(final NativeAd nativeAd, final int keyView) {
        if (nativeAd == null) {
            return;
        }
        this.keyView = keyView;
        this.nativeAd = nativeAd;
        NativeAdLoader loader = NativeAdLoader.cache.get(nativeAd.getAdId());
        if (loader == null) {
            // The new loader registers itself in NativeAdLoader.cache and starts fetching, so
            // later views reuse it.
            loader = new NativeAdLoader(getContext(), nativeAd);
        }
        loader.loadAd(new NativeAdLoader.AdLoadCallback() {
            @Override
            public void onAdReady(AdData ad) {
                // Compares against the field, which any later loadAd or showAd overwrites. If the
                // view was rebound to another key in the meantime, the ad is discarded.
                if (SogouFeedView.this.keyView == keyView) {
                    showAd(ad, nativeAd, keyView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // AdData.onAdClick needs an Activity, so from other contexts only the log is sent.
        if (adData != null && getContext() instanceof Activity) {
            adData.onAdClick((Activity) getContext());
        }
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getSerialId())) {
            AdUtils.sendAdLog(nativeAd.getSerialId(), "", "");
        }
    }
}
