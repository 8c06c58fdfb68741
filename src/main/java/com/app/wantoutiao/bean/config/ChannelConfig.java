/*
 * Holds the two channel lists, one general and one for video, each returned as stored and possibly
 * null.
 */
package com.app.wantoutiao.bean.config;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻和视频的频道列表
 */
public class ChannelConfig implements Serializable {

    private List<ChannelItem> commonCateList;
    private List<ChannelItem> videoCateList;

    public List<ChannelItem> getCommonCateList() {
        return commonCateList;
    }

    public List<ChannelItem> getVideoCateList() {
        return videoCateList;
    }
}
