/*
 * Job callback that restarts MyService when it is not running, but only below Android 8, where
 * background service starts are still allowed; the job itself does no other work.
 */
package cn.ralvitor.ecalendar.keeplive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.service.MyService;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        CommonUtils.log("JobSchedulerService onStartJob");
        try {
            if (!CommonUtils.isServiceRunning(ApplicationManager.appContext,
                    MyService.class.getName()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent mIntent = new Intent(this, MyService.class);
                startService(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False tells the scheduler the work finished synchronously, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CommonUtils.log("JobSchedulerService onStopJob");
        // False asks the scheduler not to reschedule a run that is stopped early.
        return false;
    }
}
