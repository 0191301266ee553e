package cn.ralvitor.ecalendar.play.util;

import android.content.Context;

import cn.ralvitor.ecalendar.common.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that a user went to play the games of a task: the games app's id, any extra and the
 * user's id, as an analytics event.
 */
public class PlayTaskReporter {
    private static PlayTaskReporter instance;

    private PlayTaskReporter() {
    }

    public static synchronized PlayTaskReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PlayTaskReporter();
        }
        return instance;
    }

    public void report(String appId, String extra, String uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", appId);
            params.put("extra", extra);
            params.put("uid", uid);
        } catch (JSONException e) {
            return;
        }
        EventReporter.report("play_task", params);
    }
}
