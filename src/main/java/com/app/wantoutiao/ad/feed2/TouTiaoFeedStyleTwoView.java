/*
 * Feed card view for one TTFeedAd with a single image, a title, a description and an optional
 * action button; the compact flag picks a layout variant without padding. setNativeAd fills and
 * registers the views. loadAd works like the one in TouTiaoFeedStyleOneView, except that its load
 * callback applies any result it receives. The view passes itself to the ad as interaction and
 * download listener.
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
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoFeedStyleTwoView extends LinearLayout implements TTAppDownloadListener, TTFeedAd.AdInteractionListener {
    private LinearLayout rootView;
    private TextView titleView;
    private CustomImageView logoView;
    private TextView descView;
    private TextView downloadView;
    private TTFeedAd nativeAd;

    /**
     * Size used to fix the logo's dimensions in inflateLayout; only the five-argument constructor
     * changes it, before inflation.
     */
    private int itemWidth = 550;
    private int itemHeight = 275;

    private boolean compact;
    private boolean hideDivider;

    public TouTiaoFeedStyleTwoView(Context context) {
        super(context);
        init(context);
    }

    public TouTiaoFeedStyleTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouTiaoFeedStyleTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fields are set before init because inflateLayout reads compact, hideDivider and the item
     * size.
     */
    public TouTiaoFeedStyleTwoView(Context context, boolean isPicture, boolean hideDivider, int width, int height) {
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

        // compact chooses the layout without padding; both layouts must contain the ids looked up
        // below.
        if (compact) {
            inflate(context, R.layout.ad_toutiao_nativelistitem2_nopadding, this);
        } else {
            inflate(context, R.layout.ad_toutiao_nativelistitem2, this);
        }

        rootView = this;
        if (hideDivider) rootView.findViewById(R.id.item_divider).setVisibility(INVISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.ad_name);
        logoView = (CustomImageView) rootView.findViewById(R.id.img_logo);
        descView = (TextView) rootView.findViewById(R.id.ad_desc);
        downloadView = (TextView) rootView.findViewById(R.id.ad_down);

        ScreenUtils.setFixedSize(logoView, itemWidth, itemHeight);
    }

    public TTFeedAd getAd() {
        return nativeAd;
    }

    public View getView() {
        return rootView;
    }

    /**
     * A null ad is ignored, which also drops null results coming from the loadAd callback.
     */
    public void setNativeAd(TTFeedAd ad) {
        if (ad == null) {
            return;
        }

        // The first image is used if its URL is non-empty, otherwise the icon if its URL is
        // non-empty; if neither has one, the logo is hidden.
        if (ad.getImageList() != null && ad.getImageList().size() > 0 && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
            ImageLoader.getInstance().display(logoView,ad.getImageList().get(0).getImageUrl());
            logoView.setVisibility(VISIBLE);
        } else if (ad.getIcon() != null && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
            ImageLoader.getInstance().display(logoView, ad.getIcon().getImageUrl());
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }

        // When TouTiaoAdLoader.useDescriptionAsTitle is on and the description is non-empty, the
        // two texts swap: title A and description B show B on the title line and A below it.
        if (TouTiaoAdLoader.useDescriptionAsTitle && !TextUtils.isEmpty(ad.getDescription())) {
            titleView.setText(ad.getDescription());
            descView.setText(ad.getTitle());
        }
        else {
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDescription());
        }


        String text = getActionText(ad);
        // With no action text the button is hidden, and no download activity or listener is set on
        // the ad.
        if (TextUtils.isEmpty(text)) {
            downloadView.setVisibility(GONE);
        } else {
            if (downloadView.getVisibility() != View.VISIBLE) { downloadView.setVisibility(VISIBLE); }
            downloadView.setText(text);

            // The cast requires this view's context to be an Activity whenever there is action
            // text.
            ad.setActivityForDownloadApp((Activity)getContext());
            ad.setDownloadListener(this);
        }

        // The root is registered in the second argument and the button in the third, even while
        // the button is hidden.
        List<View> clickList = new ArrayList<View>();
        clickList.add(rootView);
        List<View> creativeList = new ArrayList<View>();
        creativeList.add(downloadView);

        ad.registerViewForInteraction(rootView, clickList, creativeList, this);

        setTag("");
        nativeAd = ad;
        // Shown unconditionally, so a view that was hidden before is revealed once an ad is bound.
        setVisibility(VISIBLE);
    }

    /**
     * Picks the button text from the interaction type: 2 and 3 share one text, 4 and 5 each have
     * their own, and other values take the default.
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
     * Returns the ad bound synchronously from the style-matched loader, or null when a load is
     * started or nothing is found; the last matching cachedAds entry supplies the id.
     */
    public TTFeedAd loadAd(String adId, String style){
        String aid = "";
        if (AdUtils.cachedAds != null && AdUtils.cachedAds.size() > 0) {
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
            TouTiaoAdLoader cache = TouTiaoAdLoader.cache.get(aid);
            if (cache != null) {
                // A loader with no ad available leaves nativeAd null, so the adId fallback below
                // runs.
                TTFeedAd tad = cache.getAd();
                if (tad != null) {
                    setNativeAd(tad);
                    nativeAd = tad;
                }
            } else {
                nativeAd = null;
            }
        }
        if (nativeAd == null) {
            TouTiaoAdLoader cache = TouTiaoAdLoader.cache.get(adId);
            if (cache != null) {
                cache.loadFeedAd(getContext(), adId, new TouTiaoAdLoader.FeedAdLoadCallback() {
                    @Override
                    public void onResult(TTFeedAd feedAd, boolean newloaded) {
                        // Unlike TouTiaoFeedStyleOneView, this callback does not check the
                        // newloaded flag, so an ad delivered with it false is still bound; a null
                        // ad is dropped by setNativeAd.
                        TouTiaoFeedStyleTwoView.this.setNativeAd(feedAd);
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
        // The keyed tag R.id.tag_first must be set before a click, since toString is called on it;
        // setNativeAd only resets the plain tag.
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
