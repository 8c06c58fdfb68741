/*
 * Immutable candidate for an ad slot: type, id, serial id, weight and style, all fixed in the
 * constructor with no setters.
 */
package com.app.wantoutiao.bean.ad;

import java.io.Serializable;

/**
 * 广告位的一个候选广告，rates 为权重
 */
public class AdIdBean implements Serializable {

    private String adType;
    private String adId;
    private String serialId;
    /**
     * The weight is relative to other candidates for the same slot and is not range-checked here,
     * so zero or negative values pass through.
     */
    private int rates;
    private String style;

    public String getAdType() {
        return adType;
    }

    public String getAdId() {
        return adId;
    }

    public String getSerialId() {
        return serialId;
    }

    public int getRates() {
        return rates;
    }

    public String getStyle() {
        return style;
    }

    public AdIdBean(String adType, String adId, String serialId, int rates, String style) {
        this.adType = adType;
        this.adId = adId;
        this.serialId = serialId;
        this.rates = rates;
        this.style = style;
    }
}
