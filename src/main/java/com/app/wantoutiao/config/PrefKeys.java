/*
 * String keys into SharedPreferences, grouped by the screen or setting they serve. Many constants
 * are aliases assigned from another name, so both names read and write one stored value and code
 * using different names still shares a setting. Existing installs find their saved values only
 * through these strings, so changing a value leaves what was stored under the old string unread.
 */
package com.app.wantoutiao.config;

/**
 * SharedPreferences 的键。同一个设置在不同地方用了不同的名字时，这些名字取同一个值。
 */
public class PrefKeys {

    // 启动配置（启动页写入，各页面读取）
    public static final String REG_REWARD = "reg_reward";
    public static final String AD_RATIO = "ad_ratio";
    public static final String AD_LIST_JSON = "ad_list_json";
    public static final String COUPON_URL = "coupon_url";
    public static final String BASK_REWARD = "bask_reward";
    public static final String TOPIC_EXPIRE_TIME = "topic_expire_time";
    public static final String PUSH_EXPIRE_TIME = "push_expire_time";
    public static final String START_IMG_URL = "start_img_url";
    public static final String SHOW_BOTTOM_IMG = "show_bottom_img";
    public static final String LAST_VERSION_NAME = "last_version_name";
    public static final String NAV_VERSION = "nav_version";
    public static final String LAST_LAUNCH_DAY = "last_launch_day";
    public static final String DAILY_FIRST_LAUNCH = "daily_first_launch";
    public static final String CACHED_ALL_ADS = "cached_all_ads";

    // 底部标签是否显示：启动页写 SHOW_*，主页读 *_TAB_ENABLED
    public static final String SHOW_VIDEO = "show_video";
    /**
     * These are aliases, not separate keys: writing SHOW_VIDEO and reading VIDEO_TAB_ENABLED touch
     * the same preference. The invite and mine tabs pair up the same way.
     */
    public static final String VIDEO_TAB_ENABLED = SHOW_VIDEO;
    public static final String SHOW_PRENTICE = "show_prentice";
    public static final String INVITE_TAB_ENABLED = SHOW_PRENTICE;
    public static final String SHOW_PERSONAL = "show_personal";
    public static final String MINE_TAB_ENABLED = SHOW_PERSONAL;

    // “我的”页面各菜单是否显示：启动页写 SHOW_*，“我的”页面读 KEY_SHOW_*
    public static final String SHOW_INVITATION_CODE = "show_invitation_code";
    /**
     * Each KEY_SHOW_* in this group reads the flag written under the SHOW_* just above it.
     */
    public static final String KEY_SHOW_INVITE_CODE = SHOW_INVITATION_CODE;
    public static final String SHOW_MISSION_SYSTEM = "show_mission_system";
    public static final String KEY_SHOW_EARN = SHOW_MISSION_SYSTEM;
    public static final String SHOW_QUESTIONS = "show_questions";
    public static final String KEY_SHOW_FAQ = SHOW_QUESTIONS;
    /** 收入明细一行 */
    public static final String SHOW_INCOME = "show_income";
    /**
     * KEY_SHOW_RANK shares its value with SHOW_INCOME, and KEY_SHOW_SHARE below shares its value
     * with SHOW_SMALL_CHANGE, so each pair is one stored flag.
     */
    public static final String KEY_SHOW_RANK = SHOW_INCOME;
    /** 零钱排行榜一行 */
    public static final String SHOW_SMALL_CHANGE = "show_small_change";
    public static final String KEY_SHOW_SHARE = SHOW_SMALL_CHANGE;
    public static final String SHOW_CASH_OUT = "show_cash_out";
    public static final String KEY_SHOW_WITHDRAW = SHOW_CASH_OUT;
    public static final String SHOW_FEEDBACK = "show_feedback";
    public static final String KEY_SHOW_FEEDBACK = SHOW_FEEDBACK;
    public static final String SHOW_PRIVACY_PROTOCOL = "show_privacy_protocol";
    public static final String KEY_SHOW_PRIVACY = SHOW_PRIVACY_PROTOCOL;
    /** 活动投放里的图片项（ActivityPopupManager 存入 BOTTOM_POPUP_DATA）作“我的”页面的横幅 */
    public static final String KEY_MINE_BANNER = PrefKeys.BOTTOM_POPUP_DATA;

