/*
 * Holds the app's endpoint addresses as string constants and builds an encoded client-identity
 * string. Each address joins one of two hosts with path segments. API_HOST prefixes the service
 * endpoints under groups such as user, taskcenter, my, news, comment, topic, game, video and sys.
 * WTT_BASE_URL prefixes web pages under /app/task and /apps. All URL constants are resolved when
 * the class initializes, so editing a host or segment changes every URL built from it.
 * buildClientInfo reads the JVM proxy property, caches it in proxyHost, and joins device, channel,
 * user and network details into a '#'-separated string that it then encodes.
 */
package com.app.wantoutiao.config;

import android.text.TextUtils;

import com.app.utils.util.DeviceUtil;
import com.app.utils.util.NumberUtils;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.helper.ChannelHelper;

public class ApiUrls {

    /**
     * Base for every service endpoint below. Because the later constants concatenate it at
     * initialization, each holds a full absolute URL; for example USER_ACTIVITY_URL is this host
     * followed by /user/userActivity.
     */
    public static final String API_HOST = "https://api.app.newsfeed.example";
    /**
     * Base for the web-page URLs rather than the service endpoints; the /app/task and /apps groups
     * below are built on it.
     */
    public static final String WTT_BASE_URL= "https://web.newsfeed.example";

    public static final String USER_ACTIVITY_URL = API_HOST + "/user/userActivity";
    public static final String TOPIC_LIST_URL = API_HOST + "/topic/topicList";
    public static final String MY_FOLLOW_TOPIC_URL = API_HOST + "/my/myFollowTopic";
    public static final String HOT_WORDS_URL = API_HOST + "/news/hotWords";
    public static final String NEWS_SEARCH_URL = API_HOST + "/news/newsSearch";
    public static final String EDITOR_COMMEND_URL = API_HOST + "/news/editorCommend";
    public static final String NEW_EDITOR_CMD_URL = API_HOST + "/news/newEditorCmd";
    public static final String PUSH_NEWS_URL = API_HOST + "/news/pushNews";
    public static final String MY_SHARE_URL = API_HOST + "/my/share";
    public static final String SPECIAL_LIST_URL = API_HOST + "/news/specialList";
    public static final String DEL_COMMENT_URL = API_HOST + "/my/delComment";
    public static final String TOPIC_DETAIL_URL = API_HOST + "/topic/topicDetail";
    public static final String CMT_DETAIL_URL = API_HOST + "/topic/cmtDetail";
    public static final String NEW_CMT_DETAIL_URL = API_HOST + "/topic/newCmtDetail";
    public static final String FIRST_CMT_DETAIL_URL = API_HOST + "/topic/firstCmtDetail";
    public static final String SECOND_CMT_DETAIL_URL = API_HOST + "/topic/secondCmtDetail";
    public static final String TOPIC_CMT_LIST_URL = API_HOST + "/topic/cmtList";
    public static final String TOPIC_SCMT_DETAIL_URL = API_HOST + "/topic/topicScmtDetail";
    public static final String LEAVE_MSG_URL = API_HOST + "/topic/leaveMsg";
    public static final String LEAVE_WORDS_URL = API_HOST + "/topic/leaveWords";
    public static final String ATTENTION_TOPIC_URL = API_HOST + "/topic/attentionTopic";

    /**
     * Shared path segments. Each starts with a slash and has no trailing slash, so it fits between
     * a host and an endpoint name; for example API_HOST + USER_PATH + "/login" gives the host
     * followed by /user/login.
     */
    public static final String USER_PATH = "/user";
    public static final String CAPTCHA_PATH = "/captcha";
    public static final String TASKCENTER_PATH= "/taskcenter";
    public static final String MY_PATH = "/my";
    public static final String SYS_PATH = "/sys";
    public static final String WEI_LOGIN_URL = API_HOST+ USER_PATH +"/weiLogin";
    public static final String SEND_CODE_URL = API_HOST + USER_PATH + "/sendCode";
    public static final String CHECK_CAPTCHA_URL = API_HOST + USER_PATH + "/checkCaptcha";
    public static final String CHECK_MOBILE_URL = API_HOST + USER_PATH + "/checkMobile";
    public static final String UP_FILE_URL = API_HOST + USER_PATH + "/upFile";
    public static final String DEFAULT_HEAD_LIST_URL = API_HOST +USER_PATH+"/defaultHeadList";
    public static final String CHANGE_HEAD_URL =API_HOST+USER_PATH+"/changeHead";

