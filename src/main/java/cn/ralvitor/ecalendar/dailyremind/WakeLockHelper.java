/*
 * Holds at most one partial wake lock, which keeps the CPU awake with the screen off and is shared
 * by all callers in the process. acquireWakeLock does nothing while a lock is held.
 * releaseWakeLock releases the lock and clears the field, so the next acquire creates a new one.
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.content.Context;
import android.os.PowerManager;

class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;


    static PowerManager.WakeLock createWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.
                getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "AlarmClock");
        return wl;
    }

    static void acquireWakeLock(Context context){
        if(wakeLock!=null){
            return;
        }else{
            wakeLock = createWakeLock(context);
            // Acquired without a timeout, so the lock stays held until releaseWakeLock runs.
            wakeLock.acquire();
        }
    }

    static void releaseWakeLock() {
        if(wakeLock!=null) {
            wakeLock.release();
            wakeLock = null;
        }
    }


}
