/*
 * Plays the WebView callbacks of two web screens by hand, because the shadowed WebView does not
 * run page scripts. For the type-16 article, onPageFinished makes the activity load a javascript:
 * URL that asks for the page height through the "imagelistner" interface; the test answers that
 * call itself and then scrolls past the height, which earns the read reward on the server account.
 * For the coupon screen, it feeds a subresource error and a finished page, then calls the
 * "weblistner" interface with a valid item id and with an empty one.
 */
package com.app.wantoutiao.view.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivityTest;
import com.app.wantoutiao.view.newsdetail.RenderedWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import server.ServerState;

import static org.junit.Assert.*;

/**
 * The H5 article without comments (type 16) and its read reward; the coupon page (Shengqianbang) and
 * its Taobao items, whose pages the trade stand-in opens.
 */
@Config(shadows = RenderedWebView.class)
public class NewsH5ShareNoCommentActivityTest extends AppTest {

    @Test
    public void readH5ArticleAndEarn() {
        ServerState.Account user = AppHost.newUser();
        int gold = user.gold;
        // Opens article 112 as type 16 through the shared detail helper; the screen must be the
        // comment-less H5 activity.
        NewsH5ShareNoCommentActivity a = (NewsH5ShareNoCommentActivity) NewsDetailActivityTest.open("112", "16", "1");
        WebView webView = (WebView) ((ViewGroup) a.findViewById(R.id.webView_container)).getChildAt(0);
        ShadowWebView web = Shadows.shadowOf(webView);
        // The WebView starts loading asynchronously, so the test waits for the first URL before
        // checking it.
        AppHost.runUntil(10000, () -> web.getLastLoadedUrl() != null);
        assertEquals(AppHost.server.url() + "/web/article/112", web.getLastLoadedUrl());
        // the loaded page is asked for its height, then read down to its end
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        // The last "loaded" URL is now the javascript: call, which is how the activity asks the
        // page for its height.
        assertTrue(web.getLastLoadedUrl().contains("window.imagelistner.run(document.documentElement.scrollHeight)"));
        ((NewsH5ShareNoCommentActivity.JavascriptInterface) web.getJavascriptInterface("imagelistner")).run(1200);
        webView.scrollTo(0, 1500);
        // The reward is read on the server-side account, and the wait ends only when the balance
        // has risen by exactly 10.
        AppHost.runUntil(15000, () -> user.gold == gold + 10);
        // Gives the toast time to post before it is read.
        AppHost.run(300);
        assertEquals("阅读文章 +10金币", NewsDetailActivityTest.toast());
        // the menu offers sharing without the text size
        a.findViewById(R.id.page_head_function).performClick();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu is the latest dialog; its font-size entry must be hidden on this screen.
        assertEquals(View.GONE, panel.findViewById(R.id.imageView_font).getVisibility());
    }

    @Test
    public void couponPageTaobaoItems() {
        // the coupon page of the start-up config (couponUrl)
        String url = AppHost.server.url() + "/web/coupon";
        // Launched directly with the "url" extra, the way the app passes the config's coupon URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shengqianbang.class);
        intent.putExtra("url", url);
        Shengqianbang a = (Shengqianbang) AppHost.launch(intent);
        WebView webView = (WebView) ((ViewGroup) a.findViewById(R.id.webView_container)).getChildAt(0);
        ShadowWebView web = Shadows.shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());
        // an image of the page that fails to load leaves the loaded page shown
        web.getWebViewClient().onReceivedError(webView, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, args) -> "isForMainFrame".equals(m.getName()) ? false : null), null);
        web.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, a.findViewById(R.id.loadview).getVisibility());
        Shengqianbang.JavascriptInterface js = (Shengqianbang.JavascriptInterface) web.getJavascriptInterface("weblistner");
        js.toTaobaoId("600000001");
        // The started intent's data is the item page URL built from the id passed in.
        assertEquals("https://item.taobao.com/item.htm?id=600000001", NewsDetailActivityTest.awaitStarted().getDataString());
        // A progress dialog stays showing while the item page opens.
        ProgressDialog jumping = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(jumping.isShowing());
        assertEquals("正在跳转", Shadows.shadowOf(jumping).getMessage().toString());
        // An empty id opens nothing and shows an error toast instead.
        js.toTaobaoId("");
        AppHost.run(300);
        assertEquals("商品异常,无法打开", NewsDetailActivityTest.toast());
    }
}