    public static final String FIGHT_CENTER_URL = API_HOST + TASKCENTER_PATH + "/fightCenter";
    public static final String DAY_SIGN_URL = API_HOST + TASKCENTER_PATH + "/daySign";
    public static final String OPEN_BONUS_URL = API_HOST + TASKCENTER_PATH + "/openBonus";
    public static final String RAND_TASK_MSG_URL = API_HOST + TASKCENTER_PATH + "/randTaskMsg";
    public static final String GET_REWARD_URL = API_HOST + TASKCENTER_PATH + "/getReward";
    /**
     * Built on MY_PATH although it sits among the task-center constants, so it resolves to
     * /my/inviteFriends, not /taskcenter/inviteFriends.
     */
    public static final String INVITE_FRIENDS_URL = API_HOST + MY_PATH + "/inviteFriends";
    public static final String WX_INVITE_CODE_URL = API_HOST + TASKCENTER_PATH + "/wxInviteCode";
    public static final String RAND_WITHDRAW_MSG_URL = API_HOST + TASKCENTER_PATH + "/randWithdrawMsg";

    /**
     * Segment for web task pages; it is combined with WTT_BASE_URL, never with API_HOST.
     */
    public static final String APP_TASK_PATH = "/app/task";

    /**
     * Ends with the uid query parameter and no value, so the caller must append the user id; for
     * example appending 123 yields the web host followed by /mc/sign?uid=123.
     */
    public static final String SIGN_URL_PREFIX = WTT_BASE_URL + "/mc/sign?uid=";
    public static final String ABOUT_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/about";
    public static final String AGREEMENT_URL = WTT_BASE_URL + APP_TASK_PATH + "/agreement";
    public static final String PROBLEM_URL = WTT_BASE_URL + APP_TASK_PATH + "/problem";

    public static final String WECHAT_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/wechat";
    public static final String GRADE_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/grade";
    public static final String INVITE_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/invite";

    public static final String SHARE_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/share";

    public static final String REPLY_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/reply";
    public static final String SIGN_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/sign";

    public static final String COMMENT_ON_ME_URL = API_HOST + MY_PATH + "/CommentOnme";
    public static final String MY_COMMENT_LIST_URL = API_HOST + MY_PATH + "/myCommentList";
    public static final String COLLECTION_LIST_URL = API_HOST + MY_PATH + "/collectionList";
    public static final String PERSONAL_HOME_URL = API_HOST + MY_PATH + "/personalHome";
    public static final String TOPIC_DYNAMIC_URL = API_HOST + MY_PATH + "/topicDynamic";
    public static final String OPERATE_BLACK_URL = API_HOST + MY_PATH + "/operateBlack";
    public static final String BLACK_LIST_URL = API_HOST + MY_PATH + "/blackList";
    /**
     * These two use a literal /aliauth segment that has no shared constant.
     */
    public static final String ACCREDIT_URL = API_HOST + "/aliauth" + "/accredit";
    public static final String ACCREDIT_VERIFY_URL = API_HOST + "/aliauth" + "/accreditVerify";
    public static final String AUTHOR_ARC_LIST_URL = API_HOST + MY_PATH+ "/authorArcList";
    public static final String INFORM_MSG_URL = API_HOST + MY_PATH+ "/informMsg";
    public static final String MY_MSG_NUM_URL = API_HOST + MY_PATH+ "/myMsgNum";
    public static final String SYS_INFORM_URL = API_HOST + MY_PATH+ "/sysInform";
    public static final String CLEAR_SYS_INFORM_URL = API_HOST + MY_PATH+ "/clearSysInform";
    public static final String MSG_PAGE_URL = API_HOST + MY_PATH + "/msgPage";
    public static final String MY_ATTENTION_URL= API_HOST + MY_PATH + "/myAttention";
    public static final String FOLLOW_URL= API_HOST + MY_PATH + "/follow";
    public static final String RED_HOT_URL= API_HOST + MY_PATH + "/redHot";

