/*
 * A shared singleton that builds a fresh ShareHelper2 for each share, using the activity most
 * recently passed to getInstance.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 不经微信 SDK、通过系统分享界面发到微信（分享方式不是 "0"、"2" 时使用）
 */
public class WxShareHelper {

    private static WxShareHelper instance;
    private Activity activity;

    private WxShareHelper() {
    }

    /**
     * 每次调用都换成当前页面，分享界面从它启动
     */
    public static WxShareHelper getInstance(Activity activity) {
        // The activity field is replaced on every call, even when the instance already exists. A
        // later getInstance therefore changes which activity the next share uses.
        if (instance == null) {
            instance = new WxShareHelper();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 发到朋友圈；有图片地址时先下载图片，再连同文字一起分享
     */
    public void shareWxFriendsCircle(String title, String text, String imageUrl, String statEvent) {
        ShareHelper2 helper = new ShareHelper2(activity);
        if (TextUtils.isEmpty(imageUrl)) {
            // Without an image URL, the timeline share gets an empty image path.
            helper.shareToTimeline(title, text, "", statEvent);
        } else {
            helper.shareImageFromUrl(title, text, imageUrl, statEvent);
        }
    }

    /**
     * 发给微信好友；imagePath 为本地图片路径，为空时只分享文字
     */
    public void shareWxFriend(String title, String text, String imagePath, String statEvent) {
        new ShareHelper2(activity).shareToWeixin(title, text, imagePath, statEvent);
    }
}
