/*
 * Adds openSecondView and closeSecondView as names for the parent's page switches. It mirrors each
 * real page change into the public state field through the onStateChanged hook.
 */
package com.app.wantoutiao.view.newsdetail.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网页新闻详情的上下两页容器(正文网页、评论列表)
 * state：0 显示正文，1 显示评论
 */
public class DetailWebScrollView extends DetailScrollView {

    /**
     * Updated only when the page actually changes, so it follows the parent's currentState.
     */
    public int state;

    public DetailWebScrollView(Context context) {
        super(context);
    }

    public DetailWebScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 切换到评论
     */
    public void openSecondView() {
        scrollToComment();
    }

    /**
     * 回到正文
     */
    public void closeSecondView() {
        scrollToTop();
    }

    @Override
    protected void onStateChanged(int state) {
        this.state = state;
    }
}
