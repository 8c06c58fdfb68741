/*
 * Extends the app's web view with a single scroll callback and with a text zoom taken from the
 * user's font size setting.
 */
package com.app.wantoutiao.view.newsdetail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.custom.view.web.CustomWebView;

/**
 * 新闻正文网页：滚动时回调 ScrollListener；加载正文时按用户设置的字号(PushConfig.textSize，0~4)缩放文字
 */
public class ScrollWebView extends CustomWebView {

    public interface ScrollListener {
        void scroll(int x, int y, int oldX, int oldY);
    }

    /**
     * 各档字号(小、中、大、特大、超大)对应的文字缩放百分比
     */
    private static final int[] TEXT_ZOOMS = {85, 100, 115, 130, 150};

    private ScrollListener scrollCallback;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollCallback(ScrollListener callback) {
        this.scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is held: setting a new one replaces the old, and null stops callbacks.
        if (scrollCallback != null) {
            scrollCallback.scroll(l, t, oldl, oldt);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        applyTextSize();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * 按当前字号设置缩放
     */
    public void applyTextSize() {
        // Out-of-range levels are clamped, so -1 uses 85 and 7 uses 150, and a bad setting can't
        // index past the table.
        int index = Math.max(0, Math.min(PushConfig.textSize, TEXT_ZOOMS.length - 1));
        getSettings().setTextZoom(TEXT_ZOOMS[index]);
    }
}
