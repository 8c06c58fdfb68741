/*
 * Turns reading reminders on and off. Enabling stores the push flag as true and has AlarmScheduler
 * book the reminders; stopping looks up the broadcast PendingIntent for NoticeReceiver under each
 * known request code and cancels both the alarm and the intent, without changing the stored flag.
 * openSettings sends the user to the notification screen that fits the running Android level,
 * falling back to the app details screen.
 */
package com.app.wantoutiao.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.helper.AlarmScheduler;
import com.app.wantoutiao.receiver.NoticeReceiver;

/**
 * 推送开关：推送以系统闹钟提醒（NoticeReceiver）的形式送达
 */
public class PushManager {

    /**
     * AlarmScheduler 预定提醒所用的请求码
     */
    private static final int[] ALARM_REQUEST_CODES = {0, 1, 2};

    private static PushManager instance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * 用户同意开启推送：设置页的推送开关记为开启，并预定今天的提醒
     */
    public void enablePush() {
        // The flag is written before scheduling; NoticeReceiver checks the same key when an alarm
        // fires and shows nothing while it is false.
        PreferenceManager2.getInstance().putBoolean(PrefKeys.KEY_PUSH, true);
        resumePush();
    }

    /**
     * 恢复推送：重新预定今天尚未到点的提醒
     */
    public void resumePush() {
        AlarmScheduler.getInstance().scheduleReminders();
    }

    /**
     * 停止推送：取消已预定的提醒
     */
    public void stopPush() {
        Context context = AppApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getBroadcast finds a pending intent only when request code, component and action all
        // match; with FLAG_NO_CREATE it returns null instead of creating one, so codes with no
        // alarm are skipped.
        for (int requestCode : ALARM_REQUEST_CODES) {
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.setAction(NoticeReceiver.ACTION_CLOCK);
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            if (sender != null) {
                alarmManager.cancel(sender);
                // Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup
                // for the same code no longer finds it.
                sender.cancel();
            }
        }
    }

    /**
     * 打开本应用的系统通知设置页，系统没有该页面时打开应用详情页
     */
    public static void openSettings(Activity activity) {
        // A missing or finishing activity cannot open a screen, so nothing happens.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before Android O the public action constant and EXTRA_APP_PACKAGE do not exist, so
            // the raw action string with package and uid extras is used.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            details.setData(Uri.fromParts("package", packageName, null));
            try {
                activity.startActivity(details);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
