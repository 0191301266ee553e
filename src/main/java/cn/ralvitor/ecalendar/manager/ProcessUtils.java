/*
 * Answers process and task questions through ActivityManager: the current process name, whether
 * this app's task is frontmost, and whether an Activity context is still usable.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
    /**
     * Scans the running app processes for this pid. If the pid is not found or the name is empty,
     * it sleeps 100 ms and rescans. It therefore blocks the calling thread until it succeeds and
     * never returns null. Interrupts are printed and the loop continues.
     */
    public static final String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        while (true) {
            List<ActivityManager.RunningAppProcessInfo> l = am
                    .getRunningAppProcesses();
            boolean done = false;
            for (ActivityManager.RunningAppProcessInfo info : l) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    done = true;
                    break;
                }
            }
            if (done && !TextUtils.isEmpty(processName)) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return processName;
    }

    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Requests only the frontmost task. The result is true when that task's top activity
        // belongs to this package, and false when the task list is empty.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty())
            return false;
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
            return true;
        return false;
    }

    /**
     * Non-Activity contexts always count as alive. From API 17 on, a destroyed Activity counts as
     * dead; below that, only a finishing one does.
     */
    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed();
            }
            return !activity.isFinishing();
        }
        return true;
    }

}
