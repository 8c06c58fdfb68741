/*
 * Read-only result of opening a bonus: the reward amount and description text, the ReplaceBean
 * segments that mark parts of that text for colouring, plus share images and native ads. The lists
 * may be null when absent.
 */
package com.app.wantoutiao.bean.infor;

import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.share.ShareImgData;

import java.io.Serializable;
import java.util.List;

public class OpenBouns implements Serializable {

    private String rewardMoney;
    private String desc;
    private List<ReplaceBean> replaceList;
    private List<ShareImgData> shareList;
    private List<NativeAd> adList;

    public String getRewardMoney() {
        return rewardMoney;
    }

    public String getDesc() {
        return desc;
    }

    public List<ReplaceBean> getReplaceList() {
        return replaceList;
    }

    public List<ShareImgData> getShareList() {
        return shareList;
    }

    public List<NativeAd> getAdList() {
        return adList;
    }
}
