/*
 * Opens article detail screens against the test server and works their share panel, checking the
 * clipboard, the intents handed to WeChat, QQ and the system chooser, the toasts, and the gold the
 * server adds for a reported share. Its static helpers (installShareApps, toast, waitForToast,
 * nextStarted) are shared with the other share tests. Each panel action closes the panel, so every
 * action starts from a fresh panel.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsContent;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 36: the share panel of the detail screens (ShareManager) and the share reported to MY_SHARE_URL.
 */
public class ShareManagerTest extends AppTest {

    /**
     * Set by openArticle and read by the panel helper in the first test.
     */
    private Activity detail;

    /** WeChat and QQ are on the phone, and the system's share chooser. */
    public static void installShareApps() {
        Context app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing the package info is enough to make these packages present on the phone.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // Without a resolver for ACTION_CHOOSER the chooser intent would resolve to nothing on the
        // test phone.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // The app's toasts use a custom view whose text is in utils_toast_text. A toast without a
        // view falls back to its plain text. The result is null when no toast was shown.
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.utils_toast_text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(final String text) {
        // Matches the latest toast only. A toast with the same text from earlier ends the wait at
        // once, which is why callers reset toasts between repeats.
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    public static Intent nextStarted() {
        // Pops from the application's queue of started activities and gives null when nothing is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The article detail screen as NewsRouter opens it; returns the article it loaded. */
    private NewsContent openArticle(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // parameter1 is the article id. The article-not-found test leaves out parameter2.
        intent.putExtra("parameter1", id);
        intent.putExtra("parameter2", "1");
        detail = AppHost.launch(intent);
        // The private newsContent field is read by reflection. It becomes non-null once the
        // article has loaded, and that is what the wait polls for.
        final Field content = NewsDetailActivity.class.getDeclaredField("newsContent");
        content.setAccessible(true);
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return content.get(detail) != null;
            }
        });
        return (NewsContent) content.get(detail);
    }

    private static View panel(Activity detail) {
        // Each call taps the share button again and returns the newest dialog's view. It asserts
        // that this dialog is showing.
        detail.findViewById(R.id.iv_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        return panel.getWindow().getDecorView();
    }

    @Test
    public void shareAnArticleFromItsDetailScreen() throws Exception {
        installShareApps();
        ServerState.Account user = AppHost.newUser();
        // Taken before any share, so the reward can be checked as an exact +30 on the server's
        // account.
        final int gold = user.gold;
        NewsContent article = openArticle("101");
        View panel = panel(detail);
        // the article page: report, no delete or defriend
        assertEquals(View.VISIBLE, panel.findViewById(R.id.imageView_jubao).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.imageView_delete).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.imageView_defriend).getVisibility());

        panel.findViewById(R.id.imageView_copyurl).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(article.getShareUrl());
        assertEquals(article.getShareUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", toast());

        // WeChat friend: the link handed to WeChat, the share reported and the day's share task rewarded
        panel = panel(detail);
        panel.findViewById(R.id.imageView_wechat).performClick();
        Intent wx = nextStarted();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertNotNull(article.getShareWxurl());
        // WeChat gets the share title and the WeChat link on two lines.
        assertEquals(article.getShareTitle() + "\n" + article.getShareWxurl(), wx.getStringExtra(Intent.EXTRA_TEXT));
        waitForToast("分享文章 +30金币");
        assertEquals(gold + 30, user.gold);

        // QQ through the share SDK: reported when it reports the share done; the task was already rewarded
        panel = panel(detail);
        panel.findViewById(R.id.imageView_qq).performClick();
        waitForToast("分享成功");
        // The QQ share is reported too, but the day's share task was already rewarded, so the gold
        // stays at +30.
        assertEquals(gold + 30, user.gold);

        // Moments: the link through the system's share chooser
        panel = panel(detail);
        panel.findViewById(R.id.imageView_wechatmoments).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, and that inner intent carries the article's
        // share URL.
        assertEquals(article.getShareUrl(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // report hands on to the report dialog (REPORT_URL)
        panel = panel(detail);
        panel.findViewById(R.id.imageView_jubao).performClick();
        // The report dialog is recognised by its report_submit view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.report_submit) != null);
    }

    @Test
    public void articleThatDidNotLoad() {
        // logged out, the phone without WeChat, the article not found: the panel has nothing to share
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // The server has no article 999, so the screen ends on its error page.
        intent.putExtra("parameter1", "999");
        final Activity detail = AppHost.launch(intent);
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.error_page).isShown();
            }
        });
        View panel = panel(detail);
        panel.findViewById(R.id.imageView_copyurl).performClick();
        assertEquals("复制失败", toast());
        // A failed copy leaves the panel open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        panel.findViewById(R.id.imageView_wechat).performClick();
        assertEquals("请先安装微信", toast());
        assertNull(nextStarted());
    }
}
