/*
 * Stores two ad-update markers as strings in a SharedPreferences file, reached through a lazily
 * created shared instance or through the public constructor. Each setter commits synchronously.
 * Each getter returns an empty string when nothing has been saved.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AdUpdatePreferences {
	private String prefName = "MyPreferencesJustAdUpdate";
	private static AdUpdatePreferences instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public AdUpdatePreferences(Context context) {
		// From Honeycomb on, the file is opened in multi-process mode. Older versions fall back to
		// private mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferences = context.getSharedPreferences(prefName,
					Context.MODE_MULTI_PROCESS);
		} else {
			preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
		editor = preferences.edit();
	}

	public static AdUpdatePreferences getInstance(Context context) {
		if (instance == null) {
			// Only the first call creates the instance, and it keeps the application context
			// rather than the caller's. Later calls ignore their context argument.
			instance = new AdUpdatePreferences(context.getApplicationContext());
		}
		return instance;
	}

	// 广告已更新日期
	public void setAdHasUpdateDate(String AdHasUpdateDate) {
		editor.putString("AdHasUpdateDate", AdHasUpdateDate);
		editor.commit();
	}

	public String getAdHasUpdateDate() {
		return preferences.getString("AdHasUpdateDate", "");
	}

	// 广告闹钟已设置
	public void setAdHasStartAlarmManager(String AdHasStartAlarmManager) {
		editor.putString("AdHasStartAlarmManager", AdHasStartAlarmManager);
		editor.commit();
	}

	public String getAdHasStartAlarmManager() {
		return preferences.getString("AdHasStartAlarmManager", "");
	}

}
