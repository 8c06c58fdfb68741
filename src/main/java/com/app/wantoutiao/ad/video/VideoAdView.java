/*
 * Displays one Baidu video preroll ad as an image with a countdown label, and also holds pause and
 * tail ads that can be shown in the same view. renderAd loads image or GIF material, records an
 * impression and starts a one-second countdown. When the label reaches zero the view hides itself
 * and calls the listener's onAdFinish. The image loader reports back through the
 * ControllerListener methods: a final image makes a hidden view visible again, while a failure
 * stops the countdown, hides the view and reports finish. hasAd reads the "suces" tag that
 * renderAd sets or clears.
 */
package com.app.wantoutiao.ad.video;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.NumberUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.baidu.mobad.nativevideo.BaiduVideoResponse;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 自定义百度视频广告控件
 */
public class VideoAdView extends LinearLayout implements View.OnClickListener, ControllerListener {

    /**
     * Default size, replaced only by the four-argument constructor.
     */
    private int width = 600;
    private int height = 300;
    private View rootView;
    private BaiduVideoResponse ad;
    /**
     * The pause and tail ads are only stored by their setters and shown by showPauseAd and
     * showTailAd; clicks are routed to ad only.
     */
    private BaiduVideoResponse pauseAd;
    private BaiduVideoResponse tailAd;

    private CustomImageView imageView;
    private TextView countdownView;
    /**
     * Starting text for the label, written on every render; the running count then lives in the
     * label itself.
     */
    private String countdownText;
    private AdPlaybackListener playbackListener;
    private boolean compact;

    public VideoAdView(Context context) {
        super(context);
        init(context);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 使用代码创建广告控件时,可用该方法
     */
    public VideoAdView(Context context, boolean compact, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.compact = compact;
        init(context);
    }

    private void init(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {


        inflate(context, R.layout.ad_video, this);
        // The layout is inflated into this view, so hiding rootView hides the whole control.
        rootView = this;

        imageView = (CustomImageView) rootView.findViewById(R.id.large_image);
        countdownView = (TextView) rootView.findViewById(R.id.timecount);

        setOnClickListener(this);

    }

    public BaiduVideoResponse getAd() {
        return ad;
    }

    public View getView() {
        return rootView;
    }

    /**
     * The handler belongs to the thread that created the view, so countdown ticks run there.
     */
    Handler handler = new Handler();
    // 每秒递减倒计时,归零后隐藏广告
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The count is read back from the label on each tick. Starting at "3", the label shows
            // 2, 1 and 0 after one, two and three seconds, and the view hides at four seconds.
            Integer count = NumberUtils.parseInteger(countdownView.getText().toString(), 0);
            if (count > 0) {
                count = count - 1;
                countdownView.setText(count.toString());
                handler.postDelayed(countdownTask, 1000);
            } else {
                imageView.setVisibility(GONE);
                rootView.setVisibility(GONE);
                if (playbackListener != null) {
                    playbackListener.onAdFinish();
                }
            }
        }
    };

    public void bindAd(BaiduVideoResponse ad, String countdownTips) {
        this.ad = ad;
        // The tip is stored before rendering because renderAd writes it into the label.
        this.countdownText = countdownTips;
        this.renderAd(this.ad);
    }

    /**
     * 设置暂停广告
     */
    public void setPauseNatived(BaiduVideoResponse ad) {
        this.pauseAd = ad;
    }

    /**
     * 设置片尾广告
     */
    public void setTailNatived(BaiduVideoResponse ad) {
        this.tailAd = ad;
    }

    public void showAd() {
        this.renderAd(this.ad);
    }

    public void showPauseAd() {
        this.renderAd(this.pauseAd);
    }

    public void showTailAd() {
        this.renderAd(this.tailAd);
    }

    /**
     * 隐藏广告
     */
    public void hideAd() {
        // Only acts while the view is visible. Removing pending ticks stops the countdown from
        // later hiding the view or calling onAdFinish; hideAd itself does not call onAdFinish.
        if (rootView != null && rootView.getVisibility() == VISIBLE) {
            if (handler != null) {
                handler.removeCallbacks(countdownTask);
            }
            imageView.setVisibility(GONE);
            rootView.setVisibility(GONE);
        }
    }

