/*
 * Turns a player failure into a JSON fail-reason string and reports it as a video_load_fail event
 * tagged with the item id. The string nests a plain-text log from buildErrorLog.
 */
package cn.ralvitor.ecalendar.media;

import cn.ralvitor.ecalendar.common.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerErrorReporter {
    public static final int RENDERER_VIDEO = 0;
    public static final int RENDERER_AUDIO = 1;
    public static final int RENDERER_TEXT = 2;
    public static final int RENDERER_METADATA = 3;
    public static final int RENDERER_CAMERA_MOTION = 4;

    public static void reportLoadFailure(long itemId, String failReason) {
        EventReporter.report("video_load_fail", itemId, 30, 0, "", failReason);
    }

    // {"fail_reason": "no_address" | "play_fail", "player_fail_code": "code: ..., [RendererIndex: ..., ]errorLog: ..."}
    public static String buildFailReason(boolean isNoAddress, int code,
                                         int rendererIndex, String msg) {

        // A JSONException from put is only printed, so the returned string can lack keys; if the
        // first put fails the result is {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fail_reason", isNoAddress ? "no_address" : "play_fail");
            jsonObject.put("player_fail_code", buildErrorLog(code, rendererIndex, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Example: code 2, index 0 and msg x give "code: 2, errorLog: x"; code 1 with index 0 gives
     * "code: 1, RendererIndex: 0, errorLog: x".
     */
    private static String buildErrorLog(int code, int rendererIndex, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("code: ").append(code).append(", ");
        // only code 1 carries the renderer index
        if (code == 1) {
            sb.append("RendererIndex: ").append(rendererIndex).append(", ");
        }
        sb.append("errorLog: ").append(msg);
        return sb.toString();
    }

}
