/*
 * Drives the main screen under Robolectric to check how campaign pop-ups queue behind the new-user
 * red packet and the push prompt, and how often they come back. The helpers watch DialogManager's
 * current dialog. popup polls until a new, showing dialog that holds a given view is on top.
 * afterRedPacket starts or restarts MainActivity and closes the red packet, so the pop-ups queued
 * behind it can be awaited in turn. How often a campaign shows is read from the record
 * PreferenceManager2 keeps under PrefKeys.TOP_POPUP_DATA, which outlives the restarts within one
 * test.
 */
package com.app.wantoutiao.manager;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.utils.util.DateUtil;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.view.login.PhoneLoginNewActivity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.main.mine.MineFragmentTest;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.app.wantoutiao.view.user.usertask.TaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPopupManagerTest extends AppTest {

    /** The next pop-up shown with the view, once its picture has loaded. */
    static Dialog popup(int viewId, Dialog after) {
        // Polls for up to 30000 ms. Passing the previous dialog as after skips it even while it is
        // still current, so a chain of pop-ups can be walked one at a time; null accepts the first
        // match.
        AppHost.runUntil(30000, () -> {
            Dialog d = DialogManager.getInstance().getCurrentDialog();
            return d != null && d != after && d.isShowing() && d.findViewById(viewId) != null;
        });
        // Reads the current dialog again after the wait, so it returns the matched dialog only if
        // nothing replaced it in between.
        return DialogManager.getInstance().getCurrentDialog();
    }

    /** The new-user red packet, when it is on top (queued before the account's tasks came), closed by a tap beside its picture. */
    static void closeRedPacket() {
        Dialog top = DialogManager.getInstance().getCurrentDialog();
        // Does nothing unless the top dialog holds R.id.img, so it can be called whether or not
        // the packet came up or is still open.
        if (top != null && top.findViewById(R.id.img) != null) {
            ((View) top.findViewById(R.id.img).getParent().getParent()).performClick();
        }
    }

    /**
     * Kept between calls in one test so later calls can finish and relaunch the same screen rather
     * than go through the first start again.
     */
    private MainActivity main;

    /** The main screen started (again), its new-user red packet closed by a tap beside its picture. */
    Dialog afterRedPacket() {
        // The first call goes through MainStarter.startMain. Later calls finish the old screen and
        // launch a fresh MainActivity, so the pop-up logic runs again on the preferences left by
        // the earlier runs.
        if (main == null) {
            main = MainStarter.startMain();
        } else {
            main.finish();
            main = (MainActivity) AppHost.launch(new Intent(main, MainActivity.class));
        }
        // Passing null accepts any showing dialog with R.id.img, so the red packet is found even
        // with no dialog before it.
        Dialog redPacket = popup(R.id.img, null);
        ((View) redPacket.findViewById(R.id.img).getParent().getParent()).performClick();
        // Returned so the caller can pass it to popup as the dialog to skip while waiting for the
        // next one.
        return redPacket;
    }

    @Test
    public void campaignPopupsShowByTheirFrequencyAndTheActivityButtonNeedsLogin() throws Exception {
        // logged out: the red packet, then the once-a-day campaign, then the show-once one (to the sign-in)
        Dialog daily = popup(R.id.thumb, afterRedPacket());
        // The once-a-day pop-up records the day it was shown in yyyy-MM-dd form, so the stored
        // record must contain today's date once it is on screen.
        String today = DateUtil.formatNow("yyyy-MM-dd");
        assertTrue(PreferenceManager2.getInstance().getString(PrefKeys.TOP_POPUP_DATA, "").contains(today));
        daily.findViewById(R.id.iv_cancle).performClick();
        Dialog once = popup(R.id.thumb, daily);
        // Clears earlier starts, so started finds only the activity opened by this tap. Logged
        // out, that is the task page.
        MainStarter.clearStarted();
        once.findViewById(R.id.thumb).performClick();
        MainStarter.started(TaskActivity.class);

        // the same day: only the red packet; a day later the once-a-day one again, its picture opening its article
        afterRedPacket();
        AppHost.run(3000);
        // Same day, same screen: within 3 s no campaign follows the red packet, because both are
        // recorded as shown.
        assertNull(DialogManager.getInstance().getCurrentDialog());
        // Puts an earlier day in place of today in the record. This makes only the once-a-day
        // campaign due again, while the show-once one stays recorded as shown.
        PreferenceManager2.getInstance().setString(PrefKeys.TOP_POPUP_DATA, PreferenceManager2.getInstance()
                .getString(PrefKeys.TOP_POPUP_DATA, "").replace(today, "2000-01-01"));
        popup(R.id.thumb, afterRedPacket()).findViewById(R.id.thumb).performClick();
        // The once-a-day picture opens the article it names, here with parameter1 "101".
        assertEquals("101", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));
        AppHost.run(3000);
        assertNull(DialogManager.getInstance().getCurrentDialog());

        // the 活动 button: login first, then the campaign page
        main.findViewById(R.id.main_huodong).performClick();
        // Logged out, the button opens the phone login instead of the campaign page.
        MainStarter.started(PhoneLoginNewActivity.class);
        ServerState.Account me = AppHost.newUser();
        AppHost.run(600); // a second tap within 500 ms is ignored
        // Clears the login start, so the next check sees only what the second tap opens.
        MainStarter.clearStarted();
        main.findViewById(R.id.main_huodong).performClick();
        Intent page = MainStarter.started(WebActivity.class);
        // With the account from AppHost.newUser in place, the button goes straight to the web page
        // at the server's /web/activity path.
        assertEquals(AppHost.server.url() + "/web/activity", page.getStringExtra("url"));
        String url = MineFragmentTest.webUrl(AppHost.launch(page).findViewById(R.id.webView_container));
        // The page the web view loads must carry this account's signature, and the server renders
        // that account's gold into it.
        assertTrue(MineFragmentTest.get(MineFragmentTest.assertSigned(url, "/web/activity", me)).contains("<p>金币：" + me.gold + "</p>"));
    }

    @Test
    public void popupsStackOnThePushPromptWhichIsActedOnOnceTheyAreClosed() {
        AppHost.newUser().rated = true; // no rate-us dialog over the prompt
        // With system notifications off, the main screen also queues the push prompt, under the
        // pop-ups that cover it.
        Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainStarter.startMain();
        Dialog daily = popup(R.id.thumb, null);
        Dialog prompt = null;
        // Keeps the last dialog ever shown that holds R.id.push_na. It stays null if there is
        // none, and then the next assertion fails with a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prompt = d.findViewById(R.id.push_na) != null ? d : prompt;
        }
        assertTrue(prompt.isShowing());
        // Closes the once-a-day pop-up, then the show-once one, then the red packet, in the order
        // they stack.
        daily.findViewById(R.id.iv_cancle).performClick();
        popup(R.id.thumb, daily).findViewById(R.id.iv_cancle).performClick();
        closeRedPacket();
        // Once everything above it is closed, the prompt is the current dialog again.
        assertSame(prompt, DialogManager.getInstance().getCurrentDialog());
        prompt.findViewById(R.id.push_na).performClick();
        assertFalse(prompt.isShowing());
        // Acting on the prompt dismisses it and leaves DialogManager with nothing current.
        assertNull(DialogManager.getInstance().getCurrentDialog());
    }
}
