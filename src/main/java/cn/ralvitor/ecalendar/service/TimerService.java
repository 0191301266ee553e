package cn.ralvitor.ecalendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.ralvitor.ecalendar.common.AppPreferences;

/**
 * Bound by every page while it is in front (EFragmentActivity binds it in onResume and unbinds it
 * in onPause). When the last page lets go, the time is kept as the last operation time, which
 * the feed reads to refresh its task banner after half an hour away.
 */
public class TimerService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppPreferences.getInstance(this).setLastOperationTime(System.currentTimeMillis());
        return false;
    }
}
