/*
 * Ad configuration for one slot as sent by the server. The title, jump URL, thumbnails, style and
 * ids have setters, so app code can fill or change them after parsing. Candidates for the slot
 * build up in adIdBeanList through addAdBean.
 */
package com.app.wantoutiao.bean.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的广告配置
 */
public class NativeAd implements Serializable {

    private String adType;
    private String adId;
    private String serialId;
    /**
     * rates and adPosition have only getters, so only deserialization sets them.
     */
    private int rates;
    private String style;
    private int adPosition;
    private String title;
    private String jumpUrl;
    private String[] thumbList;
    private int adKey;
    private boolean done;
    /**
     * Null until addAdBean first runs or deserialization fills it, so getAdIdBeanList can return
     * null.
     */
    private List<AdIdBean> adIdBeanList;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public int getRates() {
        return rates;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String[] getThumbList() {
        // Returns the array itself, so changes made by a caller show up in this object.
        return thumbList;
    }

    public void setThumbList(String[] thumbList) {
        this.thumbList = thumbList;
    }

    public int getAdKey() {
        return adKey;
    }

    public void setAdKey(int adKey) {
        this.adKey = adKey;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public List<AdIdBean> getAdIdBeanList() {
        return adIdBeanList;
    }

    public void addAdBean(AdIdBean bean) {
        // The list is created lazily. Duplicates are not filtered, so adding the same bean twice
        // lists it twice.
        if (adIdBeanList == null) {
            adIdBeanList = new ArrayList<>();
        }
        adIdBeanList.add(bean);
    }
}
