/*
 * Represents one row of a news feed, which may be an article, a video or an ad. Most fields are
 * server strings read unchanged. articleId, articleType, jumpUrl, nativeAd and insertedData have
 * setters, so a row can be built or rewritten locally rather than only received.
 */
package com.app.wantoutiao.bean.news;

import com.app.wantoutiao.bean.ad.NativeAd;

import java.io.Serializable;

/**
 * 新闻列表的一项；articleType 为广告时 nativeAd 是广告
 */
public class NewsEntity implements Serializable {

    private String articleId;
    private String articleType;
    private String articleTitle;
    /**
     * Thumbnails come as an array that may be null. The getter hands out this same array instance,
     * so writing into it changes this entity.
     */
    private String[] articleThumb;
    private String articleAttr;
    private String articleTime;
    private String commentNum;
    private String jumpUrl;
    private String slogan;
    private String urlStatus;
    private String videoUrl;
    private String videoCurl;
    /**
     * Primitive int, so it reads 0 when the data omits it; there is no setter.
     */
    private int adPosition;
    /**
     * Stays null for rows without an ad; setNativeAd attaches one.
     */
    private NativeAd nativeAd;
    /**
     * Defaults to false unless set; like nativeAd it has a setter, so local code can flag a row.
     */
    private boolean insertedData;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String[] getArticleThumb() {
        return articleThumb;
    }

    public String getArticleAttr() {
        return articleAttr;
    }

    public String getArticleTime() {
        return articleTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getUrlStatus() {
        return urlStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCurl() {
        return videoCurl;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean isInsertedData() {
        return insertedData;
    }

    public void setInsertedData(boolean insertedData) {
        this.insertedData = insertedData;
    }
}
