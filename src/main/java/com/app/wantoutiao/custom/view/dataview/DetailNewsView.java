/*
 * A scrolling news detail body stacked from the inflated layout: top ad, article web view, an
 * expand bar, a related-news list and a bottom ad. setNewsData loads an article, setRelatedData
 * fills the ads and related items, and onContentLoaded marks the page as finished. contentLoaded
 * remembers whether the page has finished, so whichever of setRelatedData and onContentLoaded
 * comes second reveals the related list and bottom ad. The host activity is expected to call
 * bindActivity, resume, pause and destroy along its lifecycle, and may listen to scroll positions
 * through ScrollCallback.
 */
package com.app.wantoutiao.custom.view.dataview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.news.NewsContent;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.view.ScrollWebView;

import java.util.List;

/**
 * 新闻详情正文：顶部广告、正文网页、"展开全文"、相关阅读、底部广告，整体可上下滚动
 * 正文过长时由页面把网页高度限制为一屏并显示 expandLayout，点击后展开全文
 * 相关阅读和底部广告在正文加载完成(onContentLoaded)后才显示
 */
public class DetailNewsView extends ScrollView implements View.OnClickListener {

    /**
     * Receives every scroll change of this view, with the same arguments as onScrollChanged.
     */
    public interface ScrollCallback {
        void scroll(int left, int top, int oldLeft, int oldTop);
    }

    public ScrollWebView webView;
    public View expandLayout;
    public String pageTag;

    private NewsDetailActivity activity;
    private ScrollCallback scrollCallback;
    private FrameLayout topAdLayout;
    private View relatedLayout;
    private LinearLayout relatedList;
    private FrameLayout adLayout;
    /**
     * Set by onContentLoaded and cleared by setNewsData; setRelatedData reads it to decide whether
     * the related section may be shown at once.
     */
    private boolean contentLoaded;

    public DetailNewsView(Context context) {
        this(context, null);
    }

    public DetailNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot true puts the layout inside this ScrollView, which accepts only one direct
        // child, so the layout needs a single root.
        LayoutInflater.from(context).inflate(R.layout.detail_news_view, this, true);
        webView = (ScrollWebView) findViewById(R.id.detail_news_webview);
        expandLayout = findViewById(R.id.detail_news_expand);
        topAdLayout = (FrameLayout) findViewById(R.id.detail_news_top_ad);
        relatedLayout = findViewById(R.id.detail_news_related);
        relatedList = (LinearLayout) findViewById(R.id.detail_news_related_list);
        adLayout = (FrameLayout) findViewById(R.id.detail_news_ad);
        // This view handles the expand bar's clicks itself in onClick.
        expandLayout.setOnClickListener(this);
    }

    public void bindActivity(NewsDetailActivity activity) {
        this.activity = activity;
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll positions are passed on only while a callback is set; destroy clears it.
        if (scrollCallback != null) {
            scrollCallback.scroll(l, t, oldl, oldt);
        }
    }

    /**
     * 显示新闻正文：有正文内容时加载内容，否则打开正文地址
     */
    public void setNewsData(NewsContent newsContent) {
        // Returns without change for null content or a web view that has already been destroyed.
        if (newsContent == null || webView == null || webView.getIsDestory()) {
            return;
        }
        // Clearing the flag makes a later setRelatedData wait for onContentLoaded before revealing
        // the related sections of the new article.
        contentLoaded = false;
        // Undoes any earlier collapse: the expand bar is hidden and the web view goes back to
        // content height, so a previous one-screen limit does not carry over.
        expandLayout.setVisibility(GONE);
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(params);
        // Inline HTML takes priority over the URL. If both are empty, nothing is loaded, though
        // the height has already been reset.
        if (!TextUtils.isEmpty(newsContent.getArticleContent())) {
            webView.loadDataWithBaseURL(null, newsContent.getArticleContent(), "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(newsContent.getArticleUrl())) {
            webView.applyTextSize();
            webView.loadUrl(newsContent.getArticleUrl());
        }
    }

    /**
     * 相关阅读和广告
     *
     * @param aboutList 相关新闻
     * @param adList    正文下方的广告
     * @param topAdList 正文上方的广告
     */
    public void setRelatedData(List<NewsEntity> aboutList, List<NativeAd> adList, List<NativeAd> topAdList,
                               final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The top ad becomes visible as soon as it has a child, while the bottom ad only gets its
        // visibility from showRelated.
        addAdView(topAdLayout, topAdList, activity);
        if (topAdLayout.getChildCount() > 0) {
            topAdLayout.setVisibility(VISIBLE);
        }
        addAdView(adLayout, adList, activity);
        // Old items are removed first, so repeated calls replace the list rather than append to
        // it.
        relatedList.removeAllViews();
        if (aboutList != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (final NewsEntity entity : aboutList) {
                // Null entries are skipped and never become rows.
                if (entity == null) {
                    continue;
                }
                View item = inflater.inflate(R.layout.detail_news_related_item, relatedList, false);
                ((TextView) item.findViewById(R.id.detail_news_related_title)).setText(entity.getArticleTitle());
                CustomImageView thumb = (CustomImageView) item.findViewById(R.id.detail_news_related_thumb);
                String[] thumbs = entity.getArticleThumb();
                // Only the first thumbnail is used. A row whose list is null, empty or starts with
                // an empty string hides its image view.
                if (thumbs != null && thumbs.length > 0 && !TextUtils.isEmpty(thumbs[0])) {
                    ImageLoader.getInstance().display(thumb, thumbs[0]);
                } else {
                    thumb.setVisibility(GONE);
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fixed "2" is passed unchanged to NewsRouter.openNews together with
                        // the clicked entity.
                        NewsRouter.openNews(entity, activity, "2");
                    }
                });
                relatedList.addView(item);
            }
        }
        // If the article already finished loading, the new data is shown now; otherwise
        // onContentLoaded will show it later.
        if (contentLoaded) {
            showRelated();
        }
    }

    /**
     * Clears the container every time, so a call with no ads leaves it empty. AdUtils.mergeAdList
     * reduces the list to one NativeAd; a null ad or null view adds nothing.
     */
    private void addAdView(FrameLayout container, List<NativeAd> ads, Activity activity) {
        container.removeAllViews();
        NativeAd nativeAd = AdUtils.mergeAdList(ads);
        if (nativeAd != null) {
            View adView = AdUtils.createActivityAdView(activity, nativeAd, null);
            if (adView != null) {
                container.addView(adView);
            }
        }
    }

    /**
     * 正文加载完成后显示相关阅读和底部广告
     */
    public void onContentLoaded() {
        contentLoaded = true;
        showRelated();
    }

    /**
     * Visibility follows child counts only, so an empty related list or a missing ad stays GONE.
     */
    private void showRelated() {
        relatedLayout.setVisibility(relatedList.getChildCount() > 0 ? VISIBLE : GONE);
        adLayout.setVisibility(adLayout.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * 点击"展开全文"：网页恢复为内容高度
     */
    @Override
    public void onClick(View v) {
        // Expanding restores content height, hides the bar and reports the state to the bound
        // activity; without bindActivity the activity is not told.
        if (v == expandLayout && webView != null) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(params);
            expandLayout.setVisibility(GONE);
            if (activity != null) {
                activity.setExpanded(true);
            }
        }
    }

    public void resume() {
        if (webView != null) {
            webView.resumeWeb();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.pauseWeb();
        }
    }

    public void destroy() {
        // The callback is dropped first so no scroll events reach the host during teardown.
        scrollCallback = null;
        if (webView != null) {
            webView.destroy();
        }
    }
}
