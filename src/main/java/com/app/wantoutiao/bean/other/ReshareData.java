/*
 * Serializable pair of a blocked time, kept as an unparsed string, and the ShareImgData share
 * configuration that goes with it.
 */
package com.app.wantoutiao.bean.other;

import com.app.wantoutiao.bean.share.ShareImgData;

import java.io.Serializable;

public class ReshareData implements Serializable {

    private String blockedTime;
    private ShareImgData shareInfo;

    public String getBlockedTime() {
        return blockedTime;
    }

    public ShareImgData getShareInfo() {
        return shareInfo;
    }
}