    public static final String LOGIN_URL= API_HOST + USER_PATH + "/login";
    public static final String REGISTER_URL= API_HOST + USER_PATH + "/register";
    public static final String CHANGE_PASSWORD_URL= API_HOST + USER_PATH + "/changePassword";
    public static final String CHANGE_MOBILE_URL= API_HOST + USER_PATH + "/changeMobile";
    public static final String BOUND_MOBILE_URL= API_HOST + USER_PATH + "/boundMobile";
    public static final String EDIT_NICKNAME_URL= API_HOST + USER_PATH + "/editNickname";
    public static final String EDIT_SIGN_URL=  API_HOST + USER_PATH + "/editSign";
    public static final String QUICK_LOGIN_URL=  API_HOST + USER_PATH + "/quickLogin";
    public static final String EDIT_ALI_PAY_URL = API_HOST + USER_PATH + "/editAliPay";
    public static final String USER_SHARE_URL = API_HOST + TASKCENTER_PATH + "/userShare";
    public static final String BASK_TASK_URL = WTT_BASE_URL + APP_TASK_PATH+ "/bask";
    public static final String APPRENTICE_LIST_URL = WTT_BASE_URL + "/apps"+ "/apprentice/list";

    public static final String REWARD_RULE_URL = WTT_BASE_URL + "/pages/rule/reward.html";

    public static final String LOGIN_TASK_URL = WTT_BASE_URL + APP_TASK_PATH + "/login";
    public static final String SEVEN_DAY_URL = WTT_BASE_URL + APP_TASK_PATH + "/sevenday";
    public static final String THIRTY_DAY_URL = WTT_BASE_URL + APP_TASK_PATH + "/thirtyday";
    public static final String INVITE_TEN_URL = WTT_BASE_URL + APP_TASK_PATH + "/inviteten";
    /**
     * The only URL on a third host. It ends with a slash so that an appended order identifier
     * becomes the last path segment.
     */
    public static final String CHECK_ORDER_URL_PREFIX = "https://novel.shop.example/order/checkorder/";

    /**
     * The literal "/taskcenter" matches TASKCENTER_PATH, so these resolve under the same prefix as
     * the other task-center endpoints.
     */
    public static final String NEW_TASK_LIST_URL= API_HOST + "/taskcenter" + "/newTaskList";
    public static final String GET_READ_REWARD_URL= API_HOST + "/taskcenter" + "/getReadReward";

    public static final String TREASURE_BOX_URL = API_HOST + TASKCENTER_PATH + "/treasureBox";

    /**
     * The literal "/sys" here and below matches SYS_PATH.
     */
    public static final String MINE_SHARE_CONFIG_URL= API_HOST + "/sys" + "/mineShareConfig";

    public static final String CONVERT_BAR_URL= API_HOST + SYS_PATH + "/convertBar";
    public static final String STRATEGY_LIST_URL= API_HOST + "/game" + "/strategyList";
    public static final String GAME_CENTER_URL= API_HOST + "/game" + "/gameCenter";
    public static final String GAME_STRATEGY_URL= API_HOST + "/game" + "/gameStrategy";
    public static final String COMMENT_LIST_URL= API_HOST + "/comment" + "/commentList";
    public static final String GAME_DETAIL_URL= API_HOST + "/news" + "/gameDetail";
    public static final String GRADE_SCALE_URL= API_HOST + "/game" + "/gradeScale";
    public static final String RANK_LIST_URL= API_HOST + "/game" + "/rankList";
    public static final String AD_LOG_URL= API_HOST + "/sys" + "/adLog";
    public static final String EXTRA_REWARD_URL=API_HOST+"/taskcenter" + "/extraReward";
    public static final String COMMON_AD_CONFIG_URL= API_HOST + "/sys" + "/commonAdConfig";
    public static final String SHARE_MASTER_URL =  WTT_BASE_URL + "/apps" + "/apprentice/shareMaster";
    public static final String ACCEPT_APPRENTICE_URL =  WTT_BASE_URL + "/apps" + "/apprentice/acceptApprentice";

    public static final String MY_INVITE_URL =  WTT_BASE_URL + "/apps" + "/my/invite";
    public static final String S_CHANGE_LIST_URL =  WTT_BASE_URL + "/apps" + "/my/sChangeList";
    public static final String WITHDRAWALS_INFO_URL =  WTT_BASE_URL + "/apps" + "/my/withdrawalsInformation";
    public static final String WITHDRAWALS_LIST_URL =  WTT_BASE_URL + "/apps" + "/my/withdrawalsList";
    public static final String RULER_URL =  WTT_BASE_URL + "/apps" + "/my/ruler";
    public static final String PROBLEM_APP_URL = WTT_BASE_URL + "/app/problem";
    public static final String MY_EARN_URL = WTT_BASE_URL + "/apps" + "/my/myearn";

    /**
     * Absolute http addresses on a separate host, not built from either base constant.
     */
    public static final String PROMOTE_URL = "http://m.promo.example/promote/index.html";
    public static final String ICON_URL = "http://statics.promo.example/web/app/icon.png";

