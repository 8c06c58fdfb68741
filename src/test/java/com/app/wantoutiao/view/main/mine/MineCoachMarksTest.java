/*
 * Checks that the Mine tab's coach marks take five taps, show only once, and hold back the
 * logged-in Mine pop-up until they end. The news tab's own mark is cleared first; then each Mine
 * mark is tapped, while the guide-shown preference must stay unset until the last tap. The dialog
 * that is current when the marks finish is recorded, so the wait afterwards accepts only a new
 * dialog holding the pop-up's thumb view. A relaunched main screen must show no mark.
 */
package com.app.wantoutiao.view.main.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.user.usertask.TaskActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineCoachMarksTest extends AppTest {

    @Test
    public void mineCoachMarksInFiveStepsOnceThenTheMinePopup() {
        AppHost.newUser();
        MainActivity main = MainStarter.startMain();
        // Cleared first, so the marks tapped below are only the Mine tab's.
        MainStarter.tapCoachMark(main, null); // the news tab's
        AppHost.runUntil(30000, () -> MainStarter.coachMark(main) == null);

        main.findViewById(R.id.main_my_btn).performClick();
        View mark = null;
        for (int step = 0; step < 5; step++) {
            assertFalse(PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_SHOWN, false));
            // Each tap is given the mark from the previous step, and the preference must still
            // read false before every one of the five.
            mark = MainStarter.tapCoachMark(main, mark);
        }
        // Recorded so that the wait below needs a dialog other than the one current when the guide
        // ended.
        Dialog before = DialogManager.getInstance().getCurrentDialog();
        AppHost.runUntil(30000, () -> MainStarter.coachMark(main) == null);
        assertTrue(PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_SHOWN, false));

        // held back during the guide, the Mine pop-up for logged-in users comes after it
        AppHost.runUntil(30000, () -> {
            Dialog d = DialogManager.getInstance().getCurrentDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.thumb) != null;
        });
        MainStarter.clearStarted();
        DialogManager.getInstance().getCurrentDialog().findViewById(R.id.thumb).performClick();
        MainStarter.started(TaskActivity.class);

        // once: none on the next start
        main.finish();
        MainActivity again = (MainActivity) AppHost.launch(new Intent(main, MainActivity.class));
        again.findViewById(R.id.main_my_btn).performClick();
        // Leaves 1.5 seconds for a mark to appear before asserting there is none.
        AppHost.run(1500);
        assertNull(MainStarter.coachMark(again));
    }
}
