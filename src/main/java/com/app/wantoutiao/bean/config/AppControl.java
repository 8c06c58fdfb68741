/*
 * Carries the app configuration sent by the server at startup and turns its string flags into
 * booleans. Every show-style getter returns true only when the raw value is exactly "1", so null,
 * "0" or any other text reads as false. Nested holders group the bottom link, the menu visibility
 * flags and the share setup. Two methods do more than read. adListToJson serialises the startup ad
 * list with an added thumb property. setAdRevertValue copies the banner ad switch into the static
 * AppConfig.bannerAdEnabled, so the object must be filled before it is called.
 */
package com.app.wantoutiao.bean.config;

import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 启动时服务器下发的应用配置
 */
public class AppControl implements Serializable {

    private String appStartImg;
    private String appChannelData;
    private String adUptime;
    private String regReward;
    private String showVideo;
    private String showPrentice;
    private String showPersonal;
    private String showBottomImg;
    /**
     * adRatio and the time fields below stay strings; this class does no numeric conversion on
     * them.
     */
    private String adRatio;
    private String couponUrl;
    private String showGuide;
    /**
     * Null when the data has no link block; getLinkInfo returns it without a check.
     */
    private LinkInfo linkInfo;
    private MenuPermission menuPermission;
    private List<NativeAd> preloadAdList;
    /**
     * Has no getter, so it is read only through adListToJson. preloadAdList, by contrast, is
     * exposed directly.
     */
    private List<NativeAd> adList;
    /**
     * Raw switch with no getter; setAdRevertValue is the one place it is read.
     */
    private String bannerAd;
    private String adCircle;
    private String topicExpireTime;
    private String pushExpireTime;
    private String baskReward;
    private String isListPlay;
    private ShareConfig shareConfig;
    private String agreementUrl;
    private String userAgreementUrl;
    private String privateAgreementUrl;

    public String getAppStartImg() {
        return appStartImg;
    }

    public String getAppChannelData() {
        return appChannelData;
    }

    public String getAdUptime() {
        return adUptime;
    }

    public String getRegReward() {
        return regReward;
    }

    /**
     * The literal comes first in the comparison, so a missing field (null) gives false instead of
     * throwing.
     */
    public boolean getShowVideo() {
        return "1".equals(showVideo);
    }

    public boolean getShowPrentice() {
        return "1".equals(showPrentice);
    }

    public boolean getShowPersonal() {
        return "1".equals(showPersonal);
    }

    public boolean getShowBottomImg() {
        return "1".equals(showBottomImg);
    }

    public String getAdRatio() {
        return adRatio;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public boolean getShowGuide() {
        return "1".equals(showGuide);
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public MenuPermission getMenuPermission() {
        return menuPermission;
    }

    public List<NativeAd> getPreloadAdList() {
        return preloadAdList;
    }

    public String getAdCircle() {
        return adCircle;
    }

    public String getTopicExpireTime() {
        return topicExpireTime;
    }

    public String getPushExpireTime() {
        return pushExpireTime;
    }

    public String getBaskReward() {
        return baskReward;
    }

    public boolean getIsListPlay() {
        return "1".equals(isListPlay);
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivateAgreementUrl() {
        return privateAgreementUrl;
    }

    /**
     * 启动页广告列表的 json，没有时为空串
     */
    public String adListToJson() {
        // A null list and an empty list both give the empty string rather than "[]", so no JSON at
        // all is produced when there are no ads.
        if (adList == null || adList.isEmpty()) {
            return "";
        }
        // 启动页按 adType、adId、serialId、rates、jumpUrl、thumb 读取缓存的广告
        Gson gson = new Gson();
        JsonArray array = new JsonArray();
        for (NativeAd ad : adList) {
            // Entries must be non-null: toJsonTree(null) gives JsonNull, getAsJsonObject then
            // throws, and getThumbList could not be called anyway.
            JsonObject item = gson.toJsonTree(ad).getAsJsonObject();
            String[] thumbs = ad.getThumbList();
            // Flattens the thumb list to its first element, or to "" when it is null or empty; for
            // example, thumbs ["a.jpg","b.jpg"] give thumb "a.jpg". addProperty replaces any
            // property of the same name that came from the ad's fields.
            item.addProperty("thumb", thumbs != null && thumbs.length > 0 ? thumbs[0] : "");
            array.add(item);
        }
        // Compact JSON array with one object per ad, in list order, for example
        // [{...,"thumb":"a.jpg"}].
        return array.toString();
    }

    /**
     * 把服务器下发的广告开关写回全局配置
     */
    public void setAdRevertValue() {
        // Overwrites the global flag on every call: a missing or non-"1" value turns the banner
        // off rather than leaving the flag unchanged.
        AppConfig.bannerAdEnabled = "1".equals(bannerAd);
    }

    /**
     * 底部活动按钮
     */
    public static class LinkInfo implements Serializable {

        private String linkUrl;
        private String linkName;
        private String linkLogo;

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getLinkName() {
            return linkName;
        }

        public String getLinkLogo() {
            return linkLogo;
        }
    }

    /**
     * “我的”页面各菜单是否显示，值为 "1" 时显示
     */
    public static class MenuPermission implements Serializable {

        private String showInvitationCode;
        private String showMissionSystem;
        private String showQuestions;
        private String showIncome;
        private String showSmallChange;
        private String showCashOut;
        private String showFeedback;
        private String showPrivacyProtocol;

        public boolean isShowInvitationCode() {
            return "1".equals(showInvitationCode);
        }

        public boolean isShowMissionSystem() {
            return "1".equals(showMissionSystem);
        }

        public boolean isShowQuestions() {
            return "1".equals(showQuestions);
        }

        public boolean isShowIncome() {
            return "1".equals(showIncome);
        }

        public boolean isShowSmallChange() {
            return "1".equals(showSmallChange);
        }

        public boolean isShowCashOut() {
            return "1".equals(showCashOut);
        }

        public boolean isShowFeedback() {
            return "1".equals(showFeedback);
        }

        public boolean isShowPrivacyProtocol() {
            return "1".equals(showPrivacyProtocol);
        }
    }

    /**
     * 分享配置
     */
    public static class ShareConfig implements Serializable {

        /**
         * Share targets plus two raw share-way strings; nothing is parsed or defaulted here.
         */
        private List<ShareApp> shareApps;
        private String shareWay;
        private String shoutuShareWay;

        public List<ShareApp> getShareApps() {
            return shareApps;
        }

        public String getShareWay() {
            return shareWay;
        }

        public String getShoutuShareWay() {
            return shoutuShareWay;
        }
    }

    /**
     * 用来分享的应用
     */
    public static class ShareApp implements Serializable {

        /**
         * Identifies an app to share through by app id, package name and activity name, all kept
         * as raw strings.
         */
        private String appId;
        private String sharePackage;
        private String shareAppActivity;

        public String getAppId() {
            return appId;
        }

        public String getSharePackage() {
            return sharePackage;
        }

        public String getShareAppActivity() {
            return shareAppActivity;
        }
    }
}
