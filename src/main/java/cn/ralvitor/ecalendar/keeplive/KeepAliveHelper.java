/*
 * Schedules the persisted periodic job that runs JobSchedulerService and asks the user to exempt
 * the app from battery optimization; both methods are static and independent of each other.
 */
package cn.ralvitor.ecalendar.keeplive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;

/**
 * 保活辅助：统一管理 JobScheduler 定时调度与省电暂停策略提示。
 */
public class KeepAliveHelper {

    /**
     * Requested period of one minute; on Android 7 and later the platform raises periodic
     * intervals below fifteen minutes to that minimum.
     */
    private static final long JOB_INTERVAL_MS = 60 * 1000;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob() {
        try {
            if (AppConstants.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                // Job id 1 is fixed, so each call replaces the previously scheduled job instead of
                // adding another one.
                JobInfo.Builder builder = new JobInfo.Builder(1,
                        new ComponentName(ApplicationManager.appContext, JobSchedulerService.class));
                builder.setPeriodic(JOB_INTERVAL_MS);
                builder.setPersisted(true);
                JobScheduler js = (JobScheduler) ApplicationManager.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                js.schedule(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 引导用户将本 App 加入“忽略电池优化”白名单。
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestIgnoreBatteryOptimization(Activity context) {
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // An app that is already exempt gets true at once; otherwise the system request dialog is
        // opened and false is returned whatever the user later chooses, so the result only tells
        // whether an exemption existed before the call.
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            return true;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
