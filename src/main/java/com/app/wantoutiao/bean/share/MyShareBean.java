/*
 * Serializable invite-share settings: an activity title and description plus a list of
 * ShareImgData entries, with getters only.
 */
package com.app.wantoutiao.bean.share;

import java.io.Serializable;
import java.util.List;

/**
 * “我的”页面的邀请分享配置
 */
public class MyShareBean implements Serializable {

    private String activityTitle;
    private String activityDesc;
    private List<ShareImgData> shareList;

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public List<ShareImgData> getShareList() {
        return shareList;
    }
}
