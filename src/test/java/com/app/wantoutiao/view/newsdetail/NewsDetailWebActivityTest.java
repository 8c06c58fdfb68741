package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.*;

/**
 * Web articles (type 17) in NewsDetailWebActivity: the page from the server, the coin pop-up, the
 * redirect of other types, and the read reward with its "share for more coins" pop-up.
 */
@Config(shadows = RenderedWebView.class)
public class NewsDetailWebActivityTest extends AppTest {

    static NewsDetailWebActivity openWeb(String id) {
        final NewsDetailWebActivity a = (NewsDetailWebActivity) NewsDetailActivityTest.open(id, "17", "1");
        AppHost.runUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return web(a).getLastLoadedUrl() != null;
            }
        });
        return a;
    }

    static WebView webView(NewsDetailWebActivity a) {
        return ((com.app.wantoutiao.view.newsdetail.view.DetailWebNewsView) a.findViewById(R.id.dnv_newsview)).webView;
    }

    static ShadowWebView web(NewsDetailWebActivity a) {
        return Shadows.shadowOf(webView(a));
    }

    static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void readWebArticle() throws Exception {
        NewsDetailWebActivity a = openWeb("105");
        String url = web(a).getLastLoadedUrl();
        assertTrue(url.startsWith(AppHost.server.url() + "/web/article/105"));
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(page.contains("冬季养生小常识：这些习惯要坚持"));
        assertTrue(page.contains("imagelistner.exspand()"));

        // once loaded, the page's pictures are made to open the picture viewer
        web(a).getWebViewClient().onPageFinished(webView(a), url);
        assertTrue(web(a).getLastLoadedUrl().contains("window.imagelistner.openImage(imgurl,myid)"));

        // the coin button tells how many rewarded reads are left (50 before logging in)
        a.findViewById(R.id.page_head_function).performClick();
        assertTrue(popup().isShowing());
        assertEquals("今天还可以通过阅读获得50次金币奖励",
                ((TextView) popup().getContentView().findViewById(R.id.text)).getText().toString());

        // a link of another type (e.g. webtowantoutiao://?type=2&id=101) is shown natively
        Intent link = new Intent(a, NewsDetailWebActivity.class);
        link.putExtra("parameter1", "101");
        link.putExtra("parameter2", "1");
        AppHost.launch(link);
        final Intent[] next = new Intent[1];
        AppHost.runUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                next[0] = NewsDetailActivityTest.nextStarted();
                return next[0] != null;
            }
        });
        assertEquals(NewsDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("101", next[0].getStringExtra("parameter1"));
    }

    @Test
    public void readRewardThenShareOffer() {
        final ServerState.Account user = AppHost.newUser();
        final int gold = user.gold;
        NewsDetailWebActivity a = openWeb("106");
        NewsDetailWebActivity.JavascriptInterface js =
                (NewsDetailWebActivity.JavascriptInterface) web(a).getJavascriptInterface("imagelistner");
        // the page shows it all on load, the reader scrolls to its end a few seconds later
        js.exspand();
        RenderedWebView.pageHeight = 5000;
        NewsDetailActivityTest.layout(a);
        AppHost.run(2500);
        webView(a).scrollTo(0, 4000);
        AppHost.runUntil(15000, new Callable<Boolean>() {
            public Boolean call() {
                return user.gold == gold + 10;
            }
        });
        AppHost.run(300);
        assertEquals("阅读文章 +10金币", NewsDetailActivityTest.toast());
        assertEquals(String.valueOf(user.readsLeft),
                ((TextView) a.findViewById(R.id.page_head_function_msg)).getText().toString());
        AppHost.runUntil(3000, new Callable<Boolean>() {
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        assertEquals("分享文章可获得30金币",
                ((TextView) popup().getContentView().findViewById(R.id.text)).getText().toString());
    }
}
