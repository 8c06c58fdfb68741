/*
 * Walks LunchActivity's start-up jobs end to end against the server AppHost runs: the permission
 * dialogs, the splash countdown and the config and channels it stores, the agreement dialog in
 * MainActivity, and the silent re-login of a stored account. Dialogs are found through the support
 * fragment manager by their class's simple name. Taps go through click, which then runs the app
 * past the debounce window so the next tap counts. reachMain runs the app until it has started a
 * MainActivity and returns it.
 */
package com.app.wantoutiao.view.lunch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.lunch.dialog.ClosePermissionDialog;
import com.app.wantoutiao.view.lunch.dialog.FirstPermissionDialog;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.mine.MineFragmentTest;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest extends AppTest {

    /**
     * These are the three permissions the first permission dialog asks for; the tests grant or
     * deny them together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The tag looked up is the class's simple name, e.g. "FirstPermissionDialog". The result is
     * null when no such fragment is added, and the agreement test relies on that for its second
     * launch.
     */
    private static DialogFragment dialog(Activity activity, Class<?> cls) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(cls.getSimpleName());
    }

    private static void click(DialogFragment dialog, int id) {
        // The clicked view must be inside the dialog's own window; getDialog() is null once the
        // fragment has no dialog.
        dialog.getDialog().findViewById(id).performClick();
        // past the debounced listeners' one-second window
        AppHost.run(1100);
    }

    private static Activity launcher() {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LunchActivity.class));
    }

    /** Runs the app until it has started MainActivity, and creates it. */
    private static MainActivity reachMain() {
        // The one-slot array lets the anonymous Callable hand back the activity it finds, since it
        // can only capture final locals.
        final Activity[] main = new Activity[1];
        AppHost.runUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every match overwrites the slot, so with several MainActivity entries the last
                // one in the list is returned.
                for (Activity a : AppHost.launchStarted()) {
                    if (a instanceof MainActivity) {
                        main[0] = a;
                    }
                }
                return main[0] != null;
            }
        });
        return (MainActivity) main[0];
    }

    @Test
    public void permissionsAskedAtFirstStartThenGrantedOrRefused() {
        // job 1: both permissions missing -> the first dialog shows both rows; "open" asks the system
        Activity lunch = launcher();
        DialogFragment first = dialog(lunch, FirstPermissionDialog.class);
        assertNotNull(first);
        // The phone-state row is visible because that permission is missing at this first start.
        assertEquals(android.view.View.VISIBLE, first.getDialog().findViewById(R.id.llPhoneState).getVisibility());
        click(first, R.id.btnOpen);
        // Tapping "open" must have made a system permission request; its code and permission names
        // are fed back to the activity below.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(lunch).getLastRequestedPermission();
        assertNotNull(request);
        // The shadow application is told the permissions are granted before the result is
        // delivered, so later checks by the app see them as held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        lunch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // granting goes on with the start-up
        assertNotNull(reachMain());

        // refusing: close -> "are you sure" dialog -> confirm exits the app
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // After the denial above, this second launch again finds the permissions missing and shows
        // the first dialog.
        Activity again = launcher();
        click(dialog(again, FirstPermissionDialog.class), R.id.ivClose);
        DialogFragment close = dialog(again, ClosePermissionDialog.class);
        assertNotNull(close);
        // tvCancel ("去开启") leads back to opening permissions and tvOk ("退出应用") leaves the app;
        // only tvOk is tapped here.
        assertEquals("去开启", ((android.widget.TextView) close.getDialog().findViewById(R.id.tvCancel)).getText().toString());
        assertEquals("退出应用", ((android.widget.TextView) close.getDialog().findViewById(R.id.tvOk)).getText().toString());
        click(close, R.id.tvOk);
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashCountsDownToMainWithTheRemoteConfigAndChannels() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        long start = System.currentTimeMillis();
        launcher();
        MainActivity main = reachMain();
        // job 2: the first launch of the day shows no splash ad and the countdown runs its 3 s
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // The daily-first-launch flag must have been written by this first launch of the day.
        assertTrue(PreferenceManager2.getInstance().getBoolean(PrefKeys.DAILY_FIRST_LAUNCH, false));
        // job 3: the start-up config and the channel list are stored where the main screen reads them
        assertTrue(PreferenceManager2.getInstance().getBoolean(PrefKeys.VIDEO_TAB_ENABLED, false));
        assertTrue(PreferenceManager2.getInstance().getString(PrefKeys.USER_PROTOCOL_URL, "")
                .endsWith("/web/user-agreement"));
        List<?> channels = ChannelManager.getInstance().getChannels();
        // The server's channel list has six channels, and all of them reach ChannelManager.
        assertEquals(6, channels.size());
        assertNotNull(main);

        // a later launch the same day shows the cached own image ad (type 5) with its skip button;
        // the ad opens its page and skip goes on at once
        final Activity again = launcher();
        final View skip = again.findViewById(R.id.tv_tiaoguo);
        // The skip button becomes visible only once the cached ad shows, so the app runs for up to
        // 10 s until it does.
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skip.getVisibility() == View.VISIBLE;
            }
        });
        again.findViewById(R.id.app_start_img).performClick();
        // The image tap's intent is the next one started; its url must end with the cached ad's
        // page path "/web/ad/9001".
        Intent ad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(ad.getStringExtra("url").endsWith("/web/ad/9001"));
        skip.performClick();
        // After skip, the next started activity must be MainActivity, with no wait for the
        // countdown.
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a launch whose channel list comes back without data, left for another app and back: its
        // countdown goes on to the main screen
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, BackendServer.Route> routes = (Map<String, BackendServer.Route>) field.get(AppHost.server);
        // put returns the previous handler, which is kept and put back in the finally block so
        // later tests get the real channel list; the new handler answers every request with null.
        BackendServer.Route channelList = routes.put("/news/appNavList", req -> null);
        try {
            PreferenceManager2.getInstance().putString(PrefKeys.NAV_VERSION, "");
            // Robolectric.buildActivity is used here instead of AppHost.launch because its
            // controller can pause, stop, restart and resume the activity by hand.
            ActivityController<LunchActivity> third = Robolectric.buildActivity(LunchActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LunchActivity.class)).setup();
            // The activity is paused and stopped, and the app runs 1.5 s while it sits in the
            // background, like a user leaving for another app.
            third.pause().stop();
            AppHost.run(1500);
            third.restart().resume();
            // The check passes once this LunchActivity is finishing within 15 s, that is, once it
            // has moved on despite the empty channel list and the interruption.
            AppHost.runUntil(15000, () -> third.get().isFinishing());
        } finally {
            routes.put("/news/appNavList", channelList);
        }
    }

    @Test
    public void agreementShowsOnFirstStartOnlyAndItsLinksOpenWebPages() throws Exception {
        // The agreement URL points at the page the test server serves, so the link below opens a
        // page whose content can be checked.
        PreferenceManager2.getInstance().putString(PrefKeys.USER_PROTOCOL_URL, AppHost.server.url() + "/web/user-agreement");
        // MainActivity is launched directly, with no splash; on this fresh app state it shows the
        // agreement dialog.
        MainActivity main = (MainActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DialogFragment agree = dialog(main, com.app.wantoutiao.view.lunch.dialog.AgreeDialog.class);
        assertNotNull(agree);
        click(agree, R.id.tvUserProtocol);
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/web/user-agreement"));
        // The MineFragmentTest helpers read the URL loaded in the web container and fetch that
        // page, whose title must be "用户协议".
        assertTrue(MineFragmentTest.get(MineFragmentTest.webUrl(AppHost.launch(web).findViewById(R.id.webView_container)))
                .contains("<title>用户协议</title>"));
        // The one-slot array lets the anonymous callback record that onAgree ran.
        final boolean[] agreed = new boolean[1];
        ((com.app.wantoutiao.view.lunch.dialog.AgreeDialog) agree).setListener(
                new com.app.wantoutiao.view.lunch.dialog.AgreeDialog.AgreeCallback() {
                    @Override
                    public void onAgree() {
                        agreed[0] = true;
                    }

                    @Override
                    public void onDisagree() {
                    }
                });
        click(agree, R.id.btnAgree);
        // Agreeing removes the dialog fragment from the activity.
        assertFalse(agree.isAdded());
        assertTrue(agreed[0]);

        MainActivity second = (MainActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The second launch finds no agreement dialog, so the agreement is remembered beyond the
        // first activity.
        assertNull(dialog(second, com.app.wantoutiao.view.lunch.dialog.AgreeDialog.class));
    }

    @Test
    public void storedLoginIsRevalidatedSilentlyAtLaunch() throws Exception {
        // newUser makes an account that the app is logged into; its token is the one the app
        // keeps.
        ServerState.Account account = AppHost.newUser();
        String oldToken = UserInforManager.getInstance().getUserInfor().getToken();
        assertEquals(account.token, oldToken);
        // a new process: the app's memory is gone, its storage stays
        freshApp();
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The app runs for up to 10 s until UserInforManager reports hasTask after the launch in
        // the fresh process.
        AppHost.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInforManager.getInstance().hasTask();
            }
        });
        // the stand-in issued a new token at the silent login and the app keeps it
        assertNotEquals(oldToken, account.token);
        // The app must now hold the token the server issued at the silent login.
        assertEquals(account.token, UserInforManager.getInstance().getUserInfor().getToken());
        // the account has not rated the app: the rate-us dialog shows
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_ok) != null));
    }
}
