/*
 * Binds an app-served NativeAd to a title and its first thumbnail, and always hides the
 * description view. On click it opens the ad's jump URL in WebActivity and sends an ad log for its
 * serial id. Subclasses pick the layout through the protected constructor. That layout must
 * contain ad_name, img_logo and ad_desc, because init looks up all three.
 */
package com.app.wantoutiao.ad.self;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

/**
 * 自营广告（类型 5）控件：标题与图片，点击打开广告链接
 */
public class FiveTypeAdView extends LinearLayout implements View.OnClickListener {

    private NativeAd ad;
    private CustomImageView logoView;
    private TextView nameView;

    public FiveTypeAdView(Context context) {
        super(context);
        init(context, R.layout.ad_feed_style_one);
    }

    public FiveTypeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, R.layout.ad_feed_style_one);
    }

    public FiveTypeAdView(Context context, int width, int height) {
        super(context);
        init(context, R.layout.ad_feed_style_one);
        // The size is applied after init, since logoView exists only once the layout is inflated.
        ScreenUtils.setViewSize(logoView, width, height);
    }

    protected FiveTypeAdView(Context context, int layoutId) {
        super(context);
        init(context, layoutId);
    }

    private void init(Context context, int layoutId) {
        inflate(context, layoutId, this);
        nameView = (TextView) findViewById(R.id.ad_name);
        logoView = (CustomImageView) findViewById(R.id.img_logo);
        findViewById(R.id.ad_desc).setVisibility(View.GONE);
        setOnClickListener(this);
    }

    public NativeAd getAd() {
        return ad;
    }

    public void setNativeAd(NativeAd ad) {
        if (ad == null) {
            return;
        }
        nameView.setText(ad.getTitle());
        // Only the first thumbnail is used. A null or empty array, or an empty first entry, hides
        // the image.
        if (ad.getThumbList() != null && ad.getThumbList().length > 0 && !TextUtils.isEmpty(ad.getThumbList()[0])) {
            ImageLoader.getInstance().display(logoView, ad.getThumbList()[0]);
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        setTag("suces");
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        if (ad == null) {
            return;
        }
        if (!TextUtils.isEmpty(ad.getJumpUrl())) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", ad.getJumpUrl());
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        }
        // The log is sent on every click of a bound ad, even when there is no URL to open.
        AdUtils.sendAdLog(ad.getSerialId(), "", "");
    }
}
