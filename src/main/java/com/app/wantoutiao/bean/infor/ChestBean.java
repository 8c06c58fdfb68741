/*
 * Holds the current and next-open times, the resulting cash, gold and militarPay values, the share
 * text and button label, and share image data as one item plus a list. Every value stays a string
 * as received, so any time comparison or countdown means parsing them first.
 */
package com.app.wantoutiao.bean.infor;

import com.app.wantoutiao.bean.share.ShareImgData;

import java.io.Serializable;
import java.util.List;

/**
 * 宝箱状态及开启结果
 */
public class ChestBean implements Serializable {

    private String curTime;
    private String nextOpenTime;
    private String cash;
    private String gold;
    private String militarPay;
    private String shareDesc;
    private String shareBtn;
    private ShareImgData shareInfo;
    private List<ShareImgData> shareList;

    public String getCurTime() {
        return curTime;
    }

    public String getNextOpenTime() {
        return nextOpenTime;
    }

    public String getCash() {
        return cash;
    }

    public String getGold() {
        return gold;
    }

    public String getMilitarPay() {
        return militarPay;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareBtn() {
        return shareBtn;
    }

    public ShareImgData getShareInfo() {
        return shareInfo;
    }

    public List<ShareImgData> getShareList() {
        return shareList;
    }
}
