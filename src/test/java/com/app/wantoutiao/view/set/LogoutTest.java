/*
 * Checks that logging out from the settings screen needs confirmation and then clears the user
 * everywhere. An Observer counts notifications from UserInforManager while the test first cancels
 * and then confirms the prompt; afterwards the user, the stored copy and the uid are checked, and
 * the settings screen closes.
 */
package com.app.wantoutiao.view.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.data.DataCenter;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 45: log out from the settings. */
public class LogoutTest extends AppTest {

    @Test
    public void logOutAfterConfirming() {
        AppHost.newUser();
        // The counter sits in an array because the anonymous Observer can change only an
        // effectively final reference.
        final int[] told = new int[1];
        UserInforManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                told[0]++;
            }
        });
        Activity set = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        View logout = set.findViewById(R.id.textView_cancel_login);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // cancelling keeps the user
        logout.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Cancelling leaves the user's task in place and the settings screen open.
        prompt.findViewById(R.id.btn_negative).performClick();
        assertTrue(UserInforManager.getInstance().hasTask());
        assertFalse(set.isFinishing());

        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(UserInforManager.getInstance().hasTask());
        assertNull(UserInforManager.getInstance().getUserInfor());
        // The user saved on disk by DataCenter is gone too, not only the copy in memory.
        assertNull(DataCenter.getInstance().loadUserInfor(RuntimeEnvironment.getApplication()));
        // With no user, the current uid falls back to "0".
        assertTrue(UserInforManager.getInstance().getCurrentUid().equals("0"));
        // One notification in total shows the cancelled prompt notified nobody and the confirmed
        // logout notified once.
        assertEquals(1, told[0]);
        assertTrue(set.isFinishing());
    }
}
