/*
 * Handles one custom broadcast action: unless the package cn.ralvitor.ecalendar is installed, it
 * opens DailyRemindActivity in a new task and saves the intent's SAVED_DATE_KEY extra as the
 * daily-remind date.
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class DailyRemindNoticeReceiver extends BroadcastReceiver {
    public static final String SAVED_DATE_KEY = "KEY_SAVED_DATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("cn.lannenia.story_ACTION_CHECK_WEATHER_NOTICE".equals(action)) {
            if(CommonUtils.isPackageInstalled(context,"cn.ralvitor.ecalendar")){
                return;
            }
            Intent it = new Intent(context, DailyRemindActivity.class);
            // A receiver's context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            String date = intent.getStringExtra(SAVED_DATE_KEY);
            AppPreferences.getInstance(context).setDailyRemindDate(date);
        }
    }
}
