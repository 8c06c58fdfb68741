/*
 * Either recreates the wrapped activity or empties its content view. In the second case, any
 * WebView found in the old layout is destroyed first.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 页面复用：切换内容前释放当前页面
 */
public class PageReloader {

    private Activity activity;
    private boolean recreate;

    /**
     * recreate 为 true 时整个 activity 重建；为 false 时只清掉当前内容，由调用方重新 setContentView
     */
    public PageReloader(Activity activity, boolean recreate) {
        this.activity = activity;
        this.recreate = recreate;
    }

    public void reload() {
        // A finishing activity is left alone, and a null activity makes reload do nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (recreate) {
            activity.recreate();
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            // WebViews are released before removeAllViews, while they can still be found in the
            // tree.
            releaseWebViews(content);
            content.removeAllViews();
        }
    }

    /**
     * 旧页面里的 WebView 移出后不会再用，先停止加载并销毁
     */
    private void releaseWebViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                WebView webView = (WebView) child;
                webView.stopLoading();
                group.removeView(webView);
                webView.destroy();
                // removeView shifts the later children down one slot, so the index steps back to
                // visit the child that is now at i.
                i--;
            } else if (child instanceof ViewGroup) {
                // Recurses into nested groups so that WebViews at any depth are released.
                releaseWebViews((ViewGroup) child);
            }
        }
    }
}
