/*
 * Serializable base for share content: an article id, a share type, a title, a summary, an image
 * and two urls, read through getters. Only the article id can be set here. VideoContent and
 * ShareImgData extend this class, so their share fields come from it.
 */
package com.app.wantoutiao.bean.news;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareBean implements Serializable {

    private String articleId;
    private String shareType;
    private String shareTitle;
    private String shareSummary;
    private String shareImg;
    private String shareUrl;
    private String shareWxurl;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getShareType() {
        return shareType;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareWxurl() {
        return shareWxurl;
    }

    /**
     * 分享标题，没有时用 defaultTitle
     */
    public String getShareTitle(String defaultTitle) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back. For example, a null
        // shareTitle with defaultTitle "News" returns "News".
        return TextUtils.isEmpty(shareTitle) ? defaultTitle : shareTitle;
    }
}
