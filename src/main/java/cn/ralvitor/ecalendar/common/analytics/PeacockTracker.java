/*
 * Forwards every EventTracker call to a PeacockManager obtained with AppConstants.PEACOCK_APP_KEY.
 * A single tracker instance is built on the first getInstance() call through the holder class. UGC
 * events are packed into an ADEventBean stamped with the current time. Plain events go through
 * onEvent, with or without the flush value. Every method except setCommonData catches and prints
 * any exception, so tracking failures do not reach the caller.
 */
package cn.ralvitor.ecalendar.common.analytics;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;

import org.json.JSONObject;

public class PeacockTracker implements EventTracker {

    private PeacockTracker(){}

    public static EventTracker getInstance() {
        return PeacockTracker.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, which happens only inside getInstance(), so
         * construction is deferred and runs once through class initialisation.
         */
        private static PeacockTracker INSTANCE = new PeacockTracker();
    }

    @Override
    public void trackUgcEvent(Context context, String event_type, long c_id, int md, int depth, String pos,
                              String args, String c_m,int tongjiType,String tongjiUrl){
        try {
            ADEventBean eventBean = new ADEventBean(event_type, System.currentTimeMillis(), c_id, md, depth);
            eventBean.c_m = c_m;
            eventBean.pos = pos;
            eventBean.args = args;
            eventBean.tongji_type = tongjiType;
            eventBean.tongji_url = tongjiUrl;
            PeacockManager.getInstance(context, AppConstants.PEACOCK_APP_KEY).addAdEventUGC(context, eventBean);
            // This log line runs only when addAdEventUGC returned without throwing.
            CommonUtils.noOpStringE("peacockV2---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md + "---pos:" + pos + "---args:" + args + "---c_m:" + c_m);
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
            // The context argument is ignored here. The manager is fetched and called with
            // ApplicationManager.appContext, which must already be set.
            PeacockManager.getInstance(ApplicationManager.appContext, AppConstants.PEACOCK_APP_KEY).onEvent(ApplicationManager.appContext, eventType, params);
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
            PeacockManager.getInstance(ApplicationManager.appContext, AppConstants.PEACOCK_APP_KEY).onEvent(ApplicationManager.appContext, eventType, params, flush);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCommonData(Context context, JSONObject commonData) {
        // Unlike the other methods, this call has no try/catch, so a null commonData throws
        // NullPointerException out to the caller.
        PeacockManager.getInstance(ApplicationManager.appContext, AppConstants.PEACOCK_APP_KEY).setCommonJSONData(commonData.toString());
    }

}
