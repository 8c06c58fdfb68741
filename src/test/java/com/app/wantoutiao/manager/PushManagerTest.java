/*
 * Checks the daily reminder alarms and the push prompt against Robolectric's shadow AlarmManager
 * and NotificationManager. The test sets the time of day by swapping the default TimeZone
 * (phoneTime) instead of moving the clock, and restores the original zone after every test.
 * alarmTimes reads the scheduled alarms back as HH:mm in that zone and checks that each falls on
 * the phone's current day. The tests cover three things: the reminders at 11:15, 17:15 and 21:15,
 * of which only those still ahead are set; a fired alarm posting a notification unless KEY_PUSH is
 * off; and the settings switch and the prompt turning push and its alarms on or off.
 */
package com.app.wantoutiao.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.helper.AlarmScheduler;
import com.app.wantoutiao.receiver.NoticeReceiver;
import com.app.wantoutiao.view.main.DispatchActivity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.set.SetActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushManagerTest extends AppTest {

    /**
     * Captured once, at class load, before any test moves the zone, so restoreZone can put the
     * real one back and a moved clock never leaks into later tests.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void startSchedulesTheDaysRemindersWhichNotify() {
        phoneTime(8, 0);
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // At 08:00 all three reminders of the day are still ahead, and launching MainActivity
        // schedules them.
        assertEquals("[11:15, 17:15, 21:15]", alarmTimes().toString());
        // Entry 0 is the 11:15 alarm, as the order printed by alarmTimes shows. Its PendingIntent
        // must broadcast NoticeReceiver.ACTION_CLOCK.
        ShadowAlarmManager.ScheduledAlarm noon = alarms().getScheduledAlarms().get(0);
        assertEquals(NoticeReceiver.ACTION_CLOCK, Shadows.shadowOf(noon.operation).getSavedIntent().getAction());

        alarms().fireAlarm(noon);
        // Firing only sends the PendingIntent; the short run lets the receiver post its
        // notification.
        AppHost.run(100);
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(main.getString(R.string.notice_content), Shadows.shadowOf(shown.get(0)).getContentText());
        Intent tap = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DispatchActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens DispatchActivity, with the push-or-wakeup extra set to
        // true.
        assertTrue(tap.getBooleanExtra(DispatchActivity.EXTRA_PUSH_OR_WAKEUP, false));

        // push switched off in settings: the alarm brings no notification
        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PreferenceManager2.getInstance().putBoolean(PrefKeys.KEY_PUSH, false);
        // Entry 1, the 17:15 alarm, fires after push has been switched off.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(1));
        AppHost.run(100);
        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void laterInTheDayOnlyTheRemindersStillAheadAreSet() {
        phoneTime(22, 0);
        AlarmScheduler.getInstance().scheduleReminders();
        // At 22:00 every reminder has passed, so none is set.
        assertEquals(0, alarms().getScheduledAlarms().size());
        phoneTime(20, 0);
        // A fresh scheduler and the shared instance must give the same result. Each list below
        // holds exactly the times still ahead, with nothing left over or doubled from the previous
        // call.
        new AlarmScheduler().scheduleReminders();
        assertEquals("[21:15]", alarmTimes().toString());
        phoneTime(12, 0);
        new AlarmScheduler().scheduleReminders();
        assertEquals("[17:15, 21:15]", alarmTimes().toString());
        // the next morning, the app still running since last night: that day's reminders
        phoneTime(8, 0);
        // Moving the clock back makes a new "today" for alarmTimes' same-day check, so all three
        // times count as ahead again.
        AlarmScheduler.getInstance().scheduleReminders();
        assertEquals("[11:15, 17:15, 21:15]", alarmTimes().toString());
    }

    @Test
    public void pushPromptAndSettingsSwitch() {
        phoneTime(8, 0);
        AppHost.newUser().rated = true; // no rate-us dialog over the prompt
        AppHost.launchStarted();
        Activity set = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        // KEY_PUSH is read with true as the default here, so the false result proves the first tap
        // stored it off.
        set.findViewById(R.id.option_pull).performClick();
        assertFalse(PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_PUSH, true));
        // The second tap switches push back on and schedules the day's reminders. At 08:00 that is
        // all three.
        set.findViewById(R.id.option_pull).performClick();
        assertEquals("[11:15, 17:15, 21:15]", alarmTimes().toString());
        set.findViewById(R.id.option_pull).performClick();
        // The third tap switches push off and cancels every reminder.
        assertEquals(0, alarms().getScheduledAlarms().size());

        notifications().setNotificationsEnabled(false);
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Launching with system notifications disabled shows exactly one push prompt.
        assertEquals(1, pushPrompts().size());
        Dialog prompt = pushPrompts().get(0);
        // Closes the red packet that may be on top, so the tap lands on the prompt.
        ActivityPopupManagerTest.closeRedPacket();
        // The positive button dismisses the prompt, stores push as on, schedules the reminders and
        // opens the system notification settings for this package.
        prompt.findViewById(R.id.push_pos).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_PUSH, false));
        assertEquals("[11:15, 17:15, 21:15]", alarmTimes().toString());
        Intent settings = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.app.wantoutiao", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // shown at most once in PUSH_PROMPT_INTERVAL, though system notifications are still off
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(1, pushPrompts().size());
        // A second launch within the interval neither shows a new prompt nor starts the settings
        // screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<Dialog> pushPrompts() {
        // Collects every dialog shown so far with R.id.push_pos, closed ones included, so the size
        // counts how many times the prompt has appeared.
        List<Dialog> prompts = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.push_pos) != null) {
                prompts.add(d);
            }
        }
        return prompts;
    }

    /** Moves the phone's time zone so that its clock shows this time of day. */
    private static void phoneTime(int hour, int minute) {
        // Worked example: with UTC at 10:30 and a target of 08:00, the offset is 8 h - 10.5 h =
        // -2.5 h, so a zone of UTC-2:30 shows 08:00. With UTC at 23:00 the raw -15 h is below -12
        // h, and adding a day gives +9 h.
        long day = 24 * 3600000L;
        // currentTimeMillis counts from the UTC epoch, so floorMod gives the milliseconds into the
        // current UTC day, always from 0 to one day less 1 ms.
        long offset = hour * 3600000L + minute * 60000L - Math.floorMod(System.currentTimeMillis(), day);
        // Folds the offset into [-12 h, +14 h), the span of real zone offsets. This keeps the same
        // clock time without a zone larger than a day.
        while (offset < -12 * 3600000L) {
            offset += day;
        }
        while (offset >= 14 * 3600000L) {
            offset -= day;
        }
        // A fixed-offset zone with no daylight saving. Seconds keep running from the moment of the
        // call, so the clock shows the minute asked for plus whatever time has passed since.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "phone"));
    }

    private static List<String> alarmTimes() {
        List<String> times = new ArrayList<String>();
        // Taken in the phone's current zone, so the day check below uses the same calendar that
        // formats the times.
        Calendar today = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            // Every reminder must fall on the phone's current day. An alarm pushed to tomorrow
            // fails here instead of showing up as a time in the list.
            assertEquals(today.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
            // Lists the alarms in the shadow's scheduling order, formatted as zero-padded hour and
            // minute.
            times.add(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        return times;
    }

    private static ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
