/*
 * Checks the home tab's header icons for logged-out and logged-in users. Logged out, the red
 * packet leads to phone login, and the coin tip reports 50 remaining reads. Logged in, the
 * first-run coach mark is cleared, which sets the "main_show" preference; then the chest dialog
 * appears by itself, claiming it shows +30, the header counts down an hour, and the red packet
 * opens the task screen in sign-in mode. The coinTip and shown helpers read pop-ups and dialogs
 * without holding references between steps.
 */
package com.app.wantoutiao.view.main.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.login.PhoneLoginNewActivity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.user.usertask.TaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends AppTest {

    /**
     * Clicks the coin icon, takes the pop-up Robolectric recorded last, and dismisses it so it
     * does not cover later taps; its content view can still be read after dismissal.
     */
    static String coinTip(View home) {
        home.findViewById(R.id.jinbi).performClick();
        PopupWindow tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tip.dismiss();
        return ((TextView) tip.getContentView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Scans every dialog that was shown and keeps the view from the last one that contains the id,
     * or returns null when none does; the callers poll it until it is non-null.
     */
    static View shown(int viewId) {
        View found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = d.findViewById(viewId) != null ? d.findViewById(viewId) : found;
        }
        return found;
    }

    @Test
    public void loggedOutRedPacketGoesToLoginAndCoinTipShowsTheDailyReads() {
        View home = MainStarter.home(MainStarter.startMain());
        MainStarter.clearStarted();
        home.findViewById(R.id.iv_hongbao).performClick();
        // A logged-out tap on the red packet is expected to start the phone-login screen.
        MainStarter.started(PhoneLoginNewActivity.class);
        assertEquals("今天还可以通过阅读获得50次金币奖励", coinTip(home));
    }

    @Test
    public void loggedInChestCoachMarkAndSignInShortcut() {
        ServerState.Account account = AppHost.newUser();
        MainActivity main = MainStarter.startMain();
        View home = MainStarter.home(main);

        // the first-run coach mark over the chest
        MainStarter.tapCoachMark(main, null);
        // The chest dialog is polled only after the coach mark is gone and its preference is
        // written.
        AppHost.runUntil(30000, () -> MainStarter.coachMark(main) == null);
        assertTrue(PreferenceManager2.getInstance().getBoolean("main_show", false));

        // the chest is ready at once: its dialog, the reward for opening it, then an hour's countdown
        AppHost.runUntil(30000, () -> shown(R.id.img) != null);
        shown(R.id.img).performClick();
        AppHost.runUntil(30000, () -> shown(R.id.chest_word) != null);
        assertEquals("+30", ((TextView) shown(R.id.chest_word)).getText().toString());
        // The client's cached gold must equal the server account's balance after the reward, which
        // shows the user info was reloaded.
        assertEquals(String.valueOf(account.gold), UserInforManager.getInstance().getUserInfor().getTask().getGold());
        TextView chestText = (TextView) home.findViewById(R.id.chest_text);
        // "59:5\d" accepts the first ten seconds of an hour's countdown, for example 59:58, so a
        // tick or two of delay still passes.
        AppHost.runUntil(30000, () -> chestText.getText().toString().matches("59:5\\d"));

        // not signed in today: the red packet leads to the sign-in
        ImageView hongbao = (ImageView) home.findViewById(R.id.iv_hongbao);
        // Waits until the red packet is visible with the drawable level of the not-yet-signed-in
        // state before tapping it.
        AppHost.runUntil(30000, () -> hongbao.getVisibility() == View.VISIBLE && hongbao.getDrawable().getLevel() == 2);
        MainStarter.clearStarted();
        hongbao.performClick();
        assertEquals("is_sigin", MainStarter.started(TaskActivity.class).getStringExtra("is_sigin"));
        // The logged-in user's tip reports 20 remaining reads, unlike the logged-out 50.
        assertEquals("今天还可以通过阅读获得20次金币奖励", coinTip(home));
    }
}
