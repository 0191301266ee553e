/*
 * Schedules one daily reminder alarm through AlarmManager that sends a broadcast to this app's own
 * package at the time stored in preferences. getInstance keeps one shared scheduler bound to the
 * application context. scheduleIfEnabled reads the stored time and passes it to scheduleAlarm.
 * scheduleAlarm sets the alarm only when that time is still ahead today and the stored remind date
 * is not today. cancelAlarm builds a matching PendingIntent and cancels it.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.CommonKeys;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.Calendar;

public class DailyReminderScheduler {
    /**
     * Created on first getInstance call and reused after that; it holds only the application
     * context.
     */
    private static DailyReminderScheduler instance;
    private Context context;

    public DailyReminderScheduler(Context context) {
        this.context = context;
    }

    public static DailyReminderScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new DailyReminderScheduler(context.getApplicationContext());
        }

        return instance;
    }

    public void scheduleIfEnabled() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (prefs.isDailyRemind()) {
            int time = prefs.getDailyRemindTime();
            // The stored time is minutes since midnight, so 510 gives hour 8 and minute 30.
            int hour = time / 60;
            int minute = time % 60;
            // This request code must stay equal to the one in cancelAlarm, or the alarm can no
            // longer be cancelled.
            scheduleAlarm(-90200, hour, minute);
        }
    }

    private void scheduleAlarm(int id, int hour, int minute) {
        // Index 0 to 2 are used below as year, month and day, and index 3 and 4 as the current
        // hour and minute.
        int[] today = CommonUtils.getCurrentDateParts();
        // Only schedule when the remind time is still ahead today and today was not handled yet
        if (hour > today[3] || (hour == today[3] && minute > today[4])) {
            String savedDate = AppPreferences.getInstance(context).getDailyRemindDate();
            String currentDate = today[0] + "-" + today[1] + "-" + today[2];
            // The date string built here is compared with the saved remind date, and it also
            // travels in the broadcast as KEY_SAVED_DATE.
            if (!savedDate.equals(currentDate)) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent("cn.lannenia.story_ACTION_CHECK_WEATHER_NOTICE");
                i.setPackage(context.getPackageName());
                i.putExtra("id", id);
                i.putExtra("KEY_SAVED_DATE", currentDate);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code,
                // so rescheduling leaves a single pending alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
                // The Calendar starts at the current moment, so the alarm lands today at the given
                // hour and minute with seconds cleared.
                Calendar date = Calendar.getInstance();
                date.set(Calendar.HOUR_OF_DAY, hour);
                date.set(Calendar.MINUTE, minute);
                date.set(Calendar.SECOND, 0);
                long when = date.getTimeInMillis();
                CommonUtils.setAlarmCompat(am, AlarmManager.RTC_WAKEUP, when, pi);
                MLog.d(CommonKeys.noticeInBackgroundKey, "★开启每日推送提醒★id-->" + id + "时间--->" + CommonUtils.getLunarName(hour) + ":" + CommonUtils.getLunarName(minute));
            }
        }
    }

    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("cn.lannenia.story_ACTION_CHECK_WEATHER_NOTICE");
        i.setPackage(context.getPackageName());
        // Same action, package and request code as in scheduleAlarm; extras are ignored when
        // PendingIntents are matched, so this intent finds the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, -90200, i, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }
}
