/*
 * Describes one server-placed activity item together with local display bookkeeping. Most fields
 * are raw server strings. date has a setter and is kept when the object is serialised.
 * showInThisLaunch is transient, so Java serialization and Gson's defaults both skip it. It
 * therefore reads false whenever the object is restored, and each launch must decide afresh.
 * getIsLogin returns true only for exactly "1".
 */
package com.app.wantoutiao.bean.config;

import java.io.Serializable;

/**
 * 服务器投放的活动弹窗或横幅，date 为本地记录的最后展示日期
 */
public class ServiceDeliveryData implements Serializable {

    private String activityId;
    private String positionType;
    private String displayType;
    /**
     * Kept as a raw string with a setter; no frequency rule is applied in this class.
     */
    private String showFrequency;
    /**
     * Primitive int, so an absent value reads 0 rather than null; this class gives it no meaning.
     */
    private int extraData;
    private String isLogin;
    private String thumb;
    private String jumpUrl;
    private String articleId;
    private String articleType;
    private String date;
    private transient boolean showInThisLaunch;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPositionType() {
        return positionType;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(String showFrequency) {
        this.showFrequency = showFrequency;
    }

    public int getExtraData() {
        return extraData;
    }

    public void setExtraData(int extraData) {
        this.extraData = extraData;
    }

    public boolean getIsLogin() {
        return "1".equals(isLogin);
    }

    public String getThumb() {
        return thumb;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isShowInThisLaunch() {
        return showInThisLaunch;
    }

    public void setShowInThisLaunch(boolean showInThisLaunch) {
        this.showInThisLaunch = showInThisLaunch;
    }
}
