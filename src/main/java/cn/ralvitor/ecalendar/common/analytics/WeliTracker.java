/*
 * Maps each EventTracker call onto AnalyticsDataAPI.track, fetching the API per call with the
 * given context, and triggers flush() when the depth or flush argument equals 1. UGC fields are
 * copied into a new JSONObject under the EventKeys names before tracking. Plain events pass params
 * through as given. Each tracking call is first logged through CommonUtils.noOpStringE, and any
 * exception in the tracking methods is caught and printed.
 */
package cn.ralvitor.ecalendar.common.analytics;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.analytics.AnalyticsDataAPI;

import org.json.JSONObject;

/**
 * Sends events through AnalyticsDataAPI; flush() forces an immediate upload.
 */
public class WeliTracker implements EventTracker {

    private WeliTracker() {

    }

    public static WeliTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static WeliTracker INSTANCE = new WeliTracker();
    }

    @Override
    public void trackUgcEvent(Context context, String event_type, long c_id, int md, int depth, String pos,
                              String args, String c_m, int tongjiType, String tongjiUrl) {
        try {
            CommonUtils.noOpStringE("peacockV3---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md + "---pos:" + pos + "---args:" + args + "---c_m:" + c_m);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventKeys.CONTENT_ID, c_id);
            jsonObject.put(EventKeys.CONTENT_MODEL, c_m);
            // md is stored as a string, while c_id and tongjiType keep their numeric types; for
            // example, md 3 becomes "3".
            jsonObject.put(EventKeys.MODULE, String.valueOf(md));
            jsonObject.put(EventKeys.POSITION, pos);
            jsonObject.put(EventKeys.ARGS, args);
            jsonObject.put(EventKeys.TONGJI_URL, tongjiUrl);
            jsonObject.put(EventKeys.TONGJI_TYPE, tongjiType);
            AnalyticsDataAPI.getInstance(context).track(event_type, jsonObject);
            // Only depth 1 forces an upload; depth 0 or 2, for example, only records the event.
            if (depth == 1) {
                AnalyticsDataAPI.getInstance(context).flush();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不强制发送数据
     */
    @Override
    public void trackEvent(Context context, String eventType, final JSONObject params) {
        try {
            // A null params throws here, is caught below, and nothing is tracked.
            CommonUtils.noOpStringE("peacockV3---->event_type:" + eventType + "---args:" + params.toString());
            AnalyticsDataAPI.getInstance(context).track(eventType, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param flush 特定条件是否立马上传数据
     */
    @Override
    public void trackEventAndFlush(Context context, String eventType, final JSONObject params, int flush) {
        try {
            CommonUtils.noOpStringE("peacockV3---->event_type:" + eventType + "---args:" + params.toString());
            AnalyticsDataAPI.getInstance(context).track(eventType, params);
            // Any flush value other than 1, such as 0, only records the event.
            if (flush == 1) {
                AnalyticsDataAPI.getInstance(context).flush();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCommonData(Context context, JSONObject commonData) {
        // This call is not wrapped in try/catch, so exceptions from AnalyticsDataAPI reach the
        // caller.
        AnalyticsDataAPI.getInstance(context).setCommonData(commonData);
    }


    /**
     * JSON property names that trackUgcEvent uses for the UGC fields.
     */
    public interface EventKeys {
        String CONTENT_ID = "content_id";

        String CONTENT_MODEL = "content_model";

        String MODULE = "module";

        String POSITION = "position";

        String ARGS = "args";

        String TONGJI_URL = "tongji_url";

        String TONGJI_TYPE = "tongji_type";
    }
}
