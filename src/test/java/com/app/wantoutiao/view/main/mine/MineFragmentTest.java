/*
 * Checks the Mine tab against the local server: the account figures, the rows the start-up config
 * shows, the banner, and the web pages each row opens, for both earnings and invites. The helpers
 * work together: start runs the real launch path and returns the MainActivity; tap waits out the
 * double-tap guard before clicking; open expects exactly one started activity; assertPage and
 * assertSigned check a WebActivity's title and that its URL is signed for the user; get fetches
 * that URL over HTTP. Because get loads what the server returns for the app's own URL, a bad
 * signature or wrong amount shows up in the page body.
 */
package com.app.wantoutiao.view.main.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.utils.util.NumberUtils;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.app.wantoutiao.view.user.usertask.TaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MineFragmentTest extends AppTest {

    /** Jobs 51, 55 and 59: after the app's start, the Mine page shows the account and opens its signed pages. */
    @Test
    public void mineShowsTheAccountAndOpensTheEarningsPages() throws Exception {
        ServerState.Account me = AppHost.newUser();
        // 1234 fen must show as "12.34" wherever money is displayed.
        me.cashFen = 1234;
        Activity main = start();
        main.findViewById(R.id.main_my_btn).performClick();
        waitFor(main, R.id.tv_user_shouyi, "12.34");
        // The field with the "shoucang" id shows the gold balance.
        assertEquals(String.valueOf(me.gold), text(main, R.id.tv_user_shoucang));
        assertEquals("签到", text(main, R.id.option_qiandao));
        assertEquals("0", text(main, R.id.apprenticeInfo));
        waitFor(main, R.id.option_ad_text, "限时福利：新人专享红包");
        assertEquals(View.VISIBLE, main.findViewById(R.id.option_ad).getVisibility());
        // the start-up config shows every row; the campaign's image entry is the banner
        for (int row : new int[]{R.id.option_task_zhuanqian, R.id.option_task_tixian, R.id.option_task_wenti,
                R.id.option_task_shoutu, R.id.option_task_jifenpaihangbang, R.id.option_task_shoutu_list}) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bannerHeight)).getChildAt(0);
        banner.getChildAt(0).performClick();
        // The banner's first image must start the task screen.
        assertTrue(AppHost.launchStarted().get(0) instanceof TaskActivity);

        // Fetching the signed earnings URL confirms the server accepts the signature and renders
        // this account's gold and change.
        assertTrue(get(assertPage(open(main, R.id.tv_user_shouyi_layout), "收入明细", "/apps/my/myearn", me))
                .contains("<p>金币：" + me.gold + "</p><p>零钱：12.34元</p>"));
        assertTrue(get(assertPage(open(main, R.id.option_task_shoutu), "零钱排行榜", "/apps/my/sChangeList", me))
                .contains("名，零钱12.34元"));
        assertTrue(get(assertPage(open(main, R.id.option_task_wenti), "常见问题", "/app/problem", me)).contains("怎样获得金币"));
        // The withdraw page is kept, because the withdrawal-record page opens from its header
        // button.
        Activity withdraw = open(main, R.id.option_task_tixian);
        assertTrue(get(assertPage(withdraw, "提现", "/apps/my/withdrawalsInformation", me)).contains("可提现零钱：12.34元"));
        assertTrue(get(assertPage(open(withdraw, R.id.page_head_function_text), "提现记录", "/apps/my/withdrawalsList", me))
                .contains("暂无提现记录"));
        // job 59: the own ad's landing page
        assertTrue(get(webUrl(open(main, R.id.option_ad).findViewById(R.id.webView_container))).contains("限时福利：新人专享红包"));
        assertTrue(open(main, R.id.option_task_zhuanqian) instanceof TaskActivity);
    }

    /** Job 54: the invite tab, the invite rows, the share icons, and entering a friend's invite code. */
    @Test
    public void inviteTabRowsShareIconsAndInviteCode() throws Exception {
        ServerState.Account me = AppHost.newUser();
        // A second account, so that invite codes can be exchanged between two users.
        ServerState.Account friend = AppHost.server.state().newAccount("13700000001", "123456", "好友");
        // a phone with WeChat and the system's share chooser
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // An installed package plus a chooser activity with an ACTION_CHOOSER filter let the app
        // find these on the package manager, so its share path has a target to start.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        pm.installPackage(wechat);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, filter);
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Lets the start-up requests settle before the first tap.
        AppHost.run(1000);
        tap(main, R.id.main_shoutu);
        // The invite tab's page must be signed for the user and show the user's uid as the invite
        // code.
        assertTrue(get(assertSigned(webUrl(main.findViewById(R.id.webView_container)), "/apps/apprentice/acceptApprentice", me))
                .contains("邀请码：" + me.uid));
        tap(main, R.id.main_my_btn);
        waitFor(main, R.id.yaoqingpengyou, "邀请好友赚零钱");

        assertPage(open(main, R.id.option_task_yaoqing), "邀请", "/apps/apprentice/shareMaster", me);
        assertPage(open(main, R.id.apprenticeInfoLayout), "我的好友", "/apps/apprentice/list", me);
        // The invite link is the invite page with the user's uid as its code.
        String link = AppHost.server.url() + "/apps/my/invite?code=" + me.uid;
        String face = webUrl(open(main, R.id.imageView_face).findViewById(R.id.webView_container));
        // The face-to-face page loads the invite link with the user's uid appended.
        assertTrue(face.startsWith(link + "&uid="));
        // the face-to-face page shows my invite; it enters no code
        String invite = get(face);
        assertTrue(invite.contains("邀请码：" + me.uid + "</p><p>邀请链接：" + link) && !invite.contains("不能填写自己的邀请码"));
        assertEquals("朋友圈", ((TextView) main.findViewById(R.id.imageView_wechat)).getText().toString());
        tap(main, R.id.imageView_wechat);
        AppHost.run(600);
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser whose EXTRA_INTENT carries the share intent; its text
        // must be the bare invite link.
        assertEquals(link, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the invite-code page takes the friend's code; back on Mine the row is gone and the coins are in
        Activity page = open(main, R.id.option_task_shoutu_list);
        String url = assertPage(page, "输入邀请码", "/apps/my/invite", me);
        // Adding inviteCode to the signed URL submits the friend's code; the reply reports 100
        // gold credited.
        assertTrue(get(url + "&inviteCode=" + friend.uid).contains("填写成功，获得100金币"));
        page.finish();
        // Finishing the page and delivering its result to Mine makes the Mine tab reload the
        // account, so the gold and the hidden row can be checked.
        Shadows.shadowOf(main).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(main, R.id.tv_user_shoucang, String.valueOf(me.gold));
        assertEquals(View.GONE, main.findViewById(R.id.option_task_shoutu_list).getVisibility());
        // The code's owner is credited too; this reads the friend's server-side balance.
        assertEquals(300, friend.gold);
    }

    /** Job 54: a friend entered my code; at the next start the app tells me, and Mine counts the friend. */
    @Test
    public void aNewApprenticeIsToldAtStartAndCounted() throws Exception {
        ServerState.Account me = AppHost.newUser();
        me.rated = true; // no rate-us dialog over the tip
        ServerState.Account friend = AppHost.server.state().newAccount("13700000002", "123456", "好友");
        // The code is entered before the launch, so the start-up check finds one new friend.
        enterCode(friend, me);
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The tip dialog comes asynchronously, so the wait is for the latest dialog to hold a text
        // view.
        AppHost.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        assertEquals("恭喜！您新收了1个好友，好友阅读您也能获得奖励",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        main.findViewById(R.id.main_my_btn).performClick();
        waitFor(main, R.id.apprenticeInfo, "1");
        assertTrue(get(assertPage(open(main, R.id.apprenticeInfoLayout), "我的好友", "/apps/apprentice/list", me))
                .contains("（ID " + friend.uid + "）"));
    }

    static Activity start() {
        // Permissions are granted before launch; the launcher intent then goes through the app's
        // normal start screens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        final Activity[] main = new Activity[1];
        // Polls the launched activities and keeps the last MainActivity found; after 30 seconds
        // without one, runUntil ends the wait.
        AppHost.runUntil(30000, () -> {
            for (Activity a : AppHost.launchStarted()) {
                main[0] = a instanceof MainActivity ? a : main[0];
            }
            return main[0] != null;
        });
        return main[0];
    }

    /** Taps the view and creates the activity the app starts. */
    public static Activity open(Activity from, int id) {
        tap(from, id);
        List<Activity> started = AppHost.launchStarted();
        // Exactly one activity must have been started, so a tap that starts none or two fails
        // here.
        assertEquals(1, started.size());
        return started.get(0);
    }

    /** A WebActivity with the title, loading the page signed for the user; returns the URL. */
    public static String assertPage(Activity page, String title, String path, ServerState.Account me) {
        assertTrue(page instanceof WebActivity);
        assertEquals(title, text(page, R.id.page_head_title));
        return assertSigned(webUrl(page.findViewById(R.id.webView_container)), path, me);
    }

    public static String assertSigned(String url, String path, ServerState.Account me) {
        Uri uri = Uri.parse(url);
        // Everything before '?' must be the server URL plus the path; a URL with no query makes
        // indexOf return -1, and substring then throws.
        assertEquals(AppHost.server.url() + path, url.substring(0, url.indexOf('?')));
        assertEquals(me.uid, uri.getQueryParameter("uid"));
        // verifyMsg must equal NumberUtils.encrypt over uid, the URL's own timestamp and the fixed
        // salt suffix, so the test needs no knowledge of the clock.
        assertEquals(NumberUtils.encrypt("uid=" + me.uid + "&timestamp=" + uri.getQueryParameter("timestamp")
                + "&YOUR_SIGN_SALT"), uri.getQueryParameter("verifyMsg"));
        return url;
    }

    public static String webUrl(View container) {
        // The container's first child is the WebView; a null last URL means nothing has loaded yet
        // and fails the assert.
        String url = Shadows.shadowOf((WebView) ((ViewGroup) container).getChildAt(0)).getLastLoadedUrl();
        assertNotNull(url);
        return url;
    }

    /** Taps the view after the half second in which the app ignores a second tap. */
    public static void tap(Activity a, int id) {
        // 1100 ms of run time clears the half-second guard with room to spare.
        AppHost.run(1100);
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void waitFor(final Activity a, final int id, final String text) {
        // Polls up to 10 seconds, because the Mine figures arrive from asynchronous requests.
        AppHost.runUntil(10000, () -> text.equals(text(a, id)));
    }

    /** The friend enters my invite code on the invite page, signed as the friend's app signs it. */
    public static void enterCode(ServerState.Account friend, ServerState.Account me) throws Exception {
        // The current time is the timestamp, and the signature is built as assertSigned checks it,
        // but with the friend's uid.
        String sign = "uid=" + friend.uid + "&timestamp=" + System.currentTimeMillis();
        assertTrue(get(AppHost.server.url() + "/apps/my/invite?" + sign + "&verifyMsg="
                + NumberUtils.encrypt(sign + "&YOUR_SIGN_SALT") + "&inviteCode=" + me.uid).contains("填写成功"));
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes Scanner return the whole body as one token; an empty body
            // makes next() throw NoSuchElementException, and try-with-resources closes the stream
            // either way.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
