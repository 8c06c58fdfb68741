/*
 * Feed card view that renders one TTFeedAd in two arrangements within a single inflated layout: a
 * row of three images when the ad has at least three, otherwise one image beside a title and
 * description. setNativeAd fills the views and registers them with the SDK. loadAd first looks for
 * a ready ad under a style-matched id; otherwise it asks a TouTiaoAdLoader to load one and fill
 * the view in its callback. The view passes itself to the ad as both interaction and download
 * listener, so clicks and download events come back to the callbacks at the bottom.
 */
package com.app.wantoutiao.ad.feed2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoFeedStyleOneView extends LinearLayout implements TTAppDownloadListener, TTFeedAd.AdInteractionListener {
    private LinearLayout rootView;
    private TextView titleView;
    private CustomImageView logoView;
    private TextView descView;

    /**
     * markView and downloadView serve the single-image arrangement, and the fields ending in 1
     * serve the three-image row, as setNativeAd toggles them.
     */
    private View markView;
    private TextView downloadView;

    private View imageLayout;
    private CustomImageView adImage0;
    private CustomImageView adImage1;
    private CustomImageView adImage2;

    private View markView1;
    private TextView downloadView1;

    private TTFeedAd nativeAd;

    /**
     * Pixel size given to the logo and the three image views in inflateLayout; changing it after
     * construction does not resize views that are already sized.
     */
    public int itemWidth = 324;
    public int itemHeight = 232;

    private boolean compact;
    private boolean hideDivider;

    public TouTiaoFeedStyleOneView(Context context) {
        super(context);
        init(context);
    }

    public TouTiaoFeedStyleOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouTiaoFeedStyleOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fields are assigned before init because inflateLayout reads hideDivider, itemWidth and
     * itemHeight; the other constructors inflate with the defaults.
     */
    public TouTiaoFeedStyleOneView(Context context, boolean isPicture, boolean hideDivider, int width, int height) {
        super(context);
        this.itemWidth = width;
        this.itemHeight = height;
        this.compact = isPicture;
        this.hideDivider = hideDivider;
        init(context);
    }

    private void init(Context context){
        inflateLayout(context);
    }

    private void inflateLayout(Context context){

        // Inflating with this as the parent attaches the layout's children to this view, so
        // rootView is the view itself.
        inflate(context, R.layout.ad_toutiao_nativelistitem1, this);
        rootView = this;

        // INVISIBLE rather than GONE keeps the divider's space in the layout.
        if (hideDivider) rootView.findViewById(R.id.item_divider).setVisibility(INVISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.ad_name);
        logoView = (CustomImageView) rootView.findViewById(R.id.img_logo);
        descView = (TextView) rootView.findViewById(R.id.ad_desc);

        imageLayout = rootView.findViewById(R.id.ad_image_layout);
        adImage0 = (CustomImageView) rootView.findViewById(R.id.ad_image_0);
        adImage1 = (CustomImageView) rootView.findViewById(R.id.ad_image_1);
        adImage2 = (CustomImageView) rootView.findViewById(R.id.ad_image_2);

        markView = rootView.findViewById(R.id.ad_mark);
        markView1 = rootView.findViewById(R.id.ad_mark1);
        downloadView = (TextView) rootView.findViewById(R.id.ad_down);
        downloadView1 = (TextView) rootView.findViewById(R.id.ad_down1);

        ScreenUtils.setViewSize(logoView, itemWidth, itemHeight);
        ScreenUtils.setViewSize(adImage0, itemWidth, itemHeight);
        ScreenUtils.setViewSize(adImage1, itemWidth, itemHeight);
        ScreenUtils.setViewSize(adImage2, itemWidth, itemHeight);
    }

    public TTFeedAd getAd() {
        return nativeAd;
    }

    public View getView() {
        return rootView;
    }

    /**
     * A null ad is ignored and the view keeps its previous ad. Every visibility is set in both
     * branches because the same view can be filled again with an ad of the other arrangement.
     */
    public void setNativeAd(TTFeedAd ad) {
        if (ad == null) {
            return;
        }
        List<View> clickViewList = new ArrayList<View>();

        // With TouTiaoAdLoader.useDescriptionAsTitle on and a non-empty description, the
        // description becomes the title; otherwise the ad's title is used.
        if (TouTiaoAdLoader.useDescriptionAsTitle && !TextUtils.isEmpty(ad.getDescription())) {
            titleView.setText(ad.getDescription());
        }
        else {
            titleView.setText(ad.getTitle());
        }
        // Three or more images select the three-image row; indexes 0 to 2 are read below, and this
        // size check guards them.
        if (ad.getImageList() != null && ad.getImageList().size() >= 3) {

            if (logoView.getVisibility() == View.VISIBLE) { logoView.setVisibility(GONE); }
            if (descView.getVisibility() == View.VISIBLE) { descView.setVisibility(GONE); }
            if (markView.getVisibility() == View.VISIBLE) { markView.setVisibility(GONE); }

            if (imageLayout.getVisibility() == View.GONE) { imageLayout.setVisibility(VISIBLE); }
            if (markView1.getVisibility() == View.GONE) { markView1.setVisibility(VISIBLE); }
            if (downloadView.getVisibility() == View.VISIBLE) { downloadView.setVisibility(GONE); }

            // A null image entry is skipped, leaving whatever that image view showed before.
            if (ad.getImageList().get(0) != null) {
                ImageLoader.getInstance().display(adImage0, ad.getImageList().get(0).getImageUrl());
            }

            if (ad.getImageList().get(1) != null) {
                ImageLoader.getInstance().display(adImage1, ad.getImageList().get(1).getImageUrl());
            }

            if (ad.getImageList().get(2) != null) {
                ImageLoader.getInstance().display(adImage2, ad.getImageList().get(2).getImageUrl());
            }
            String text = getActionText(ad);
            if (TextUtils.isEmpty(text)) {
                if (downloadView1.getVisibility() != View.GONE) { downloadView1.setVisibility(GONE); }
            } else {
                if (downloadView1.getVisibility() != View.VISIBLE) { downloadView1.setVisibility(VISIBLE); }
                downloadView1.setText(text);

                clickViewList.add(downloadView1);

                // The cast requires this view's context to be an Activity whenever the ad has
                // action text.
                ad.setActivityForDownloadApp((Activity)getContext());
                ad.setDownloadListener(this);
            }
        }
        else  {
            if (logoView.getVisibility() == View.GONE) { logoView.setVisibility(VISIBLE); }
            if (descView.getVisibility() == View.GONE) { descView.setVisibility(VISIBLE); }
            if (markView.getVisibility() == View.GONE) { markView.setVisibility(VISIBLE); }

            if (imageLayout.getVisibility() == View.VISIBLE) { imageLayout.setVisibility(GONE); }
            if (markView1.getVisibility() == View.VISIBLE) { markView1.setVisibility(GONE); }
            if (downloadView1.getVisibility() == View.VISIBLE) { downloadView1.setVisibility(GONE); }

            // Only a non-empty first image URL shows the logo; this overrides the visibility set
            // just above.
            if (ad.getImageList() != null && ad.getImageList().size() > 0
                    && ad.getImageList().get(0) != null && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.getInstance().display(logoView, ad.getImageList().get(0).getImageUrl());
                logoView.setVisibility(VISIBLE);
            } else {
                logoView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(ad.getDescription())) {
                descView.setVisibility(VISIBLE);
                descView.setMaxLines(1);
                // This reads AdBannerView's flag, not TouTiaoAdLoader's: when it is on, the
                // description line shows the title instead. For title A and description B with
                // both flags on, the title line reads B and this line reads A.
                if (AdBannerView.useDescriptionAsTitle && !TextUtils.isEmpty(ad.getDescription())) {
                    descView.setText(ad.getTitle());
                }
                else {
                    descView.setText(ad.getDescription());
                }
            } else {
                descView.setVisibility(GONE);
            }

            String text = getActionText(ad);
            if (TextUtils.isEmpty(text)) {
                if (downloadView.getVisibility() != View.GONE) { downloadView.setVisibility(GONE); }
            } else {
                if (downloadView.getVisibility() != View.VISIBLE) { downloadView.setVisibility(VISIBLE); }
                downloadView.setText(text);

                clickViewList.add(downloadView);

                ad.setActivityForDownloadApp((Activity)getContext());
                ad.setDownloadListener(this);
            }
        }
        // The root goes in the second argument and the action button, if shown, in the third;
        // TouTiaoFeedStyleTwoView passes its lists in the same order.
        List<View> creativeList = new ArrayList<View>();
        creativeList.add(rootView);

        ad.registerViewForInteraction(rootView, creativeList, clickViewList, this);

        // Only the plain tag is reset here; onAdClicked reads the separate keyed tag
        // R.id.tag_first.
        setTag("");
        nativeAd = ad;

        if (getVisibility() == View.GONE) setVisibility(VISIBLE);
    }

    /**
     * Picks the button text from the ad's interaction type: types 2 and 3 share one text, 4 and 5
     * each have their own, and any other value takes the default.
     */
    private String getActionText(TTFeedAd ad) {
        String text = "";
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                text = "";
                break;
            case 4:
                text = "";
                break;
            case 5:
                text = "";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Returns the ad shown synchronously, or null when none was ready; in that case a load may
     * have been started and the view is filled later from the callback.
     */
    public TTFeedAd loadAd(String adId, String style){
        String aid = "";
        if (AdUtils.cachedAds != null && AdUtils.cachedAds.size() > 0) {
            // The loop does not stop at a match, so the last entry whose style and ad type match
            // supplies the id: with matches a1 then a2, aid is a2.
            for (NativeAd itemAd : AdUtils.cachedAds) {
                if (itemAd != null) {
                    if (TextUtils.equals(style, itemAd.getStyle()) &&
                            "".equals(itemAd.getAdType())) {
                        aid = itemAd.getAdId();
                    }
                }
            }
        }
        TTFeedAd nativeAd = null;
        if (!TextUtils.isEmpty(aid)) {

            // A loader for the matched id supplies an already available ad, which is shown at once
            // and returned.
            TouTiaoAdLoader cache = TouTiaoAdLoader.cache.get(aid);
            if (cache != null) {
                nativeAd = cache.getAd();
                if (nativeAd != null) {
                    setNativeAd(nativeAd);
                }
            }
        }
        // Falls back to the loader registered under adId; with no such loader nothing is loaded
        // and null is returned.
        if (nativeAd == null) {
            TouTiaoAdLoader cache = TouTiaoAdLoader.cache.get(adId);
            if (cache != null) {
                cache.loadFeedAd(getContext(), adId, new TouTiaoAdLoader.FeedAdLoadCallback() {
                    @Override
                    public void onResult(TTFeedAd feedAd, boolean newloaded) {
                        // Only a non-null ad flagged as newly loaded is applied; other results
                        // leave the view unchanged.
                        if (feedAd != null && newloaded) {
                            TouTiaoFeedStyleOneView.this.setNativeAd(feedAd);
                        }
                    }
                });
                nativeAd = null;
            } else {
                nativeAd = null;
            }
        }
        return nativeAd;
    }

    @Override
    public void onAdClicked(View view, TTFeedAd ad) {
        // The keyed tag must be set before any click, because toString is called on it; an empty
        // value skips the log.
        String serialId = getTag(R.id.tag_first).toString();
        if(!TextUtils.isEmpty(serialId)){
            AdUtils.sendAdLog(serialId, "", "");
        }
    }

    @Override
    public void onAdCreativeClick(View view, TTFeedAd ad) {

    }

    @Override
    public void onAdShow(TTFeedAd ad) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Shows a toast only when the reported total size is 0.
        if (totalBytes == 0) ToastUtil.show("");
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }
}
