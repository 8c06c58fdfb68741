/*
 * Extends ShareBean with a type, an operate type, a record flag and a list of Img2Share images to
 * compose. Only type can be set.
 */
package com.app.wantoutiao.bean.share;

import com.app.wantoutiao.bean.news.ShareBean;

import java.util.List;

/**
 * 服务器下发的分享配置（图片加二维码）
 */
public class ShareImgData extends ShareBean {

    private String type;
    private String shareOperateType;
    private String recordtime;
    private List<Img2Share> thumbList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShareOperateType() {
        return shareOperateType;
    }

    /**
     * Reads recordtime as a flag: true only for the exact string "1", and false for null or any
     * other value.
     */
    public boolean getRecordtime() {
        return "1".equals(recordtime);
    }

    public List<Img2Share> getThumbList() {
        return thumbList;
    }
}
