/*
 * Thin wrappers around EventReporter.report that fix the event name and the 53 and 0 arguments.
 * Builders wrap one or two values in a JSON string for the extra fields.
 */
package cn.ralvitor.ecalendar.shortvideo;

import cn.ralvitor.ecalendar.common.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics reporting for short video detail.
 */
public class ShortVideoStats {

    public static void statClick(long id, String extra1, String extra2) {
        // The two extras go in the last two positions, while the exit, play, like and share
        // wrappers shift theirs behind empty strings.
        EventReporter.report("click", id, 53, 0, extra1, extra2);
    }

    public static void statView(long id, String extra1, String extra2) {
        EventReporter.report("view", id, 53, 0, extra1, extra2);
    }

    public static void statViewWithExtra(long id, String extra1, String extra2, String extra3) {
        EventReporter.report("view", id, 53, 0, extra1, extra2, extra3);
    }

    public static void statPageView(long id, String extra1) {
        EventReporter.report("page_view", id, 53, 0, "", extra1);
    }

    public static void statExit(long id, String extra1, String extra2) {
        EventReporter.report("exit", id, 53, 0, "", extra1, extra2);
    }

    public static void statScrollSwipe(int type) {
        // Uses the fixed id -108 with the type JSON; for example, type 2 sends {"type":"2"}.
        EventReporter.report("scr-swipe", -108L, 53, 0, "", buildTypeJson(type));
    }

    public static void statPlay(long id, String extra) {
        // play, like and share all pass two empty strings and then the extra as a third string.
        EventReporter.report("play", id, 53, 0, "", "", extra);
    }

    public static void statLike(long id, String extra) {
        EventReporter.report("like", id, 53, 0, "", "", extra);
    }

    public static void statShare(long id, String extra) {
        EventReporter.report("share", id, 53, 0, "", "", extra);
    }

    // ---- JSON builders ----

    public static String buildSourceJson(int source) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The source is stored as a JSON number, for example 3 gives {"source":3}.
            jsonObject.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildUseTimeJson(long timeVideoStart, long totalTime, long useTimeMs,
            long timeVideoFirstFrame) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only these two values are written, each as a string through concatenation; useTimeMs
            // 1500 and totalTime 60000 give "use_time_ms":"1500" and "total_time":"60000".
            jsonObject.put("use_time_ms", "" + useTimeMs);
            jsonObject.put("total_time", "" + totalTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildTypeJson(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The type is written as a string, so 5 gives {"type":"5"} rather than a number.
            jsonObject.put("type", "" + type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
