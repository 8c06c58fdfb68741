/*
 * Maps article type codes to an opening mode and starts the matching screen. openNews and
 * openFromPush both get their intent from buildIntent. buildIntent handles ads first, then any
 * jump url, then the article id and type. A null intent means nothing opens, and both methods then
 * return false. Detail screens receive the article id and the source as extras; links go to
 * WebActivity with title and url extras.
 */
package com.app.wantoutiao.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.activity.NewsH5ShareNoCommentActivity;
import com.app.wantoutiao.view.newsdetail.ImageDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailWebActivity;
import com.app.wantoutiao.view.newsdetail.NewsTopicsActivity;
import com.app.wantoutiao.view.newsdetail.VideoDetailActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

/**
 * 按文章类型打开详情页面。详情页从 "parameter1" 读文章 id，从 "parameter2" 读来源
 */
public class NewsRouter {

    /** 原生文章（1、15、29）：NewsDetailActivity */
    public static final String KEY_ARTICLE = "article";
    /** 网页文章（17）：NewsDetailWebActivity */
    public static final String KEY_WEB_ARTICLE = "web_article";
    /** 电商软文（16）：不带评论的网页文章 NewsH5ShareNoCommentActivity */
    public static final String KEY_H5_ARTICLE = "h5_article";
    /** 图库（2）：ImageDetailActivity */
    public static final String KEY_GALLERY = "gallery";
    /** 视频（3、12）：VideoDetailActivity */
    public static final String KEY_VIDEO = "video";
    /** 新闻专题（10）：NewsTopicsActivity */
    public static final String KEY_TOPICS = "topics";
    /** 广告（9）：自家广告打开其链接，SDK 广告的点击由广告视图自己处理 */
    public static final String KEY_AD = "ad";
    /** 只有链接（20）：WebActivity */
    public static final String KEY_URL = "url";

    /**
     * 类型对应的打开方式；返回空串表示该类型无法打开，列表会丢弃这类条目
     */
    public static String getTypeKey(String articleType) {
        // Null and empty types have no mode. Codes match only as exact strings, so " 3" or "03"
        // fall to the default.
        if (TextUtils.isEmpty(articleType)) {
            return "";
        }
        switch (articleType) {
            case "1":
            case "15":
            case "29":
                return KEY_ARTICLE;
            case "17":
                return KEY_WEB_ARTICLE;
            case "16":
                return KEY_H5_ARTICLE;
            case "2":
                return KEY_GALLERY;
            case "3":
            case "12":
                return KEY_VIDEO;
            case "10":
                return KEY_TOPICS;
            case "9":
                return KEY_AD;
            case "20":
                return KEY_URL;
            default:
                return "";
        }
    }

    /**
     * 显示在标题前的类型名称，如 "[视频]"
     */
    public static String getArticleTypeName(String articleType) {
        // getTypeKey returns an empty string for unknown types, which lands in the default and
        // shows the same label as articles. For example, "3" gives KEY_VIDEO and then "视频".
        String key = getTypeKey(articleType);
        switch (key) {
            case KEY_ARTICLE:
            case KEY_WEB_ARTICLE:
            case KEY_H5_ARTICLE:
                return "资讯";
            case KEY_GALLERY:
                return "图集";
            case KEY_VIDEO:
                return "视频";
            case KEY_TOPICS:
                return "专题";
            case KEY_AD:
                return "广告";
            case KEY_URL:
                return "网页";
            default:
                return "资讯";
        }
    }

    /**
     * 打开新闻详情，sourceType 为来源（"1" 列表，"2" 相关推荐，推送时为推送类型）。
     * 返回 false 表示没有打开任何页面
     */
    public static boolean openNews(NewsEntity entity, Context context, String sourceType) {
        Intent intent = buildIntent(entity, context, sourceType);
        if (intent == null) {
            return false;
        }
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * 冷启动时打开推送的新闻：先放首页再放详情页，从详情页返回时回到首页。
     * 返回 false 表示推送没有可打开的内容，由调用方自行进入首页
     */
    public static boolean openFromPush(NewsEntity entity, Activity activity, String pushType) {
        Intent detail = buildIntent(entity, activity, pushType);
        if (detail == null) {
            return false;
        }
        Intent main = new Intent(activity, MainActivity.class);
        // startActivities stacks the intents in array order, so MainActivity sits under the detail
        // screen and back returns to it.
        activity.startActivities(new Intent[]{main, detail});
        return true;
    }

    private static Intent buildIntent(NewsEntity entity, Context context, String sourceType) {
        if (entity == null || context == null) {
            return null;
        }
        String key = getTypeKey(entity.getArticleType());
        // Ads are checked before the jump url. Only an ad whose type equals AdUtils.TYPE_FIVE and
        // that has a jump url opens, in WebActivity. Every other ad returns null.
        if (KEY_AD.equals(key)) {
            NativeAd ad = entity.getNativeAd();
            if (ad == null || !AdUtils.TYPE_FIVE.equals(ad.getAdType()) || TextUtils.isEmpty(ad.getJumpUrl())) {
                return null;
            }
            return buildWebIntent(context, ad.getTitle(), ad.getJumpUrl());
        }
        // 带跳转链接的条目（活动、推送链接）直接打开链接
        if (!TextUtils.isEmpty(entity.getJumpUrl())) {
            // This comes before the id check, so an item with a jump url opens even with no
            // article id or with an unknown type.
            return buildWebIntent(context, entity.getArticleTitle(), entity.getJumpUrl());
        }
        if (TextUtils.isEmpty(entity.getArticleId())) {
            return null;
        }
        Class<?> target;
        // Type 20 (KEY_URL) without a jump url reaches this switch and falls to the default, so it
        // returns null.
        switch (key) {
            case KEY_ARTICLE:
                target = NewsDetailActivity.class;
                break;
            case KEY_WEB_ARTICLE:
                target = NewsDetailWebActivity.class;
                break;
            case KEY_H5_ARTICLE:
                target = NewsH5ShareNoCommentActivity.class;
                break;
            case KEY_GALLERY:
                target = ImageDetailActivity.class;
                break;
            case KEY_VIDEO:
                target = VideoDetailActivity.class;
                break;
            case KEY_TOPICS:
                target = NewsTopicsActivity.class;
                break;
            default:
                return null;
        }
        Intent intent = new Intent(context, target);
        // For example, a type "12" item with id "100" opened from a list gives VideoDetailActivity
        // with parameter1 "100" and parameter2 "1".
        intent.putExtra("parameter1", entity.getArticleId());
        intent.putExtra("parameter2", sourceType);
        return intent;
    }

    /**
     * Uses the title and url keys, not parameter1 and parameter2.
     */
    private static Intent buildWebIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }
}