    public void renderAd(BaiduVideoResponse ad) {

        // Clearing the tag makes hasAd false; visibility is left as it was.
        if (ad == null) {
            setTag(null);
            return;
        } else {
            setTag("suces");
            // Pending ticks are removed before the label is reset, so two countdowns never run at
            // once.
            handler.removeCallbacks(countdownTask);
            countdownView.setText(countdownText);
        }

        // For VIDEO or unknown material the label has already been reset, but the tag is cleared
        // and no countdown starts.
        if (ad.getMaterialType() == BaiduVideoResponse.PrerollMaterialType.VIDEO) {
            // 视频类型 暂不支持
            setTag(null);
        } else if (ad.getMaterialType() == BaiduVideoResponse.PrerollMaterialType.NORMAL) {
            imageView.setVisibility(View.VISIBLE);
            // 图片类型
            ImageLoader.getInstance().displayStaticImage(imageView, ad.getImageUrl(), this);

            // 记录展现
            ad.recordImpression(rootView);
            // The countdown starts whether or not the image loads; onFailure stops it if loading
            // fails.
            handler.postDelayed(countdownTask, 1000);

        } else if (ad.getMaterialType() == BaiduVideoResponse.PrerollMaterialType.GIF) {
            // GIF类型
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayAnimatedImage(imageView, ad.getImageUrl(), this);

            // 记录展现
            ad.recordImpression(rootView);
            handler.postDelayed(countdownTask, 1000);
        } else {
            // 不支持其他视频类型
            setTag(null);
        }

    }

    /**
     * 设置视频广告播放事件监听器
     */
    public void setVideoAdPlay(AdPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * 如果广告没有数据,返回false
     */
    public boolean hasAd() {
        // True only when the last render set the exact tag "suces".
        return getTag() != null && TextUtils.equals(getTag().toString(), "suces");
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.handleClick(v);
        }
        // Same serial id rule as the feed view: the log is sent only for a non-empty tag_first
        // value.
        String serialId = getTag(R.id.tag_first).toString();
        if (!TextUtils.isEmpty(serialId)) {
            AdUtils.sendAdLog(serialId, "", "");
        }
    }

    public void loadAd(String adId, String countdownTips) {
        BaiduVideoResponse ad = null;
        String prepareAdId = "";
        if (!TextUtils.isEmpty(prepareAdId)) {
            VideoAdManager manager = VideoAdManager.instances.get(prepareAdId);
            if (manager != null) {
                ad = manager.takeAd();
                if (ad != null) {
                    bindAd(ad, countdownTips);
                }
            }
        }
        // The ad is always null at this point, so the manager under adId loads one asynchronously,
        // and bindAd runs only for a non-null response.
        if (ad == null) {
            VideoAdManager pre = VideoAdManager.instances.get(adId);
            if (pre != null) {
                pre.loadAd(getContext(), adId, new VideoAdManager.AdLoadCallback() {
                    @Override
                    public void onAdReady(BaiduVideoResponse response, boolean loaded) {
                        if (response != null) {
                            bindAd(response, countdownTips);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        onImageReady(id, (ImageInfo)imageInfo, animatable);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        onPreviewImage(id, (ImageInfo) imageInfo);
    }

    public void onImageReady(String id, ImageInfo imageInfo, Animatable animatable) {
        // Shows the view again when it was hidden, for example by an earlier countdown reaching
        // zero.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    public void onPreviewImage(String id, ImageInfo imageInfo) {

    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        // The listener hears onAdFinish before the countdown stops and the view hides.
        if (playbackListener != null) {
            playbackListener.onAdFinish();
        }
        handler.removeCallbacks(countdownTask);
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onRelease(String id) {

    }

    /**
     * onAdFinish is called when the countdown ends and when the image fails to load.
     */
    public interface AdPlaybackListener {
        public void onAdShow();
        public void onAdFinish();

    }
}
