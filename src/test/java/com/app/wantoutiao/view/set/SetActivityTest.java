/*
 * Robolectric tests of the settings screen and of the rows on the Mine tab that lead away from it.
 * Switches and the text size are checked both as the screen shows them and as they are saved in
 * PreferenceManager2, and again on a fresh settings screen. Cache size and clearing, the store
 * rating link, the about page and the channel toast after five title taps are checked with files
 * written into the cache folders and Robolectric's started-activity queue. openMine logs a user
 * in, opens MainActivity on the Mine tab and empties AppHost.launchStarted before returning, so
 * last(...) afterwards finds only activities the test started.
 */
package com.app.wantoutiao.view.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.SwitchButton;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.mine.MineFragmentTest;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SetActivityTest extends AppTest {

    @Test
    public void mineGearOpensSettingsWhichKeepEachChoice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, so the wifi-only images switch takes effect at once.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity mine = openMine();
        mine.findViewById(R.id.user_shezhi_head).performClick();
        // Since openMine emptied the launched list, its last entry is the screen the gear opened.
        Activity set = last(AppHost.launchStarted());
        assertTrue(set instanceof SetActivity);
        assertEquals("中", text(set, R.id.textView_size));
        assertEquals("1.0.0", text(set, R.id.option_version_size));
        assertFalse(((SwitchButton) set.findViewById(R.id.option_wifi)).isChecked());

        set.findViewById(R.id.option_wifi).performClick();
        // Turning on images over wifi only while on mobile data sets AppConfig.imageEnabled to
        // false.
        assertFalse("no images on mobile data", AppConfig.imageEnabled);
        set.findViewById(R.id.option_shenyin).performClick();
        assertFalse(AppConfig.soundEnabled);
        // This taps the push switch, whose saved value is read through PrefKeys.KEY_PUSH below.
        set.findViewById(R.id.option_pull).performClick();
        set.findViewById(R.id.option_textsize).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        ((RadioGroup) sizes.findViewById(R.id.text_radio_group)).check(R.id.button4);
        sizes.findViewById(R.id.btn_positive).performClick();
        assertFalse(sizes.isShowing());
        assertEquals("特大", text(set, R.id.textView_size));

        SharedPreferences prefs = PreferenceManager2.getInstance().getPreferences();
        // Each default given to getBoolean or getInt is the opposite of the expected value, so a
        // missing key fails the assert.
        assertTrue(prefs.getBoolean(PrefKeys.KEY_WIFI, false));
        assertFalse(prefs.getBoolean("isSound", true));
        assertFalse(prefs.getBoolean(PrefKeys.KEY_PUSH, true));
        assertEquals(3, prefs.getInt(PrefKeys.KEY_TEXT_SIZE, 1));
        // A fresh settings screen reads the saved values rather than any state of the first one.
        Activity again = AppHost.launch(new Intent(set, SetActivity.class));
        assertEquals("特大", text(again, R.id.textView_size));
        assertTrue(((SwitchButton) again.findViewById(R.id.option_wifi)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.option_shenyin)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.option_pull)).isChecked());

        // Turning wifi-only images off again enables images while on mobile data.
        again.findViewById(R.id.option_wifi).performClick();
        assertTrue(AppConfig.imageEnabled);
    }

    @Test
    public void cacheIsShownThenClearedAndTheOtherRowsOpenTheirPages() throws Exception {
        // Two files of 1 MiB each, one per cache folder, make 2 × 1048576 bytes, shown as "2.0MB".
        fill(new File(AppConfig.IMAGE_CACHE_PATH, "a.jpg"));
        fill(new File(AppConfig.FILE_CACHE_PATH, "b.json"));
        final Activity set = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        // The cache size is computed asynchronously, so the label is polled.
        AppHost.runUntil(10000, () -> "2.0MB".equals(text(set, R.id.clear)));
        set.findViewById(R.id.option_clear).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("确定要清除缓存吗？", ((TextView) prompt.findViewById(R.id.tv_desc)).getText().toString());
        prompt.findViewById(R.id.btn_positive).performClick();
        AppHost.runUntil(10000, () -> "0.0MB".equals(text(set, R.id.clear)));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConfig.IMAGE_CACHE_PATH, "a.jpg").exists());
        assertFalse(new File(AppConfig.FILE_CACHE_PATH, "b.json").exists());
        // With nothing left, a second tap on the clear row toasts that there is no cache instead
        // of prompting.
        set.findViewById(R.id.option_clear).performClick();
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.option_pingfen).performClick();
        Intent market = Shadows.shadowOf(set).getNextStartedActivity();
        assertEquals("market://details?id=com.app.wantoutiao", market.getDataString());
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent, so the app's no-store toast path is taken; it is turned off again so later
        // rows can start their pages.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        set.findViewById(R.id.option_pingfen).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        set.findViewById(R.id.option_about).performClick();
        Activity about = last(AppHost.launchStarted());
        assertTrue(about instanceof WebActivity);
        android.webkit.WebView web = find(about.getWindow().getDecorView());
        assertEquals(AppHost.server.url() + "/app/task/about", Shadows.shadowOf(web).getLastLoadedUrl());
        // The loaded URL is fetched from the test server to check the page's title.
        assertTrue(MineFragmentTest.get(Shadows.shadowOf(web).getLastLoadedUrl()).contains("<title>赚钱攻略</title>"));

        // Four taps on the title show no channel toast; String.valueOf turns a missing toast into
        // "null", so it still works with no toast.
        for (int i = 0; i < 4; i++) {
            set.findViewById(R.id.page_head_title).performClick();
        }
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当前渠道"));
        // The fifth tap shows the channel toast.
        set.findViewById(R.id.page_head_title).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当前渠道:\n"));
    }

    @Test
    public void mineFeedbackAndOfficialQQ() {
        final Activity mine = openMine();
        mine.findViewById(R.id.option_task_yijianfankui).performClick();
        final Activity feedback = last(AppHost.launchStarted());
        // The activity FeedbackAPI records is the one just launched, so the feedback page comes
        // from it.
        assertSame(feedback, FeedbackAPI.activity);
        // The feedback fragment is added later, so the test waits for it in R.id.content.
        AppHost.runUntil(5000, () -> ((android.support.v4.app.FragmentActivity) feedback).getSupportFragmentManager()
                .findFragmentById(R.id.content) != null);
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.support.v4.app.FragmentActivity) feedback)
                .getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // Child 0 of the page is the text box and child 1 the send button; sending empty text is
        // refused with a toast.
        page.getChildAt(1).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) page.getChildAt(0)).setText("夜间模式的字太暗了");
        page.getChildAt(1).performClick();
        AppHost.runUntil(10000, () -> "反馈已发送,感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
        // The test server keeps the feedback texts in order, so the last is the one just sent.
        List<String> kept = AppHost.server.state().feedbacks;
        assertEquals("夜间模式的字太暗了", kept.get(kept.size() - 1));

        pause(); // the Mine rows ignore a second tap within 500 ms
        mine.findViewById(R.id.option_guanfangQQ).performClick();
        Intent qq = Shadows.shadowOf(mine).getNextStartedActivity();
        // The official chat row starts a view intent for the chat link, with no check that an app
        // handles it.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1", qq.getDataString());
        // With no activity resolving the chat link, the row toasts and starts nothing, so the
        // queue is empty.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pause();
        mine.findViewById(R.id.option_guanfangQQ).performClick();
        assertEquals("当前QQ版本不支持直接跳转", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(mine).getNextStartedActivity());
    }

    /** A logged-in user on the Mine tab. */
    private static Activity openMine() {
        // The launched list is emptied before MainActivity opens and again after the Mine tab
        // shows, so anything started while logging in or loading the tab is never taken by
        // last(...).
        AppHost.newUser();
        AppHost.launchStarted();
        final Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_my_btn).performClick();
        // The Mine tab's views appear only after the tab switch runs, so the settings head is
        // polled for.
        AppHost.runUntil(10000, () -> main.findViewById(R.id.user_shezhi_head) != null);
        AppHost.launchStarted();
        return main;
    }

    private static void pause() {
        // Advances the main looper's clock by 600 ms, running any task that falls due in that
        // time.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    private static void fill(File file) throws IOException {
        // Parent folders are made first, since the cache folders may not exist yet; the file holds
        // 1 MiB of zeros.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024 * 1024]);
        }
    }

    private static android.webkit.WebView find(android.view.View v) {
        // Depth-first search of the view tree for the first WebView; null when there is none.
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static Activity last(List<Activity> list) {
        // Fails with an index error on an empty list, so callers use it only after a launch.
        return list.get(list.size() - 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
