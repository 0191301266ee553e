/*
 * Resolves the app's distribution channel string, trying three sources in turn: a value already
 * set on AnalyticsDataAPI.channel, then a marker entry name inside the app's own APK, then a
 * manifest meta-data entry. It returns an empty string when none of them gives a value. The APK
 * lookup goes through getChannelOrDefault, which caches a non-empty result so that later calls do
 * not reopen the archive.
 */
package cn.lannenia.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lannenia.analytics.AnalyticsDataAPI;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    private static final String CHANNEL_KEY = "welichannel";

    /**
     * Holds the last APK scan result. Only a non-empty value short-circuits later lookups, so an
     * APK without the marker is rescanned on every call.
     */
    private static String cachedChannel = null;

    public static String getChannel(Context context) {
        if(!TextUtils.isEmpty(AnalyticsDataAPI.channel)) {
            return AnalyticsDataAPI.channel;
        }
        // An empty default lets a missing marker fall through to the manifest lookup below.
        String channel = getChannelOrDefault(context,"");

        if(TextUtils.isEmpty(channel)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    Object value = bundle.get("UMENG_CHANNEL");
                    // String.valueOf also covers meta-data stored as a number. A missing key
                    // leaves channel null, which becomes empty below.
                    channel = value != null ? String.valueOf(value) : null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        if (channel == null) {
            channel = "";
        }
        return channel;
    }

    /*渠道信息写在META-INF下一个文件的文件名中，通过读取该文件名获取渠道号*/
    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
        if(!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        return defaultChannel;
    }

    private static String readChannelFromApk(Context ctx, String KEY) {
        ZipFile zipfile = null;
        String channelNumber = "";
        try {
            String sourceDir = ctx.getApplicationInfo().sourceDir;
            String key = "META-INF/" + KEY;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // An entry name with a parent-directory step ends the scan at once with an empty
                // result, even if the marker entry would come later.
                if(entry.getName().contains("../")) {
                    return "";
                }
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channelNumber = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps everything after the first underscore. For META-INF/welichannel_abc_1, split[0]
        // has 20 chars, so substring(21) gives abc_1. A name with no underscore, or no match at
        // all, yields empty.
        String[] split = channelNumber.split("_");
        if (split == null || split.length < 2) {
            return "";
        }

        return channelNumber.substring(split[0].length() + 1);
    }
}
