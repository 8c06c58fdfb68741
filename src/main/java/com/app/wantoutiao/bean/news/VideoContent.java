/*
 * Video detail payload that adds playback urls, counters, reward flags, related videos and two ad
 * lists to the share fields inherited from ShareBean. Counters and times stay the strings they
 * were received as. The collect and reward flags are stored as strings, and their getters turn
 * them into booleans.
 */
package com.app.wantoutiao.bean.news;

import com.app.wantoutiao.bean.ad.NativeAd;

import java.util.List;

/**
 * 视频详情
 */
public class VideoContent extends ShareBean {

    private String articleTitle;
    private String articleTime;
    private String clickNum;
    private String commentNum;
    private String shareReward;
    private String plotImg;
    private String urlStatus;
    private String videoUrl;
    private String videoCurl;
    private String isCollect;
    private String isReward;
    /**
     * The only primitive here, so it reads 0 when it was never assigned.
     */
    private int readRewardTime;
    private List<NewsEntity> relatedVideo;
    private List<NativeAd> adList;
    private List<NativeAd> topAdInfo;

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleTime() {
        return articleTime;
    }

    public String getClickNum() {
        return clickNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getShareReward() {
        return shareReward;
    }

    public String getPlotImg() {
        return plotImg;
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

    /**
     * True only for the exact string "1"; null, "0" and any other value give false. Calling equals
     * on the literal avoids a null check.
     */
    public boolean getIsCollect() {
        return "1".equals(isCollect);
    }

    public boolean getIsReward() {
        return "1".equals(isReward);
    }

    public int getReadRewardTime() {
        return readRewardTime;
    }

    public List<NewsEntity> getRelatedVideo() {
        return relatedVideo;
    }

    public List<NativeAd> getAdList() {
        return adList;
    }

    public List<NativeAd> getTopAdInfo() {
        return topAdInfo;
    }
}
