/*
 * Vertical list footer that inflates its own layout and switches among loading, error and empty
 * children. All the show methods route through showOnly, which makes exactly one child, or none,
 * visible. The click listeners are attached straight to the error and empty views, so callers
 * retry or act on those taps.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wantoutiao.R;

/**
 * 列表底部的加载更多：加载中、加载失败(点击重试，id 为 R.id.load_error_page)、
 * 列表为空(id 为 R.id.load_empty_page)，加载完成时收起
 */
public class LoadMoreFooterView extends LinearLayout {

    private View loadingLayout;
    private TextView loadingText;
    private TextView errorPage;
    private View emptyPage;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.load_more_footer_view, this, true);
        loadingLayout = findViewById(R.id.load_more_loading);
        loadingText = (TextView) findViewById(R.id.load_more_loading_text);
        errorPage = (TextView) findViewById(R.id.load_error_page);
        emptyPage = findViewById(R.id.load_empty_page);
    }

    public void setErrorPageOnClickListener(OnClickListener listener) {
        // The error text view itself takes the click, so a tap anywhere on the message triggers
        // the retry.
        errorPage.setOnClickListener(listener);
    }

    public void setEmptyPageOnClickListener(OnClickListener listener) {
        emptyPage.setOnClickListener(listener);
    }

    /**
     * @param msg 提示文字，为空时显示默认文字
     */
    public void showLoading(String msg) {
        loadingText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.loadview_loading) : msg);
        showOnly(loadingLayout);
    }

    /**
     * @param msg 错误提示，为空时显示默认文字
     */
    public void showError(String msg) {
        errorPage.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.loadview_error) : msg);
        showOnly(errorPage);
    }

    public void showEmpty() {
        showOnly(emptyPage);
    }

    public void showLoadComplete() {
        // Passing null matches no child, so all three go GONE; the footer itself stays VISIBLE and
        // simply has no visible content.
        showOnly(null);
    }

    private void showOnly(View state) {
        // The three states are exclusive: showing one always hides the other two.
        loadingLayout.setVisibility(state == loadingLayout ? VISIBLE : GONE);
        errorPage.setVisibility(state == errorPage ? VISIBLE : GONE);
        emptyPage.setVisibility(state == emptyPage ? VISIBLE : GONE);
    }
}
