/*
 * Schedules a wake-up broadcast for an ad update at a random time between 19:00 and 22:59 today.
 * Two date strings kept in AdUpdatePreferences control this: one holds the day the ad was last
 * updated, the other the day an alarm was last set. Both are compared with today's year-month-day
 * string built from CommonUtils. scheduleDailyAdUpdate writes the alarm date only after setting
 * the alarm, so a later call on the same day returns early.
 */
package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.Calendar;
import java.util.Random;

public class AdAlarmScheduler {

    /**
     * 判断今天是否已经更新过广告
     */
    private static boolean isAdShownToday(Context context) {
        // The parts are joined with no zero padding, so any stored date must be written in this
        // same format or it will never match.
        int[] date = CommonUtils.getCurrentDateParts();
        String curDate = date[0] + "-" + date[1] + "-" + date[2];
        //广告更新的日期
        String adDateStr = AdUpdatePreferences.getInstance(context).getAdHasUpdateDate();
        if(adDateStr.equals(curDate))
            return true;
        else
            return false;
    }

    /**
     * 判断今天是否已经设置过更新广告的定时任务
     */
    private static boolean isAdRequestedToday(Context context) {
        int[] date = CommonUtils.getCurrentDateParts();
        String curDate = date[0] + "-" + date[1] + "-" + date[2];
        //设置定时任务的日期
        String adRequestedDate = AdUpdatePreferences.getInstance(context).getAdHasStartAlarmManager();
        if(adRequestedDate.equals(curDate))
            return true;
        return false;
    }

    /**
     * 安排一个定时任务更新广告
     * 今天已经设置过定时任务或者今天已经更新过广告的话，不需要进行这个定时任务
     */
    public static void scheduleDailyAdUpdate(Context context) {

        if (isAdRequestedToday(context))
            return;
        if (isAdShownToday(context))
            return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent amIntent = new Intent("cn.lannenia.story_ACTION_UPDATE_AD_PER_DAY");
        amIntent.setPackage(context.getPackageName());
        // With a fixed request code and FLAG_CANCEL_CURRENT, each new schedule cancels any pending
        // intent already made for this action and code and replaces it.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, -30000, amIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        Random random = new Random();
        int minute = random.nextInt(60);
        // nextInt(4) gives 0 to 3, so the hour is 19 to 22. If that time has already passed today,
        // the trigger time lies in the past and AlarmManager fires the alarm right away.
        int hour = 19 + random.nextInt(4);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        CommonUtils.setAlarmCompat(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        // Recording today only after the alarm is set makes isAdRequestedToday return true for the
        // rest of the day.
        int[] date = CommonUtils.getCurrentDateParts();
        AdUpdatePreferences.getInstance(context).setAdHasStartAlarmManager(date[0] + "-" + date[1] +
                "-" + date[2]);
    }
}
