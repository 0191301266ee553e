/*
 * Read-only wrapper over the shared preferences file that holds the charging-protection settings.
 * Each getInstance call builds a new wrapper on the application context, or on
 * ApplicationManager.appContext when the context is null. From Honeycomb on, it opens the file in
 * MODE_MULTI_PROCESS.
 */
package cn.ralvitor.ecalendar.charging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;

public class ChargingPreferences {

    private String PREFS_NAME = "ECalendarPreferences";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms (30 minutes), the default when "chargeint" is unset.
     */
    public static final long CHARGING_INTERVAL_MS = 1000 * 60 * 30;
    Context context;
    SharedPreferences preferences;

    private ChargingPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME
                , Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static ChargingPreferences getInstance(Context context) {
        if (context == null) {
            return new ChargingPreferences(ApplicationManager.appContext);
        }
        return new ChargingPreferences(context.getApplicationContext());
    }

    public long getShowTime() {
        return preferences.getLong("ChargingProtectionShowTime", 0L);
    }

    public boolean isProtectionEnabled() {
        // Defaults to true, so protection counts as on until a value is stored.
        return preferences.getBoolean("ChargingProtectionState", true);
    }

    public boolean isSettingTipShowable() {
        return preferences.getBoolean("ChargingSettingTipShowable", true);
    }

    public long getChargeInterval() {
        return preferences.getLong("chargeint", CHARGING_INTERVAL_MS);
    }
}
