/*
 * Decides when to launch ChargingActivity. register creates a single instance, which reads the
 * current battery status and call state once and then listens for screen on/off and power
 * connect/disconnect on the application context. Power events only update the charging flag. A
 * screen event while charging opens the activity when several checks pass: the call is idle,
 * protection is on, the daily-remind activity is not running, the interval since the last launch
 * has elapsed, a given package is absent, and the channel is not excluded.
 */
package cn.ralvitor.ecalendar.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class ChargingReceiver extends BroadcastReceiver {

    /**
     * Static state shared by register and unregister; register can be called again, reusing the
     * instance and registering it once more.
     */
    private static boolean registered;
    private static ChargingReceiver instance;

    //是否正在充电
    private boolean charging;
    //监听通话，如果当前正处于通话状态，就不要弹出
    private boolean callIdle = true;

    public ChargingReceiver(Context context) {
        //初始化时检测
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        //通话状态变化时，callIdle变化
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            callIdle = tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
            // The listener updates callIdle on every call-state change after this point.
            tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public static ChargingReceiver register(Context context) {
        if (instance == null) {
            instance = new ChargingReceiver(context);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on the application context so it outlives the calling component; unregister
        // uses the same context.
        context.getApplicationContext().registerReceiver(instance, intentFilter);
        registered = true;
        return instance;
    }

    public static void unregister(Context context) {
        // Guarded by registered; an IllegalArgumentException is only logged, and registered then
        // stays true.
        if (instance != null && registered) {
            try {
                context.getApplicationContext().unregisterReceiver(instance);
                registered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        // Checked before anything else, so while protection is off even power events are dropped
        // and charging keeps its last value.
        if (!locationHelper.isChargeProtectionOn()) {
            return;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_POWER_CONNECTED://充电中
                charging = true;
                break;
            case Intent.ACTION_POWER_DISCONNECTED://未充电
                charging = false;
                break;
        }
        //没有充电
        if (!charging) {
            return;
        }
        //Intent.ACTION_SCREEN_ON表示屏幕开 Intent.ACTION_SCREEN_OFF屏幕关
        if (!Intent.ACTION_SCREEN_ON.equals(action) && !Intent.ACTION_SCREEN_OFF.equals(action)) {
            return;
        }
        //处于通话状态不要弹出
        if (!callIdle) {
            return;
        }
        if (AppPreferences.getInstance(context).isDailyRemindActivityStarted()) {
            return;
        }
        long lastTime = locationHelper.getLastChargeTime();
        long currentTime = System.currentTimeMillis();
        // Uses the absolute difference, so a clock set backwards also waits. Example: last
        // 1,000,000 and now 2,000,000 gives 1,000,000, which is below the default 1,800,000, so
        // nothing is shown.
        if (Math.abs(currentTime - lastTime) < locationHelper.getChargeInterval()) {
            return;
        }
        // The time is stored before the package and channel checks, so a launch skipped by those
        // checks still starts a new interval.
        locationHelper.setLastChargeTime(currentTime);
        //如果安装了万年历 不弹wltt的充电保护
        if (CommonUtils.isPackageInstalled(context, "cn.ralvitor.ecalendar")) {//wnl
            MLog.e("安装了wnl 不弹wltt的充电保护");
            return;
        }
        //以下渠道不弹充电保护
        String channel = ChannelUtils.getChannel(context);
        // Launches for any channel other than the three listed.
        if (!"jinli".equals(channel) && !"ceshi171".equals(channel) && !"ceshi172".equals(channel)) {
            ChargingActivity.start(context);
        }
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            callIdle = state == TelephonyManager.CALL_STATE_IDLE;
        }
    }
}
