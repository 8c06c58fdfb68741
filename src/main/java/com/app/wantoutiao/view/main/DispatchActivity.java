/*
 * Routes external launches and finishes itself on every path. A push or wake-up intent is logged,
 * then either forwarded whole to LunchActivity when MainActivity is not in ActivityStack, or
 * turned into a NewsEntity and opened through NewsRouter. Any other intent is treated as an h5
 * link with scheme "webtowantoutiao". Its id and type query parameters are mapped to a target
 * activity and an article-type code, and a cold start again goes through LunchActivity carrying
 * those extras.
 */
package com.app.wantoutiao.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.view.lunch.LunchActivity;
import com.app.wantoutiao.view.newsdetail.ImageDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailWebActivity;
import com.app.wantoutiao.view.newsdetail.NewsTopicsActivity;
import com.baidu.mobstat.StatService;

public class DispatchActivity extends BaseActivity {

    /**
     * A boolean extra; when true, the intent is handled as a push click or wake-up instead of an
     * h5 link.
     */
    public static final String EXTRA_PUSH_OR_WAKEUP = "push_or_wakeup";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is nothing to route, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        if (intent.getBooleanExtra(EXTRA_PUSH_OR_WAKEUP, false)) {
            // 处理推送点击或唤醒
            try {
                StatService.onEvent(this, "027", "推送点击", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without MainActivity, the original intent is re-targeted to LunchActivity, so every
            // push extra reaches the welcome screen unchanged.
            if (!ActivityStack.getInstance().isExist(MainActivity.class)) {
                // 主界面不存在时，先启动欢迎页面并转交原 intent
                intent.setClass(this, LunchActivity.class);
                startActivity(intent);
            } else {
                // app 已经打开，显示新闻详情
                String articleId = intent.getStringExtra("parameter1");
                String articleType = intent.getStringExtra("parameter2");
                String pushType = intent.getStringExtra("push_type");
                String jumpUrl = intent.getStringExtra("url");
                NewsEntity newsEntity = new NewsEntity();
                newsEntity.setArticleId(articleId);
                newsEntity.setArticleType(articleType);
                newsEntity.setJumpUrl(jumpUrl);
                // Only the push path reports the content-type statistic, and it does so before the
                // news page opens.
                reportContentType(articleType);
                NewsRouter.openNews(newsEntity, this, pushType);
            }
        } else {
            // 处理 h5 跳转
            Uri uri = intent.getData();
            // Data that is missing or uses another scheme starts nothing and falls through to
            // finish.
            if (uri != null && "webtowantoutiao".equals(uri.getScheme())) {
                String id = uri.getQueryParameter("id");
                String type = uri.getQueryParameter("type");
                // An empty or missing type parameter launches nothing.
                if (!TextUtils.isEmpty(type)) {
                    Intent dispatchIntent = new Intent();
                    int realType;
                    dispatchIntent.putExtra("parameter1", id); // 设置参数 id
                    // Holds the mapped article-type code, for example type "11" becomes "17". The
                    // cold-start block below writes the same value again.
                    dispatchIntent.putExtra("parameter2", mapTypeCode(type)); // 设置参数 type
                    // Turns the h5 type into a route index. Types without a case here, such as
                    // "3", "8", "9" and "10", become -1 and fall back to LunchActivity.
                    switch (type) {
                        case "0":
                            realType = 0;
                            break;
                        case "1":
                            realType = 1;
                            break;
                        case "11":
                            realType = 2;
                            break;
                        case "2":
                            realType = 3;
                            break;
                        case "4":
                            realType = 4;
                            break;
                        case "5":
                            realType = 5;
                            break;
                        case "6":
                            realType = 6;
                            break;
                        case "7":
                            realType = 7;
                            break;
                        default:
                            realType = -1;
                            break;
                    }
                    // Indices 2, 3 and 4 (h5 types "11", "2" and "4") all open
                    // NewsDetailWebActivity; index 0 goes to LunchActivity.
                    switch (realType) {
                        case 0:
                            dispatchIntent.setClass(this, LunchActivity.class);
                            break;
                        case 1:
                            dispatchIntent.setClass(this, NewsDetailActivity.class);
                            break;
                        case 2:
                            dispatchIntent.setClass(this, NewsDetailWebActivity.class);
                            break;
                        case 3:
                            dispatchIntent.setClass(this, NewsDetailWebActivity.class);
                            break;
                        case 4:
                            dispatchIntent.setClass(this, NewsDetailWebActivity.class);
                            break;
                        case 5:
                            dispatchIntent.setClass(this, ImageDetailActivity.class);
                            break;
                        case 6:
                            dispatchIntent.setClass(this, NewsTopicsActivity.class);
                            break;
                        // Index 7 sets no class, so while MainActivity is running type "7"
                        // launches nothing, because of the getComponent check below.
                        case 7:
                            break;
                        default:
                            dispatchIntent.setClass(this, LunchActivity.class);
                            break;
                    }
                    // On a cold start every route, index 7 included, is redirected to
                    // LunchActivity with the mapped type code.
                    if (!ActivityStack.getInstance().isExist(MainActivity.class)) {
                        String realTypeCode = mapTypeCode(type);
                        // Type "9" maps to "24" and type "10" maps to "25"; for these two codes
                        // the id is also passed as gameid.
                        if (TextUtils.equals(realTypeCode, "24") || TextUtils.equals(realTypeCode, "25")) {
                            dispatchIntent.putExtra("gameid", id);
                        }
                        dispatchIntent.putExtra("parameter2", realTypeCode);
                        dispatchIntent.setClass(this, LunchActivity.class);
                    }
                    // Only an intent with a target class is started.
                    if (dispatchIntent.getComponent() != null) {
                        startActivity(dispatchIntent);
                    }
                }
            }
        }
        // Runs after every branch, so this activity never stays on the back stack.
        finish();
    }

    // 将 h5 传入的 type 转换为文章类型
    private String mapTypeCode(String type) {
        // Returns a string article-type code, separate from the int route index in onCreate. "0"
        // and any unknown type both give the empty string, and "2" and "4" both give "3".
        String realType;
        switch (type) {
            case "0":
                realType = "";
                break;
            case "1":
                realType = "1";
                break;
            case "11":
                realType = "17";
                break;
            case "2":
            case "4":
                realType = "3";
                break;
            case "3":
                realType = "21";
                break;
            case "5":
                realType = "2";
                break;
            case "6":
                realType = "10";
                break;
            case "7":
                realType = "99";
                break;
            case "8":
                realType = "18";
                break;
            case "9":
                realType = "24";
                break;
            case "10":
                realType = "25";
                break;
            default:
                realType = "";
                break;
        }
        return realType;
    }

    // 按文章类型上报统计事件
    private void reportContentType(String articleType) {
        // Null or empty types are skipped, and types without a case report nothing. Each event
        // uses id "054" with a count of 1 and a label for the content kind; "24" and "25" share
        // the same label.
        if (!TextUtils.isEmpty(articleType)) {
            switch (articleType) {
                case "1":
                case "15":
                case "29":
                    StatService.onEvent(DispatchActivity.this, "054", "原生文章", 1);
                    break;
                case "17":
                    StatService.onEvent(DispatchActivity.this, "054", "网页文章", 1);
                    break;
                case "16":
                    StatService.onEvent(DispatchActivity.this, "054", "电商软文", 1);
                    break;
                case "2":
                    StatService.onEvent(DispatchActivity.this, "054", "图库", 1);
                    break;
                case "10":
                    StatService.onEvent(DispatchActivity.this, "054", "新闻专题", 1);
                    break;
                case "12":
                case "3":
                    StatService.onEvent(DispatchActivity.this, "054", "视频", 1);
                    break;
                case "21":
                    StatService.onEvent(DispatchActivity.this, "054", "话题", 1);
                    break;
                case "9":
                    StatService.onEvent(DispatchActivity.this, "054", "广告", 1);
                    break;
                case "14":
                    StatService.onEvent(DispatchActivity.this, "054", "评论点击", 1);
                    break;
                case "18":
                    StatService.onEvent(DispatchActivity.this, "054", "游戏视频点击跳转内页", 1);
                    break;
                case "24":
                    StatService.onEvent(DispatchActivity.this, "054", "游戏图文攻略点击", 1);
                    break;
                case "25":
                    StatService.onEvent(DispatchActivity.this, "054", "游戏图文攻略点击", 1);
                    break;
                case "99":
                    StatService.onEvent(DispatchActivity.this, "054", "个人主页", 1);
                    break;
                case "20":
                    StatService.onEvent(DispatchActivity.this, "054", "只有url", 1);
                    break;
            }
        }
    }
}
