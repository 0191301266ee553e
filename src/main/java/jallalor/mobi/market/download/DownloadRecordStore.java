package jallalor.mobi.market.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps that were downloaded here, by package name: where from, their size and icon, when they
 * were downloaded and when installed.
 */
public class DownloadRecordStore {
	private static DownloadRecordStore instance;
	private final SharedPreferences prefs;

	private DownloadRecordStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("download_records", Context.MODE_PRIVATE);
	}

	public static synchronized DownloadRecordStore getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadRecordStore(context);
		}
		return instance;
	}

	/** When the offline stats were last sent. */
	public void saveOfflineStatsTime(long time) {
		prefs.edit().putLong("offline_stats_time", time).apply();
	}

	public void addRecord(String url, String packageName, long totalSize, String iconUrl, long downloadTime, long installTime) {
		JSONObject record = new JSONObject();
		try {
			record.put("url", url);
			record.put("size", totalSize);
			record.put("icon", iconUrl);
			record.put("download_time", downloadTime);
			record.put("install_time", installTime);
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(packageName, record.toString()).apply();
	}

	/**
	 * Notes that a package was installed or changed at the given time. Returns 1 when it is an app
	 * downloaded here and installed for the first time, else 0.
	 */
	public int recordPackageEvent(String packageName, long time) {
		String stored = prefs.getString(packageName, null);
		if (stored == null) {
			return 0;
		}
		try {
			JSONObject record = new JSONObject(stored);
			boolean firstInstall = record.optLong("install_time", 0L) == 0L;
			record.put("install_time", time);
			prefs.edit().putString(packageName, record.toString()).apply();
			return firstInstall ? 1 : 0;
		} catch (JSONException e) {
			return 0;
		}
	}
}
