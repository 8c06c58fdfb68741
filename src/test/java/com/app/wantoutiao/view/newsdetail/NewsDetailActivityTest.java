/*
 * Robolectric tests that drive the native article screen end to end against the test server held
 * by AppHost. Each test builds a NewsEntity, routes it through NewsRouter.openNews as the feed
 * would, takes the newest launched activity and then polls with AppHost.runUntil, because the
 * article, ads and rewards arrive asynchronously. The shadow WebView never finishes a page or
 * takes a size by itself, so openArticle calls the activity's own page-finished callback and the
 * RenderedWebView shadow supplies a content height for scrolling. The helpers for the WebView
 * shadow, the JS bridge, layout, toasts and started intents are shared with the web and video
 * article tests in this package.
 */
package com.app.wantoutiao.view.newsdetail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.HackyViewPager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.set.SetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import server.ReadingRoutes;
import server.ServerState;

import static org.junit.Assert.*;

/**
 * Native articles (NewsDetailActivity) opened from a feed item through NewsRouter: the article and its
 * JS bridge, the read reward, the picture viewer, the text size and the report.
 */
@Config(shadows = RenderedWebView.class)
public class NewsDetailActivityTest extends AppTest {

    /** Opens the item as the feed does and returns the screen. */
    public static Activity open(String id, String type, String source) {
        NewsEntity entity = new NewsEntity();
        entity.setArticleId(id);
        entity.setArticleType(type);
        // openNews must report that it handled the entity, or the test stops here before looking
        // for a screen.
        assertTrue(NewsRouter.openNews(entity, RuntimeEnvironment.getApplication(), source));
        // The newest launched activity is the one the router just started, so earlier launches
        // still in the list are never returned.
        List<Activity> started = AppHost.launchStarted();
        return started.get(started.size() - 1);
    }

    /** Opens the article and lets its page finish loading, as a phone's WebView reports it. */
    static NewsDetailActivity openArticle(String id, String source) {
        NewsDetailActivity a = (NewsDetailActivity) open(id, "1", source);
        // The activity hands the article's HTML to loadDataWithBaseURL only after fetching it from
        // the server, so this waits up to 10 seconds for that call to be recorded.
        AppHost.runUntil(10000, () -> web(a).getLastLoadDataWithBaseURL() != null);
        // Robolectric never completes a page load, so the activity's own WebViewClient is told the
        // page finished; the height probe and other after-load steps run only from this callback.
        web(a).getWebViewClient().onPageFinished((WebView) a.findViewById(R.id.detail_news_webview), "about:blank");
        // Runs the work the activity posts after the page finishes for 800 ms, such as the height
        // request that readArticleAndItsBridge checks.
        AppHost.run(800);
        return a;
    }

    /**
     * ShadowWebView records the arguments of the last loadUrl and loadDataWithBaseURL calls and
     * the registered JS interfaces, and the tests read these instead of a rendered page.
     */
    static ShadowWebView web(Activity a) {
        return Shadows.shadowOf((WebView) a.findViewById(R.id.detail_news_webview));
    }

    /**
     * The activity registers its bridge under the name "imagelistner"; calling its methods here
     * stands in for the page's script calling them.
     */
    static NewsDetailActivity.JavascriptInterface js(Activity a) {
        return (NewsDetailActivity.JavascriptInterface) web(a).getJavascriptInterface("imagelistner");
    }