    // “我的”页面引导：启动页写 SHOW_GUIDE，“我的”页面读 KEY_MINE_GUIDE_ENABLED
    public static final String SHOW_GUIDE = "show_guide";
    public static final String KEY_MINE_GUIDE_ENABLED = SHOW_GUIDE;
    /**
     * Has its own value, unlike the alias above it, so it is stored apart from the guide switch.
     */
    public static final String KEY_MINE_GUIDE_SHOWN = "mine_guide_shown";
    public static final String FOCUS_NEWS_GUIDE = "focus_news_guide";
    public static final String KEY_COMMENT_GUIDE = "comment_guide";

    // 协议：同意弹窗写 AGREE_PRIVACY，主页读 SHOW_AGREE_DIALOG
    public static final String AGREE_PRIVACY = "show_agree_dialog";
    /**
     * The consent key's value is "show_agree_dialog", so AGREE_PRIVACY and SHOW_AGREE_DIALOG are
     * the same preference.
     */
    public static final String SHOW_AGREE_DIALOG = AGREE_PRIVACY;
    public static final String AGREEMENT_URL = "agreement_url";
    public static final String USER_AGREEMENT_URL = "user_agreement_url";
    /**
     * USER_PROTOCOL_URL, PRIVACY_PROTOCOL_URL and KEY_PRIVACY_URL are aliases. AGREEMENT_URL above
     * is a separate key.
     */
    public static final String USER_PROTOCOL_URL = USER_AGREEMENT_URL;
    public static final String PRIVATE_AGREEMENT_URL = "private_agreement_url";
    public static final String PRIVACY_PROTOCOL_URL = PRIVATE_AGREEMENT_URL;
    public static final String KEY_PRIVACY_URL = PRIVATE_AGREEMENT_URL;

    // 设置：推送开关（设置页写 KEY_PUSH，主页读写 PUSH_ENABLED）
    public static final String KEY_PUSH = "push_enabled";
    /**
     * The settings page and the home screen meet on "push_enabled" through these two names.
     */
    public static final String PUSH_ENABLED = KEY_PUSH;
    public static final String LAST_PUSH_PROMPT_TIME = "last_push_prompt_time";
    public static final String KEY_WIFI = "wifi_image_only";
    // 设置：正文字号（设置页和两个详情页写的是同一个值）
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String TEXT_SIZE = KEY_TEXT_SIZE;

    // 分享：启动页写分享应用和分享方式，分享时读取
    public static final String SHARE_APP_ID = "share_app_id";
    /**
     * WX_APP_ID, QQ_PACKAGE, SHARE_MODE and SHARE_CHANNEL each alias the key defined just before
     * them. WX_SECRET and the remaining share keys are independent.
     */
    public static final String WX_APP_ID = SHARE_APP_ID;
    public static final String WX_SECRET = "wx_secret";
    public static final String SHARE_PACKAGE = "share_package";
    public static final String QQ_PACKAGE = SHARE_PACKAGE;
    public static final String SHARE_WAY = "share_way";
    public static final String SHARE_MODE = SHARE_WAY;
    public static final String SHOUTU_SHARE_WAY = "shoutu_share_way";
    public static final String SHARE_CHANNEL = SHOUTU_SHARE_WAY;
    public static final String SHARE_PROMPT = "share_prompt";
    public static final String LAST_SHARE_TIME = "last_share_time";
    public static final String RESHARE_DIALOG_TIME = "reshare_dialog_time";
    public static final String MARKET_DIALOG_STATE = "market_dialog_state";

    // 活动弹窗
    public static final String TOP_POPUP_DATA = "top_popup_data";
    /**
     * Also read through KEY_MINE_BANNER, which is assigned from this constant.
     */
    public static final String BOTTOM_POPUP_DATA = "bottom_popup_data";

    // 签到红包：任务页写读 SIGN_HONGBAO_*，旧的任务页用 FREE_BONUS_RECEIVED / SIGN_BONUS_SHARE_PENDING
    public static final String SIGN_HONGBAO_HIDE = "sign_hongbao_hide";
    /**
     * The older task-screen names alias the SIGN_HONGBAO_* keys, so the old and new screens see
     * the same red-packet state.
     */
    public static final String FREE_BONUS_RECEIVED = SIGN_HONGBAO_HIDE;
    public static final String SIGN_HONGBAO_SHOW = "sign_hongbao_show";
    public static final String SIGN_BONUS_SHARE_PENDING = SIGN_HONGBAO_SHOW;
}
