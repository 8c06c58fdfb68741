/*
 * Robolectric tests for the web article screen that the router opens for type "17": openWeb routes
 * through the shared open helper and waits until the WebView inside DetailWebNewsView has been
 * given a URL, since this screen loads the article by URL rather than as HTML data. The tests then
 * play the page's part through its JS bridge, a faked page-finished callback and RenderedWebView
 * sizing, and check the coin pop-up, the hand-off of other types to the native screen and the read
 * reward against the test server's account.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.view.newsdetail.view.DetailWebNewsView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import server.ServerState;

import static org.junit.Assert.*;

/**
 * Web articles (type 17) in NewsDetailWebActivity: the page, the coin pop-up, the redirect of other
 * types, and the read reward with its "share for more coins" pop-up.
 */
@Config(shadows = RenderedWebView.class)
public class NewsDetailWebActivityTest extends AppTest {

    static NewsDetailWebActivity openWeb(String id) {
        NewsDetailWebActivity a = (NewsDetailWebActivity) NewsDetailActivityTest.open(id, "17", "1");
        // A web article is loaded with loadUrl, so the wait is on the last loaded URL.
        AppHost.runUntil(10000, () -> web(a).getLastLoadedUrl() != null);
        return a;
    }

    static WebView webView(NewsDetailWebActivity a) {
        // The WebView is taken from DetailWebNewsView's field rather than looked up by id.
        return ((DetailWebNewsView) a.findViewById(R.id.dnv_newsview)).webView;
    }

    static ShadowWebView web(NewsDetailWebActivity a) {
        return Shadows.shadowOf(webView(a));
    }

    static String popupText() {
        // Returns null when there is no pop-up or it is hidden, so runUntil can poll it.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing()
                ? ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString() : null;
    }

    @Test
    public void readWebArticle() {
        NewsDetailWebActivity a = openWeb("105");
        String url = AppHost.server.url() + "/web/article/105";
        assertEquals(url, web(a).getLastLoadedUrl());
        // once loaded, the page's pictures are made to open the picture viewer
        web(a).getWebViewClient().onPageFinished(webView(a), url);
        assertTrue(web(a).getLastLoadedUrl().contains("window.imagelistner.openImage(imgurl,myid)"));
        // the coin button tells how many rewarded reads are left (50 before logging in)
        a.findViewById(R.id.page_head_function).performClick();
        assertEquals("今天还可以通过阅读获得50次金币奖励", popupText());

        // a link of another type (webtowantoutiao://?type=2&id=101) is shown natively
        Intent link = new Intent(a, NewsDetailWebActivity.class);
        link.putExtra("parameter1", "101");
        link.putExtra("parameter2", "1");
        AppHost.launch(link);
        Intent[] next = new Intent[1];
        AppHost.runUntil(10000, () -> (next[0] = NewsDetailActivityTest.nextStarted()) != null);
        assertEquals(NewsDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("101", next[0].getStringExtra("parameter1"));
    }

    @Test
    public void readRewardThenShareOffer() {
        ServerState.Account user = AppHost.newUser();
        int gold = user.gold;
        NewsDetailWebActivity a = openWeb("106");
        // the reader leaves for a moment and comes back: the read time counts on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // the page shows it all on load, the reader scrolls to its end a few seconds later
        ((NewsDetailWebActivity.JavascriptInterface) web(a).getJavascriptInterface("imagelistner")).exspand();
        // The page is 5000 pixels high before layout, so after the 2.5 second pause a scroll to
        // 4000 reaches its lower part.
        RenderedWebView.pageHeight = 5000;
        NewsDetailActivityTest.layout(a);
        AppHost.run(2500);
        webView(a).scrollTo(0, 4000);
        AppHost.runUntil(15000, () -> user.gold == gold + 10);
        AppHost.run(300);
        assertEquals("阅读文章 +10金币", NewsDetailActivityTest.toast());
        // After the reward, the head counter shows the server's remaining rewarded reads.
        assertEquals(String.valueOf(user.readsLeft),
                ((TextView) a.findViewById(R.id.page_head_function_msg)).getText().toString());
        // The share offer appears after the reward toast, within 3 seconds.
        AppHost.runUntil(3000, () -> popupText() != null);
        assertEquals("分享文章可获得30金币", popupText());
    }
}