    /**
     * Robolectric does no layout pass by itself, so the whole window is measured and laid out at
     * exactly 1080 by 1920; under RenderedWebView a wrapped WebView then takes pageHeight, which
     * gives the enclosing ScrollView content to scroll.
     */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The text of the latest toast, plain or with an icon. */
    public static String toast() {
        // A toast with a custom view carries its text in utils_toast_text; when there is no toast
        // or no view, the text recorded by ShadowToast is returned instead.
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) t.getView().findViewById(R.id.utils_toast_text)).getText().toString();
    }

    public static Intent nextStarted() {
        // Each call removes one intent from the application's queue of started activities, so
        // repeated calls walk through them in order and give null once the queue is empty.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity, and returns its intent. */
    public static Intent awaitStarted() {
        // The one-element array lets the polling lambda keep the intent it removed, which would
        // otherwise be lost from the queue.
        Intent[] next = new Intent[1];
        AppHost.runUntil(5000, () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void readArticleAndItsBridge() throws Exception {
        // A comment is posted on article 102 first, so its comment counter reads 1.
        CommentJobsTest.post(CommentJobsTest.someone("甲"), "102", "0", "好消息");
        NewsDetailActivity a = openArticle("102", "1");
        // The native article is loaded as HTML data rather than by URL, so its title is looked for
        // in that data.
        assertTrue(web(a).getLastLoadDataWithBaseURL().data.contains("国产新能源汽车销量再创新高"));
        // once loaded, the page is asked for its height
        assertEquals("javascript:window.imagelistner.run(document.documentElement.scrollHeight);", web(a).getLastLoadedUrl());
        assertEquals("财经观察", ((TextView) a.findViewById(R.id.page_head_author)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_commentSum)).getText().toString());
        // above the article the feed's own ad, below it its GDT ad
        TextView topAd = (TextView) a.findViewById(R.id.detail_news_top_ad).findViewById(R.id.ad_name);
        assertEquals("看新闻领金币，邀请好友再得奖励", topAd.getText().toString());
        TextView ad = (TextView) a.findViewById(R.id.detail_news_ad).findViewById(R.id.ad_name);
        // The lower ad is filled later than the page, hence polling rather than a single assert.
        AppHost.runUntil(5000, () -> "广告 gdt-feed-1".equals(ad.getText().toString()));
        // related reading opens the next article, marked as coming from a related item
        ViewGroup related = (ViewGroup) a.findViewById(R.id.detail_news_related_list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_news_related).getVisibility());
        related.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // parameter1 carries the article id of the related row.
        assertEquals("101", next.getStringExtra("parameter1"));
        assertEquals("2", next.getStringExtra("parameter2"));
        // the page's calls: open news by id (a gallery), comment (log in first), a Taobao item (its page opens)
        js(a).openNewsById("107", "2");
        assertEquals(ImageDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No user is logged in in this test, so commenting starts a login screen, matched by part
        // of its class name.
        js(a).commentNews();
        assertTrue(nextStarted().getComponent().getClassName().contains("Login"));
        js(a).toTaobaoWithIdAndUrl("", "https://item.taobao.com/item.htm?id=1");
        // The item link's view intent is started asynchronously, so it is awaited rather than
        // taken at once.
        Intent item = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, item.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=1", item.getDataString());
    }

    @Test
    public void readRewardOncePerArticle() {
        ServerState.Account user = AppHost.newUser();
        // The server's account object is updated in place as rewards are paid, so the starting
        // values are copied now for later comparison.
        int gold = user.gold, reads = user.readsLeft;
        NewsDetailActivity first = openArticle("101", "1");
        // the reader leaves for a moment (a picture, a share) and comes back: the read time counts on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        readToEnd(first);
        // The read reward of 10 gold is paid some seconds after the reader reaches the end, so
        // this polls for up to 15 seconds.
        AppHost.runUntil(15000, () -> user.gold == gold + 10);
        // A further 300 ms lets the toast and the locally cached user task catch up with the
        // server.
        AppHost.run(300);
        assertEquals(reads - 1, user.readsLeft);
        assertEquals("阅读文章 +10金币", toast());
        // The cached task's remaining reads must match the server's count, which fell by one.
        assertEquals(String.valueOf(reads - 1), UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum());
        // a pushed article pays its push reward at once; the same article read again pays nothing
        openArticle("103", "2_umeng");
        AppHost.runUntil(5000, () -> user.gold == gold + 30);
        // After 8 seconds gold and reads are unchanged, which shows a second full read of article
        // 101 pays nothing.
        readToEnd(openArticle("101", "1"));
        AppHost.run(8000);
        assertEquals(gold + 30, user.gold);
        assertEquals(reads - 1, user.readsLeft);
    }

    /** The page reports a long article, the reader expands it and scrolls most of the way down. */
    private static void readToEnd(NewsDetailActivity a) {
        // The page reports a height of 5000 through the same bridge call it is asked to make after
        // loading.
        js(a).run(5000);
        AppHost.run(100);
        a.findViewById(R.id.detail_news_expand).performClick();
        // pageHeight is static, so it applies to every shadowed WebView; it is set before layout
        // so the WebView measures at 6000 pixels.
        RenderedWebView.pageHeight = 6000;
        layout(a);
        ((ScrollView) a.findViewById(R.id.dnv_newsview)).scrollTo(0, 4500);
    }

    @Test
    public void viewAndSavePictures() {
        NewsDetailActivity a = openArticle("102", "1");
        String html = web(a).getLastLoadDataWithBaseURL().data;
        // The first picture's URL is cut from the generated HTML, between "openImage('" (11
        // characters) and "','0')"; the second argument selects the pager position, and position 1
        // shows as "2/4".
        js(a).openImage(html.substring(html.indexOf("openImage('") + 11, html.indexOf("','0')")), "1");
        // The viewer is the only activity launched since openArticle drained the list, so it is at
        // index 0.
        ImageShowActivity show = (ImageShowActivity) AppHost.launchStarted().get(0);
        // three pictures and the article's picture ad after them
        assertEquals(4, ((HackyViewPager) show.findViewById(R.id.hvp_imagecontainer)).getAdapter().getCount());
        assertEquals("2/4", ((TextView) show.findViewById(R.id.tv_desc)).getText().toString());

        // Saving writes to external storage, so the permission is granted on the shadow
        // application first.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(AppConfig.DOWNLOAD_PATH, "50e3c2.png.jpg");
        // Deleting any earlier copy means the size check below can only pass if this save wrote
        // the file.
        saved.delete();
        show.findViewById(R.id.tv_appright).performClick();
        AppHost.runUntil(10000, () -> ShadowToast.getLatestToast() != null);
        assertEquals("图片已保存到相册", toast());
        assertTrue(saved.length() > 0);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // After saving, the newest broadcast asks the media scanner to pick up the file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        // back closes the viewer alone
        show.onBackPressed();
        assertTrue(show.isFinishing());
        assertFalse(a.isFinishing());

        // a picture the server no longer has is not saved
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
        gone.putStringArrayListExtra("parameter1", new java.util.ArrayList<String>(java.util.Collections.singletonList(
                AppHost.server.url() + "/pictures/gone")));
        File missing = new File(AppConfig.DOWNLOAD_PATH, "gone.jpg");
        // Deleted first, so the exists check shows the failed download left no file behind.
        missing.delete();
        AppHost.launch(gone).findViewById(R.id.tv_appright).performClick();
        AppHost.runUntil(10000, () -> "下载失败,网络异常".equals(toast()));
        assertFalse(missing.exists());
        // without pictures the viewer closes
        assertTrue(AppHost.launch(new Intent(a, ImageShowActivity.class)).isFinishing());
    }

    @Test
    public void changeTextSize() {
        NewsDetailActivity a = openArticle("101", "1");
        WebView web = (WebView) a.findViewById(R.id.detail_news_webview);
        // The default text size gives a text zoom of 100.
        assertEquals(100, web.getSettings().getTextZoom());
        a.findViewById(R.id.page_head_function).performClick();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        panel.findViewById(R.id.imageView_font).performClick();
        View slider = panel.findViewById(R.id.slideSelectView);
        // The slider gets a 1000 by 200 frame by hand because no layout pass sizes it.
        slider.layout(0, 0, 1000, 200);
        // a tap on the fourth of the five marks (特大)
        float x = 24 * slider.getResources().getDisplayMetrics().density;
        x += (1000 - 2 * x) * 3 / 4;
        // A down and an up at the same point count as a tap on that mark.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 100, 0));
        // The fourth mark is stored as index 3, and that index gives a zoom of 130.
        assertEquals(3, PreferenceManager2.getInstance().getPreferences().getInt(PrefKeys.TEXT_SIZE, -1));
        assertEquals(130, web.getSettings().getTextZoom());
        // The zoom changes on the page already loaded, whose data still holds article 101.
        assertTrue(web(a).getLastLoadDataWithBaseURL().data.contains("城市地铁新线"));

        // the settings screen shows the size and changes it for the next article
        SetActivity set = (SetActivity) AppHost.launch(new Intent(a, SetActivity.class));
        assertEquals("特大", ((TextView) set.findViewById(R.id.textView_size)).getText().toString());
        set.findViewById(R.id.option_textsize).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The option with android.R.id.button1 is chosen and btn_positive confirms it, which
        // stores 小; the next article then opens at zoom 85.
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("小", ((TextView) set.findViewById(R.id.textView_size)).getText().toString());
        assertEquals(85, ((WebView) openArticle("103", "1").findViewById(R.id.detail_news_webview)).getSettings().getTextZoom());
    }

    @Test
    public void reportArticle() {
        ServerState.Account user = AppHost.newUser();
        NewsDetailActivity a = openArticle("104", "1");
        a.findViewById(R.id.iv_report).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Submitting with no reason checked is refused with a toast and sends nothing.
        dialog.findViewById(R.id.report_submit).performClick();
        assertEquals("请选择举报原因", toast());
        CheckBox reason = (CheckBox) ((ViewGroup) dialog.findViewById(R.id.report_reasons)).getChildAt(1);
        reason.setChecked(true);
        dialog.findViewById(R.id.report_submit).performClick();
        // The dialog closes once the report has been sent, so its closing is awaited before
        // reading the server.
        AppHost.runUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.report_success), toast());
        // The server keeps reports in order, so the last one is this report; it carries the
        // article id, report type "1", the user's uid and the label of the checked reason.
        List<ReadingRoutes.Report> reports = ReadingRoutes.of(AppHost.server).reports();
        ReadingRoutes.Report r = reports.get(reports.size() - 1);
        assertEquals("104", r.objectId);
        assertEquals("1", r.reportType);
        assertEquals(user.uid, r.uid);
        assertEquals(reason.getText().toString(), r.reason);
    }
}
