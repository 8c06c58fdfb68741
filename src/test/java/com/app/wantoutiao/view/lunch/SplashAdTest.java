/*
 * Drives the launcher activity through a same-day relaunch whose cached ad list holds one SDK
 * splash entry. It then checks the ad view the SDK puts into the splash image area, the click log
 * that reaches the server account and the way on to MainActivity. launchWithCachedAd seeds the
 * preferences and launches, splashView waits for the ad view, and mainStarted scans the activities
 * the app has asked for. Permissions and the last-launch day must be set before each launch so
 * that it counts as a later launch of the day.
 */
package com.app.wantoutiao.view.lunch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.DateUtil;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashAdTest extends AppTest {

    /**
     * A later launch of the day with the ad list the last start-up config left in the cache, as the
     * AppControl.adListToJson caches it.
     */
    private static Activity launchWithCachedAd(String adType, String adId, String serialId) {
        // The permissions are granted before the launch so the splash is not held up by the
        // permission dialog that StartJobsTest shows when they are missing.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Today's day of the month is stored as the last launch day, which makes this launch a
        // later one of the same day; "dd" holds only the day, so the same day number in another
        // month also matches.
        PreferenceManager2.getInstance().putString(PrefKeys.LAST_LAUNCH_DAY, DateUtil.formatNow("dd"));
        // The cached list has a single entry built from the arguments, e.g. ("9", "bd-splash",
        // "8009") gives [{"adType":"9","adId":"bd-splash","serialId":"8009","rates":100}].
        PreferenceManager2.getInstance().putString(PrefKeys.AD_LIST_JSON, "[{\"adType\":\"" + adType
                + "\",\"adId\":\"" + adId + "\",\"serialId\":\"" + serialId + "\",\"rates\":100}]");
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LunchActivity.class));
    }

    /** The SDK's splash view put into the splash's image area. */
    private static TextView splashView(final Activity lunch) {
        final ViewGroup layout = (ViewGroup) lunch.findViewById(R.id.start_img_layout);
        // The ad view arrives asynchronously, so the app is run for up to 5 s until the layout's
        // last child is a TextView.
        AppHost.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the last child is checked, since the layout's own children come first and
                // the SDK view is expected to be added after them.
                return layout.getChildAt(layout.getChildCount() - 1) instanceof TextView;
            }
        });
        return (TextView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /**
     * True as soon as any activity in AppHost.launchStarted() is a MainActivity; the order of the
     * list does not matter.
     */
    private static boolean mainStarted() {
        for (Activity a : AppHost.launchStarted()) {
            if (a instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sdkSplashAdsShowAndLogTheirClicks() {
        final ServerState.Account user = AppHost.newUser();
        // Each row is adType, adId, serialId; the serialId is what the click log must carry.
        String[][] cases = {{"9", "bd-splash", "8009"}, {"13", "gdt-splash", "8013"}};
        for (String[] c : cases) {
            Activity lunch = launchWithCachedAd(c[0], c[1], c[2]);
            TextView ad = splashView(lunch);
            // The splash view's text is "广告 " followed by the adId, so the "bd-splash" case
            // expects "广告 bd-splash".
            assertEquals("广告 " + c[1], ad.getText().toString());
            // While an SDK ad is up, the skip button shows and the app's own splash image is
            // hidden.
            assertEquals(View.VISIBLE, lunch.findViewById(R.id.tv_tiaoguo).getVisibility());
            assertEquals(View.GONE, lunch.findViewById(R.id.app_start_img).getVisibility());
            ad.performClick();
            // The click log reaches the server asynchronously, so the app runs until the account
            // holds at least one entry.
            AppHost.runUntil(5000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !user.adLogs.isEmpty();
                }
            });
            // The logged entry is the serialId followed by "||", e.g. "8009||"; removing it leaves
            // the list empty so the next case's wait looks only at its own click.
            assertEquals(c[2] + "||", user.adLogs.remove(0));
            // skipping goes on to the main screen
            lunch.findViewById(R.id.tv_tiaoguo).performClick();
            assertTrue(mainStarted());
        }
    }

    @Test
    public void pangleSplashAdShowsForItsCountdown() {
        // The start time is taken before the launch so that the elapsed time covers the whole
        // splash.
        long start = System.currentTimeMillis();
        Activity lunch = launchWithCachedAd("31", "tt-splash", "8031");
        assertEquals("广告 tt-splash", splashView(lunch).getText().toString());
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.tv_tiaoguo).getVisibility());
        // Skip is never tapped here, so the app has to reach MainActivity by itself within 8 s.
        AppHost.runUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mainStarted();
            }
        });
        // At least 4 s must have passed, which shows the splash stayed for its countdown rather
        // than moving on as soon as the ad showed.
        assertTrue(System.currentTimeMillis() - start >= 4000);
    }
}
