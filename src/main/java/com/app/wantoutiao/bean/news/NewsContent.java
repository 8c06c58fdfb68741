/*
 * Extends ShareBean with the data an article detail screen reads: the article link or inline
 * content, author, counters, reading-reward settings, related articles and several ad slot lists.
 * Everything stays a raw string or list. Only isReward and showAll become booleans, each true only
 * for exactly "1". The lists are returned as stored and may be null.
 */
package com.app.wantoutiao.bean.news;

import com.app.wantoutiao.bean.ad.NativeAd;

import java.util.List;

/**
 * 文章详情
 */
public class NewsContent extends ShareBean {

    private String articleType;
    private String articleUrl;
    private String articleContent;
    private String authorName;
    private String authorHeadPic;
    private String commentNum;
    private String shareNum;
    private String shareReward;
    private String isReward;
    /**
     * readRewardTime and rewardScrollRatio stay strings; nothing here parses them, so non-numeric
     * values reach callers untouched.
     */
    private String readRewardTime;
    private String rewardScrollRatio;
    private String showAll;
    private List<NewsEntity> aboutList;
    /**
     * Five separate ad lists, each exposed unchanged through its own getter; none is merged or
     * filtered here.
     */
    private List<NativeAd> adList;
    private List<NativeAd> topAdInfo;
    private List<NativeAd> bannerAdInfo;
    private List<NativeAd> contentAdList;
    private List<NativeAd> picAdList;

    public String getArticleType() {
        return articleType;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorHeadPic() {
        return authorHeadPic;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public String getShareReward() {
        return shareReward;
    }

    public boolean getIsReward() {
        return "1".equals(isReward);
    }

    public String getReadRewardTime() {
        return readRewardTime;
    }

    public String getRewardScrollRatio() {
        return rewardScrollRatio;
    }

    public boolean getShowAll() {
        return "1".equals(showAll);
    }

    public List<NewsEntity> getAboutList() {
        return aboutList;
    }

    public List<NativeAd> getAdList() {
        return adList;
    }

    public List<NativeAd> getTopAdInfo() {
        return topAdInfo;
    }

    public List<NativeAd> getBannerAdInfo() {
        return bannerAdInfo;
    }

    public List<NativeAd> getContentAdList() {
        return contentAdList;
    }

    public List<NativeAd> getPicAdList() {
        return picAdList;
    }
}
