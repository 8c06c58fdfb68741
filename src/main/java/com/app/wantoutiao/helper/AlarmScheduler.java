/*
 * Schedules up to three wake-up broadcasts to NoticeReceiver at fixed times of the current day.
 * getInstance creates one shared instance, and its constructor captures the application context
 * and AlarmManager and computes the trigger times. scheduleReminders builds one PendingIntent per
 * slot and refreshes the times when one is unset or the night slot has passed. It then registers
 * only the slots still ahead of now. The three intents share one action and differ only in request
 * code, so they stay separate alarms instead of replacing each other.
 */
package com.app.wantoutiao.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.receiver.NoticeReceiver;

import java.util.Calendar;

/**
 * 描述：系统闹钟通知
 *
 */
public class AlarmScheduler {

    private Context context;
    private AlarmManager alarmManager;
    /**
     * All three are epoch milliseconds set by computeTriggerTimes and compared with
     * System.currentTimeMillis in scheduleReminders.
     */
    private long noonTime;//中午11：15分
    private long eveningTime;//晚上17：15分
    private long nightTime; //晚上21：15分
    public AlarmScheduler() {
        context = AppApplication.getContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        computeTriggerTimes();
    }

    private static AlarmScheduler instance = null;

    /**
     * Sets today's local times to 11:15:10, 17:15:10 and 21:15:10. Calendar.set leaves the
     * milliseconds from getInstance unchanged. scheduleReminders recomputes them when one is zero
     * or the last has passed, so a later day gets that day's times.
     */
    private void computeTriggerTimes(){
        int year;
        int month;
        int day;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 11, 15, 10);
        noonTime = calendar.getTimeInMillis();
        calendar.set(year, month, day, 17, 15, 10);
        eveningTime = calendar.getTimeInMillis();
        calendar.set(year, month, day, 21, 15, 10);
        nightTime = calendar.getTimeInMillis();
    }

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }

        return instance;
    }

    /**
     * 预定几个提醒
     */
    public void scheduleReminders(){
        Intent in = new Intent(context, NoticeReceiver.class);
        in.setAction("com.wantoutiao.clock_action");
        // Request codes 0, 1 and 2 keep the three PendingIntents distinct; with a single code each
        // later alarm would replace the earlier one, since the intents are otherwise equal.
        PendingIntent sender1 = PendingIntent.getBroadcast(context, 0, in, 0);

        Intent in1 = new Intent(context, NoticeReceiver.class);
        in1.setAction("com.wantoutiao.clock_action");
        PendingIntent sender2 = PendingIntent.getBroadcast(context, 1, in1, 0);

        Intent in2 = new Intent(context, NoticeReceiver.class);
        in2.setAction("com.wantoutiao.clock_action");
        PendingIntent sender3 = PendingIntent.getBroadcast(context, 2, in2, 0);

        long now = System.currentTimeMillis();
        // At 22:00 the night slot has passed, so the times are recomputed, but they land on the
        // same day and are all still in the past, so no branch below matches and nothing is
        // scheduled.
        if(noonTime == 0 || eveningTime == 0 || nightTime == 0 || now >= nightTime){
            computeTriggerTimes();
        }
        // Only slots later than now are set: at 09:00 all three, at 14:00 evening and night, at
        // 20:00 night only.
        if(now < noonTime){//如果时间还没到第一个时间点
            // From KitKat on, set() may deliver late, so setWindow with a zero-length window is
            // used to ask for delivery at the given time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
               alarmManager.setWindow(AlarmManager.RTC_WAKEUP, noonTime,0, sender1);
               alarmManager.setWindow(AlarmManager.RTC_WAKEUP, eveningTime, 0, sender2);
               alarmManager.setWindow(AlarmManager.RTC_WAKEUP, nightTime, 0, sender3);
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP, noonTime, sender1);
                alarmManager.set(AlarmManager.RTC_WAKEUP, eveningTime, sender2);
                alarmManager.set(AlarmManager.RTC_WAKEUP, nightTime, sender3);
            }
        }else if(now < eveningTime){//如果时间没过第二个时间点
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, eveningTime, 0, sender2);
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, nightTime, 0, sender3);
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP, eveningTime, sender2);
                alarmManager.set(AlarmManager.RTC_WAKEUP, nightTime, sender3);
            }
        }else if(now < nightTime){//如果时间没过第三个时间点
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, nightTime, 0, sender3);
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP, nightTime, sender3);
            }
        }
    }

}
