/*
 * Finds the distribution channel name by scanning the installed APK's META-INF entries for one
 * whose name starts with a fixed key. The channel is the text after the first underscore of that
 * entry's name. A non-empty result is kept in the static channelName for later calls. A second
 * pair of helpers keeps a channel in default SharedPreferences tagged with the app's version code,
 * and rejects it once the version differs.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

	public static String channelName;
	private static final String CHANNEL_KEY = "zhwnlchannel";
	private static final String CHANNEL_VERSION_KEY = "zhwnlchannel_version";

	public static String getChannel(Context context) {
		return getChannelOrDefault(context, "");
	}

	public static String getChannelOrDefault(Context ctx, String defaultChannel) {
		// Only a non-empty cached value short-circuits, so an APK with no matching entry is
		// scanned again on every call.
		if (!TextUtils.isEmpty(channelName)) {
			return channelName;
		}
		CommonUtils.noOpStringE("jdoe--->getChannel start");
		long beginTime = System.currentTimeMillis();
		channelName = readChannelFromApk(ctx, CHANNEL_KEY);
		CommonUtils.noOpStringE("jdoe--->getChannel time:" + (System.currentTimeMillis() - beginTime));
		if (!TextUtils.isEmpty(channelName)) {
			return channelName;
		}

		// The default is returned but not cached, so different callers may pass different
		// defaults.
		return defaultChannel;
	}

	// 在APK的META-INF中查找以渠道key开头的文件，取第一个"_"之后的部分作为渠道名
	private static String readChannelFromApk(final Context context, final String channelKey) {
		final String apkPath = context.getApplicationInfo().sourceDir;

		String channelKeyPrefix = "META-INF" + "/" + channelKey;
		ZipFile apkZipFile = null;
		String channelName = "";
		try {
			apkZipFile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = apkZipFile.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				final String entryName = entry.getName();

				// The first matching entry in zip order wins, and the match is on the prefix only.
				if (entryName.startsWith(channelKeyPrefix)) {
					channelName = entryName;
					break;
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (apkZipFile != null) {
				try {
					apkZipFile.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: "META-INF/zhwnlchannel_abc_1" splits with "META-INF/zhwnlchannel" first, 21
		// characters long, so the substring from 22 is "abc_1" and any later underscores stay. No
		// match splits "" into one part and gives "".
		String[] channelNameStrs = channelName.split("_");
		if (channelNameStrs != null && channelNameStrs.length >= 2) {
			channelName = channelName.substring(channelNameStrs[0].length() + 1);
		} else {
			channelName = "";
		}
		return channelName;
	}

	private static void saveChannel(Context context, String channelName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CHANNEL_KEY, channelName);
		// The version code is saved with the channel so loadSavedChannel can reject the value once
		// the app's version code changes.
		editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
		editor.commit();
	}

	private static String loadSavedChannel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int versionCode = getVersionCode(context);
		// A saved channel is returned only when both the current and the saved version codes are
		// known and equal; anything else gives "".
		if (versionCode == -1) {
			return "";
		}
		int savedVersion = sp.getInt(CHANNEL_VERSION_KEY, -1);
		if (savedVersion == -1) {
			return "";
		}
		if (versionCode != savedVersion) {
			return "";
		}
		return sp.getString(CHANNEL_KEY, "");
	}

	private static int getVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// -1 marks a failed lookup, which loadSavedChannel treats as no saved channel.
			return -1;
		}
	}
}
