/*
 * Drives the income screenshot screen in a Robolectric host. It opens SunIncomeActivity on
 * BASK_PAGE, checks the signed URL the WebView loads, and exercises the loading cover and the
 * screenshot share. screenshot first gives the WebView its parent's size, since no picture can be
 * taken of an unsized view, then taps the cut button and returns the share dialog. The logged-in
 * test follows the share through to the started intent and the saved image file. The logged-out
 * test first sees the unsized failure, then the refusal when no share app is installed.
 */
package com.app.wantoutiao.view.main.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.helper.ShareManagerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 38: 晒收入, the income page's screenshot shared to WeChat Moments.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunIncomeActivityTest extends AppTest {

    private static final String BASK_PAGE = "https://web.newsfeed.example/app/task/bask";

    /**
     * The title and url extras are what the activity is given; url is the unsigned page, and the
     * loaded URL shows the uid and verifyMsg query added to it.
     */
    private static Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunIncomeActivity.class);
        intent.putExtra("title", "晒收入");
        intent.putExtra("url", url);
        return AppHost.launch(intent);
    }

    /** Taps 截图分享 and waits for the share dialog that the screenshot brings up. */
    private static Dialog screenshot(final Activity sun) throws Exception {
        // a phone's WebView takes its frame through its Chromium delegate, which Robolectric's lacks:
        // give it the frame the phone would
        final View web = sun.findViewById(R.id.webview);
        AppHost.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The parent's size is copied only once it has a height; copying earlier would
                // leave the WebView zero-sized.
                return ((View) web.getParent()).getHeight() > 0;
            }
        });
        // Each pair names a private View field and the getter read from the parent: mRight takes
        // the parent's getWidth() and mBottom its getHeight(). For a 1080 by 1920 parent, the
        // WebView's right and bottom edges become 1080 and 1920.
        for (String[] side : new String[][]{{"mRight", "getWidth"}, {"mBottom", "getHeight"}}) {
            Field f = View.class.getDeclaredField(side[0]);
            f.setAccessible(true);
            f.setInt(web, (Integer) View.class.getMethod(side[1]).invoke(web.getParent()));
        }
        sun.findViewById(R.id.cut_pic).performClick();
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog must be showing and must hold the Moments button, so another dialog,
                // such as one shown while the picture is taken, does not end the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.share_money_to_weixin) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void incomeScreenshotToMoments() throws Exception {
        ShareManagerTest.installShareApps();
        ServerState.Account user = AppHost.newUser();
        Activity sun = open(BASK_PAGE);
        // the page signed for the user
        String loaded = shadowOf((WebView) sun.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the start of the URL is checked; the verifyMsg value after it is not.
        assertTrue(loaded, loaded.startsWith(BASK_PAGE + "?uid=" + user.uid + "&verifyMsg="));
        assertEquals("截图晒收入，邀请更多好友一起赚钱", ((TextView) sun.findViewById(R.id.shai_str)).getText().toString());
        // the page shown, the loading cover goes, and stays gone when the user comes back to the page
        WebView web = (WebView) sun.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand
        // with the loaded URL; that callback is expected to hide the cover.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        View cover = sun.findViewById(R.id.loadview);
        AppHost.runUntil(5000, () -> cover.getVisibility() == View.GONE);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A stop, restart and start cycle stands for the user leaving the page and coming back.
        instrumentation.callActivityOnStop(sun);
        instrumentation.callActivityOnRestart(sun);
        instrumentation.callActivityOnStart(sun);
        assertEquals(View.GONE, cover.getVisibility());

        Dialog dialog = screenshot(sun);
        dialog.findViewById(R.id.share_money_to_weixin).performClick();
        assertTrue(!dialog.isShowing());
        Intent sent = ShareManagerTest.nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        // The image arrives as a list of URIs under EXTRA_STREAM; only the first is checked, and
        // it must name share.jpg in the external cache dir and be non-empty.
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File shot = new File(images.get(0).getPath());
        assertEquals(new File(sun.getExternalCacheDir(), "share.jpg"), shot);
        assertTrue(shot.length() > 0);
    }

    @Test
    public void loggedOutWithoutWeChat() throws Exception {
        Activity sun = open(BASK_PAGE);
        String loaded = shadowOf((WebView) sun.findViewById(R.id.webview)).getLastLoadedUrl();
        // With no user logged in, the uid in the signed URL is 0.
        assertTrue(loaded, loaded.startsWith(BASK_PAGE + "?uid=0&verifyMsg="));
        // no picture can be taken of a page with no size yet: the wait ends and the user is told
        sun.findViewById(R.id.cut_pic).performClick();
        AppHost.runUntil(5000, () -> "获取图片失败,请稍后重试".equals(ShareManagerTest.toast()));
        // The latest dialog must exist here, so the failed attempt showed one, and it has been
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screenshot(sun).findViewById(R.id.share_money_to_weixin).performClick();
        assertEquals("请先安装微信客户端", ShareManagerTest.toast());
        // No share app was installed in this test, so the tap only shows a toast and starts no
        // intent.
        assertNull(ShareManagerTest.nextStarted());
    }
}
