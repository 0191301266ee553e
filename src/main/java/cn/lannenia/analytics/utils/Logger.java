/*
 * Sends log messages to Android's info level behind two separate switches. logInfo checks
 * isDebugMode on an AnalyticsDataAPI instance stored by setInstance, while logDebug checks the
 * static AnalyticsDataAPI.enableLog flag, so the two families can be on or off independently.
 */
package cn.lannenia.analytics.utils;

import android.util.Log;

import cn.lannenia.analytics.AnalyticsDataAPI;

/**
 * Log信息工具类
 */
public class Logger {
    /**
     * Must be set through setInstance before logInfo can print. While it is null, logInfo's check
     * throws NullPointerException, and the catch prints that stack trace instead of the message.
     */
    private static AnalyticsDataAPI api;

    private Logger() {

    }

    public static void setInstance(AnalyticsDataAPI api) {
        Logger.api = api;
    }

    public static void logInfo(String TAG, String msg) {
        try {
            if (api.isDebugMode()){
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logInfo(String TAG, String msg, Throwable thr) {
        try {
            if (api.isDebugMode()){
                Log.i(TAG, msg, thr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String TAG, String msg) {
        try {
            if (AnalyticsDataAPI.enableLog) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only the throwable's stack trace, with an empty message.
     */
    public static void logDebug(String TAG, Throwable thr) {
        try {
            if (AnalyticsDataAPI.enableLog) {
                Log.i(TAG, "", thr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String TAG, String msg, Throwable thr) {
        try {
            if (AnalyticsDataAPI.enableLog) {
                Log.i(TAG, msg, thr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
