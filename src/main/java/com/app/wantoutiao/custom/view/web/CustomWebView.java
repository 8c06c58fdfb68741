/*
 * A WebView that enables JavaScript, DOM storage and UTF-8 default encoding in every constructor,
 * and forwards scroll changes to an optional listener. It also remembers whether destroy has run.
 * After destroy, pauseWeb and resumeWeb do nothing. destroy runs only once and removes the view
 * from its parent before the platform destroy.
 */
package com.app.wantoutiao.custom.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页控件
 * 默认开启 JavaScript 和 DOM Storage、UTF-8 编码；记录是否已销毁，提供页面暂停/恢复和滚动监听
 */
public class CustomWebView extends WebView {

    public interface WebViewScrollListener {
        void onWebViewScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Set once by destroy and never reset, so the view cannot be revived.
     */
    private boolean isDestroy;
    private WebViewScrollListener scrollListener;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * 是否已经调用过 destroy
     */
    public boolean getIsDestory() {
        return isDestroy;
    }

    public void setWebViewScrollListener(WebViewScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 页面暂停(如停止视频播放)
     */
    public void pauseWeb() {
        // Calls onPause only on a live view, so nothing reaches a destroyed WebView.
        if (!isDestroy) {
            onPause();
        }
    }

    public void resumeWeb() {
        if (!isDestroy) {
            onResume();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onWebViewScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public void destroy() {
        // Repeated calls return at once, so the platform destroy runs a single time.
        if (isDestroy) {
            return;
        }
        isDestroy = true;
        // The listener is dropped so no scroll callbacks follow destroy.
        scrollListener = null;
        // Removed from its parent before the platform destroy.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }
}
