package cn.ralvitor.ecalendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.ralvitor.ecalendar.charging.ChargingReceiver;

/**
 * The background service that the keep-alive job restarts: while it runs, the charging receiver
 * is registered, so the screen turning on or off while charging opens the charging page.
 */
public class MyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ChargingReceiver.register(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ChargingReceiver.unregister(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