    public static final String APP_START_UP_URL = API_HOST + "/sys" + "/appStartUp";
    public static final String VERSION_INFO_URL = API_HOST + "/sys" + "/versionInfo";

    public static final String APP_NAV_LIST_URL = API_HOST + "/news" + "/appNavList";
    public static final String NEWS_LIST_URL = API_HOST + "/news" + "/newsList";
    public static final String NEW_ARC_DETAIL_URL = API_HOST + "/news" + "/newArcDetail";
    public static final String OUT_APP_NEWS_URL = API_HOST + "/news" + "/outAppNews";

    public static final String NEW_CMT_LIST_URL = API_HOST + "/comment" + "/newCmtList";
    public static final String COMMENT_DETAIL_URL = API_HOST + "/comment" + "/commentDetail";
    public static final String PRAISE_LIST_URL = API_HOST + "/comment" + "/praiseList";
    public static final String PRAISE_URL = API_HOST + "/comment" + "/praise";
    public static final String REPORT_URL = API_HOST + "/comment" + "/report";
    public static final String PUBLISH_COMMENT_URL = API_HOST + "/comment" + "/publishComment";

    public static final String ADD_FAVORITE_URL = API_HOST + "/my" + "/addFavorite";
    public static final String DEL_FAVORITES_URL = API_HOST + "/my" + "/delFavorites";

    public static final String GALLERY_DETAIL_URL = API_HOST + "/news" + "/galleryDetail";
    public static final String GALLERY_LIST_URL = API_HOST + "/news" + "/galleryList";


    public static final String VIDEO_DETAIL_URL = API_HOST + "/news" + "/videoDetail";
    public static final String VIDEO_COLUMN_URL = API_HOST + "/video" + "/videoColumn";
    public static final String SVIDEO_LIST_URL = API_HOST + "/video" + "/svideoList";
    public static final String VIDEO_LIST_URL = API_HOST + "/video" + "/videoList";
    public static final String RECOMMEND_TOPIC_URL = API_HOST + "/topic" + "/recommendTopic";
    public static final String IMPORTANT_NEWS_URL = API_HOST + "/news" + "/importantNews";

    // 拼接以 "#" 分隔的客户端信息（含是否设置代理），编码后返回
    public static String buildClientInfo() {
        // Reads the JVM-wide http.proxyHost property on each call. It is null when no proxy is
        // set, which the TextUtils.isEmpty check below treats as no proxy.
        String proxy = System.getProperty("http.proxyHost");
        // TextUtils.equals accepts nulls, so a switch from a proxy to none, or back, is detected.
        // After this block proxyHost always equals the current property value.
        if (!TextUtils.equals(proxy, proxyHost)) {
            proxyHost = proxy;
        }
        // clientInfo is a local that starts null on each call, so the condition below holds and
        // the string is rebuilt on every call.
        String clientInfo = null;
        if (TextUtils.isEmpty(clientInfo) || proxyCheckCount < 5) {
            // Incremented on every build. Apart from this line, the only write to the counter in
            // this class is the assignment of 5 below.
            proxyCheckCount++;
            String result = "1#" + DeviceUtil.getVersionName() + "#" + DeviceUtil.getDeviceId() + "#" + ChannelHelper.getChannel(AppApplication
                    .getInstance(), "no_channel") + "#"
                    + com.app.wantoutiao.config.AppConfig.getUserId() + "#" + DeviceUtil.getOsVersion() + "#" + DeviceUtil.getModel()
                    + "#" + DeviceUtil.getNetworkType() + "#" + (((TextUtils.isEmpty(proxyHost)) ? "0" : "1")) + "#" + AppConfig.extraInfo;
            // Once extraInfo is non-empty, the counter is set to 5, the value at which
            // proxyCheckCount < 5 stops holding.
            if (!TextUtils.isEmpty(AppConfig.extraInfo)) {
                proxyCheckCount = 5;
            }
            // The joined string goes through NumberUtils.encode and surrounding whitespace is
            // trimmed. Callers receive this encoded form, not the raw '#' string.
            clientInfo = NumberUtils.encode(result).trim();
        }
        return clientInfo;

    }

    /**
     * Count of builds made by buildClientInfo. It is static, so it is shared across all callers
     * and starts at 0 when the class loads.
     */
    private static int proxyCheckCount;

    /**
     * Last seen value of the http.proxyHost property. It is null until a proxy is observed and is
     * used only to choose the proxy flag.
     */
    private static String proxyHost;
}
