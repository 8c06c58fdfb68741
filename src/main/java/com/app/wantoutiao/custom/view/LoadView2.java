/*
 * Full-page load state overlay built around three child panels: loading, error and empty. The many
 * public methods are aliases that funnel into showLoading, showError, showEmpty or showMessage.
 * Each of those goes through showOnly, which makes one panel visible and the whole view visible
 * again. dismiss, and its aliases showContent, loadComplete and hide, hide the entire view without
 * touching the panels. As a result, the next show call brings back only the panel it selects.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.wantoutiao.R;

/**
 * 页面加载状态控件：加载中、错误页(点击重试，id 为 R.id.error_page)、空页面/状态页
 * 显示内容时整个控件隐藏
 */
public class LoadView2 extends FrameLayout {

    private View loadingLayout;
    private TextView loadingText;
    private View errorLayout;
    private TextView errorText;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    public LoadView2(Context context) {
        this(context, null);
    }

    public LoadView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children are attached to this FrameLayout, so the panels overlap and only visibility
        // decides which one is seen.
        LayoutInflater.from(context).inflate(R.layout.load_view2, this, true);
        loadingLayout = findViewById(R.id.load_view_loading);
        loadingText = (TextView) findViewById(R.id.load_view_loading_text);
        errorLayout = findViewById(R.id.error_page);
        errorText = (TextView) findViewById(R.id.load_view_error_text);
        emptyLayout = findViewById(R.id.load_view_empty);
        emptyIcon = (ImageView) findViewById(R.id.load_view_empty_icon);
        emptyText = (TextView) findViewById(R.id.load_view_empty_text);
    }

    /**
     * 错误页的点击事件，点击的View id 为 R.id.error_page
     */
    public void setErrorPageClickListener(OnClickListener listener) {
        errorLayout.setOnClickListener(listener);
    }

    /**
     * 空页面的点击事件，点击的View id 为 R.id.load_view_empty
     */
    public void setEmptyGoClickListener(OnClickListener listener) {
        emptyLayout.setOnClickListener(listener);
    }

    /**
     * 加载中
     *
     * @param msg 提示文字，为空时显示默认文字
     */
    public void showLoading(CharSequence msg) {
        loadingText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.loadview_loading) : msg);
        showOnly(loadingLayout);
    }

    /**
     * 加载中的状态结束；正在显示的是加载中时隐藏整个控件
     */
    public void hideLoading() {
        // Only a loading state is cleared. If an error or empty page replaced it first, that page
        // stays on screen.
        if (loadingLayout.getVisibility() == VISIBLE) {
            dismiss();
        }
    }

    public void showError() {
        showError(null);
    }

    /**
     * 错误页，点击重试
     *
     * @param msg 错误提示，为空时显示默认文字
     */
    public void showError(CharSequence msg) {
        errorText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.loadview_error) : msg);
        showOnly(errorLayout);
    }

    public void showErrorPage() {
        showError(null);
    }

    public void showErrorPage(CharSequence msg) {
        showError(msg);
    }

    /**
     * 刷新或加载更多失败且页面没有数据时显示的错误页
     */
    public void showFailure(CharSequence msg) {
        showError(msg);
    }

    public void showEmpty() {
        showEmpty(0, null);
    }

    public void showEmpty(CharSequence msg) {
        showEmpty(0, msg);
    }

    /**
     * 空页面
     *
     * @param iconRes 图标资源，0 为默认图标
     * @param msg     提示文字，为空时显示默认文字
     */
    public void showEmpty(int iconRes, CharSequence msg) {
        // Restored because showMessage may have hidden the icon while the same empty panel was in
        // use.
        emptyIcon.setVisibility(VISIBLE);
        emptyIcon.setImageResource(iconRes != 0 ? iconRes : R.drawable.loadview_icon_empty);
        emptyText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.loadview_empty) : msg);
        // The empty, status and error-state variants all share this one panel and differ only in
        // icon and text.
        showOnly(emptyLayout);
    }

    public void showEmptyPage(int iconRes, CharSequence msg) {
        showEmpty(iconRes, msg);
    }

    public void showStatus(int iconRes, CharSequence msg) {
        showEmpty(iconRes, msg);
    }

    /**
     * 状态页：图标加若干行提示文字
     *
     * @param iconRes 图标资源，0 为默认图标
     * @param msgs    提示文字，每个一行
     */
    public void showErrorState(int iconRes, String... msgs) {
        // Example: ("A", "", null, "B") gives "A\nB"; empty entries are skipped, so no blank lines
        // appear.
        StringBuilder text = new StringBuilder();
        if (msgs != null) {
            for (String msg : msgs) {
                // TextUtils.isEmpty treats null as empty, so null entries in the array are skipped
                // too.
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(msg);
            }
        }
        // If every message is empty, the builder has length 0 and showEmpty substitutes the
        // default empty text.
        showEmpty(iconRes, text);
    }

    /**
     * 只显示一行文字，不显示图标
     */
    public void showMessage(CharSequence msg) {
        // Unlike showEmpty, there is no default text here: a null or empty msg leaves the panel
        // blank.
        emptyIcon.setVisibility(GONE);
        emptyText.setText(msg);
        showOnly(emptyLayout);
    }

    /**
     * 数据已显示，隐藏整个控件
     */
    public void showContent() {
        dismiss();
    }

    public void loadComplete() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    public void dismiss() {
        // The children keep their visibility, so the last shown panel reappears only if something
        // calls a show method.
        setVisibility(GONE);
    }

    private void showOnly(View state) {
        loadingLayout.setVisibility(state == loadingLayout ? VISIBLE : GONE);
        errorLayout.setVisibility(state == errorLayout ? VISIBLE : GONE);
        emptyLayout.setVisibility(state == emptyLayout ? VISIBLE : GONE);
        // Setting the container visible undoes any earlier dismiss, so any show call works after
        // the view has been hidden.
        setVisibility(VISIBLE);
    }
}
