/*
 * Turns a fired reminder alarm into a notification. Any intent without ACTION_CLOCK is ignored,
 * and nothing is shown while the push flag is off; the flag defaults to true, so an install that
 * never stored it still gets reminders. Tapping the notification opens DispatchActivity marked as
 * a push or wake-up start.
 */
package com.app.wantoutiao.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.main.DispatchActivity;

/**
 * 系统闹钟（AlarmScheduler 预定）到点后发出阅读提醒通知
 */
public class NoticeReceiver extends BroadcastReceiver {

    /**
     * PushManager.stopPush builds its lookup intent with this same action to find and cancel the
     * pending alarms.
     */
    public static final String ACTION_CLOCK = "com.wantoutiao.clock_action";

    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CLOCK.equals(intent.getAction())) {
            return;
        }
        // 设置页关闭了推送时不提醒
        if (!PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_PUSH, true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates it instead of adding a second
            // one, so this runs on every alarm; from O on a notification needs a channel to be
            // posted.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notice_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // 点击按推送唤醒处理：应用未打开时经启动页进入首页，已打开时回到应用
        Intent open = new Intent(context, DispatchActivity.class);
        open.putExtra(DispatchActivity.EXTRA_PUSH_OR_WAKEUP, true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notice_content))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id 1001 means a new reminder replaces an earlier one still shown instead of
        // stacking up.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
