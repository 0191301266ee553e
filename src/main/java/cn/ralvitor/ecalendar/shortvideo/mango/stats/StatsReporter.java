package cn.ralvitor.ecalendar.shortvideo.mango.stats;

import android.content.Context;

import cn.ralvitor.ecalendar.common.MLog;

/**
 * Tells the partner that supplies the MG videos that one of its videos was clicked or played,
 * by the video's original id or address. The partner's stats service can't be reached from here,
 * so each report is only logged.
 */
public class StatsReporter {

    public static void reportClick(Context context, String id) {
        MLog.i("click " + id);
    }

    public static void reportPlay(Context context, String id) {
        MLog.i("play " + id);
    }
}
