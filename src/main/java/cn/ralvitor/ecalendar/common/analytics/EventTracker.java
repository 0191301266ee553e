/*
 * Declares the event-reporting contract that PeacockTracker and WeliTracker implement: UGC events
 * with content fields, plain events, events carrying an int flush value, and setting a common-data
 * JSON object.
 */
package cn.ralvitor.ecalendar.common.analytics;

import android.content.Context;

import org.json.JSONObject;

public interface EventTracker {
    void trackUgcEvent(Context context, String event_type, long c_id, int md, int depth, String pos,
                       String args, String c_m,int tongjiType,String tongjiUrl);

    /**
     * 不强制发送数据
     */
    void trackEvent(Context context, String eventType, JSONObject params);

    /**
     * @param flush 特定条件是否立马上传数据
     */
    void trackEventAndFlush(Context context, String eventType, JSONObject params, int flush);

    void setCommonData(Context context, JSONObject commonData);
}
