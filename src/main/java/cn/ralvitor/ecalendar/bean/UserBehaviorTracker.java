/*
 * Accumulates article reads and time spent on two tabs in static fields, keeping separate counters
 * for logged-in and logged-out users. After each update it checks the thresholds in the trigger
 * data for the current login state. Nothing happens until triggerData or unloginTriggerData is
 * assigned from outside. The logged-in path, reportLoginTrigger, either saves a snapshot into
 * UserPrefs (type 1) or sends a report (type 2). The logged-out path, reportUnloginTrigger, sends
 * its own report. UserPrefs flags set on a successful response stop either report from being sent
 * again, and needVerify reads the type-1 snapshot back later.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.NimTriggerRespBean;
import cn.ralvitor.ecalendar.bean.net.NotLoginNimTriggerRespBean;
import cn.ralvitor.ecalendar.chatroom.api.CoinGroupNetUnit;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBehaviorTracker {
    // 是否上报过打点
    public static boolean triggerReported = false;
    // 阅读文章总数
    private static int readArticleCount = 0;
    // 资讯tab累积时长
    private static long headlineTime = 0L;
    // 我的tab累积时长
    private static long mineTime = 0L;

    public static NimTriggerRespBean.TriggerData triggerData = null;

    public static NotLoginNimTriggerRespBean.TriggerData unloginTriggerData = null;
    // 未登录状态下的文章阅读量
    private static int unloginReadCount = 0;
    // 未登录状态下资讯tab的累计时长
    private static long unloginHeadlineTime = 0L;
    // 未登录状态下我的tab的累计时长
    private static long unloginMineTime = 0L;

    /**
     * pendingReadCount grows only for reads made while logged out. Callers read and reset it, and
     * resetUnloginCounters leaves it untouched.
     */
    public static int getPendingReadCount() {
        return pendingReadCount;
    }

    public static void resetPendingReadCount() {
        pendingReadCount = 0;
    }

    private static int pendingReadCount = 0;

    /**
     * Login state is checked on every call, so each read counts toward whichever state holds at
     * that moment.
     */
    public static void onArticleRead(){
        if(LoginHelper.isLoggedIn(ApplicationManager.context)){
            readArticleCount ++;
            MLog.e("累积阅读文章数:" + readArticleCount);
            reportLoginTrigger();
        }else {
            pendingReadCount ++;
            unloginReadCount++;
            MLog.e("未登录状态下，累计阅读文章数：" + unloginReadCount);
            reportUnloginTrigger();
        }
    }
    /**
     * Times are treated as milliseconds: every threshold check divides by 1000 before comparing
     * against the trigger's values.
     */
    public static void addHeadlineTime(long time){
        if(LoginHelper.isLoggedIn(ApplicationManager.context)){
            headlineTime += time;
            reportLoginTrigger();
            MLog.d("资讯Tab累积时长:" + headlineTime);
        }else {
            unloginHeadlineTime += time;
            reportUnloginTrigger();
            MLog.d("未登录状态下，资讯Tab累计时常：" + unloginHeadlineTime);
        }
    }
    public static void addMineTime(long time){
        if(LoginHelper.isLoggedIn(ApplicationManager.context)) {
            mineTime += time;
            reportLoginTrigger();
            MLog.d("我的Tab累积时长:" + mineTime);
        }else {
            unloginMineTime += time;
            reportUnloginTrigger();
            MLog.d("未登录状态下，我的Tab累计时常：" + unloginMineTime);
        }
    }

    /**
     * Returns false without reporting when triggerData is unset, when up_down is false, when the
     * app start time exceeds 1, or when the help flag is already saved. Type 1 only saves a
     * snapshot. Type 2 needs all three thresholds met. true means a request was sent, not that it
     * succeeded.
     */
    public static boolean reportLoginTrigger() {
        if(triggerData == null){
            MLog.i("未激活行为触发");
            // 未拉取或激活的先不管
            return false;
        }
        if(!triggerData.up_down){
            MLog.i("已经激活不做校验");
            return false;
        }
        if(UserPrefs.getInstance(ApplicationManager.context).getAppStartTime() > 1){
            MLog.i("当前不是第一次登录不做校验");
            return false;
        }
        if(UserPrefs.getInstance(ApplicationManager.context).hasTriggerHelp()){
            return false;
        }
        // Each call overwrites the stored snapshot with the current totals, in raw milliseconds,
        // alongside the trigger thresholds. needVerify compares them later.
        if(triggerData.type == 1){
            MLog.i("click_num:" + readArticleCount + "head_line_time:" + headlineTime / 1000 + "myself_time:" + mineTime / 1000 + " <> click_num:" +triggerData.click_num + "head_line_time:" + triggerData.head_line_time +"myself_time:"+triggerData.myself_time);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("postViewCount", readArticleCount);
                jsonObject.put("ttMoudleTime", headlineTime);
                jsonObject.put("mineMoudleTime", mineTime);
                jsonObject.put("triggerData.click_num", triggerData.click_num);
                jsonObject.put("triggerData.head_line_time", triggerData.head_line_time);
                jsonObject.put("triggerData.myself_time", triggerData.myself_time);
                UserPrefs.getInstance(ApplicationManager.context).saveAppStartInfo(1, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }else if(triggerData.type == 2){
            MLog.e("click_num:" + readArticleCount + "head_line_time:" + headlineTime / 1000 + "myself_time:" + mineTime / 1000 + " <> click_num:" +triggerData.click_num + "head_line_time:" + triggerData.head_line_time +"myself_time:"+triggerData.myself_time);
            // Example: with thresholds 3, 60 and 30, totals of 3 reads, 65000 ms and 29999 ms give
            // 3 ≥ 3 and 65 ≥ 60 but 29 < 30, so nothing is sent.
            if(readArticleCount >= triggerData.click_num && headlineTime / 1000 >= triggerData.head_line_time && mineTime  / 1000>= triggerData.myself_time){
                MLog.d("登录用户触发方案二行为上报");
                CoinGroupNetUnit.triggerRecruitAction(ApplicationManager.context, 2, new NetRequestHelper.NetCallback<NetResponse>(){
                    @Override
                    public void onError(VolleyError error) {
                        MLog.d("登录用户方案二行为上报失败");
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        // Only status 1000 saves the flag. Any other result leaves it unset, so a
                        // later update that still meets the thresholds sends again.
                        if(response.status == 1000){
                            UserPrefs.getInstance(ApplicationManager.context).setHasTriggerHelp(true);
                            MLog.d("登录用户方案二行为上报成功");
                        }else {
                            MLog.d("登录用户方案二行为上报失败");
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }
    // 清除登录状态下的触发累积数值
    public static void resetLoginCounters() {
        triggerReported = false;
        readArticleCount = 0;
        headlineTime = 0L;
        mineTime = 0L;
    }

    public static void resetUnloginCounters() {
        unloginReadCount = 0;
        unloginHeadlineTime = 0L;
        unloginMineTime = 0L;
    }

    /**
     * Returns true only when the user is logged in, the stored type is 1, a snapshot exists, and
     * any one saved total is at or below its threshold. Example: 5 reads against 3 and 70000 ms
     * against 60 both exceed their thresholds, but 20000 ms against 30 gives 20 ≤ 30, so the
     * result is true. Malformed JSON is printed and gives false.
     */
    public static boolean needVerify(Context context) {
        if(LoginHelper.isLoggedIn(context)) {
            UserPrefs userPrefs = UserPrefs.getInstance(context);
            int type = userPrefs.getTriggerType();
            String json = userPrefs.getAppStartInfo();
            if (!TextUtils.isEmpty(json) && type == 1) {
                try {
                    JSONObject object = new JSONObject(json);
                    int show_click_num = object.optInt("postViewCount");
                    long show_head_line_time = object.optLong("ttMoudleTime");
                    long show_myself_time = object.optLong("mineMoudleTime");
                    int click_num = object.optInt("triggerData.click_num");
                    long head_line_time = object.optLong("triggerData.head_line_time");
                    long myself_time = object.optLong("triggerData.myself_time");
                    if(show_click_num <= click_num){
                        return true;
                    }
                    if(show_head_line_time / 1000 <= head_line_time){
                        return true;
                    }
                    if(show_myself_time / 1000<= myself_time){
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Unlike the logged-in path, meeting any one of the three thresholds is enough to report.
     * Example: 2 reads against 5 fails, but 40000 ms against 30 gives 40 ≥ 30, so the report is
     * sent. Nothing is sent once the logged-out launch count reaches start_times or after a report
     * has been recorded.
     */
    public static void reportUnloginTrigger() {
        if (unloginTriggerData != null) {
            if (UserPrefs.getInstance(ApplicationManager.context)
                    .getNotLoginLaunchTimes() >= unloginTriggerData.start_times) {
                // 超过上报条件
                MLog.e("启动次数超过上报条件");
                return;
            }
            // 如果已经上报过，则不需要再次上报
            if (UserPrefs.getInstance(ApplicationManager.context).hadTriggerNotLogin()) {
                // 不需要再次上报
                MLog.e("未登录状态已经触发上报过，无需再次上报");
                return;
            }
            // 如果满足三个条件中的一个，才需要上报
            if (unloginReadCount < unloginTriggerData.click_num
                    && unloginHeadlineTime / 1000 < unloginTriggerData.head_line_time
                    && unloginMineTime / 1000 < unloginTriggerData.myself_time) {
                return;
            }

            CoinGroupNetUnit.reportUnregistered
                    (new NetRequestHelper.NetCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse response) {
                    // Statuses 1000 and 1111 both record the report. Other statuses and network
                    // errors leave the flag unset, so the next counter update tries again.
                    if (response.status == 1000) {
                        MLog.e("未登录触发上传成功");
                        UserPrefs.getInstance(ApplicationManager.context)
                                .setHadTriggerNotLogin(true);
                    } else if (response.status == 1111) {
                        // 1111 同样视为已上报
                        UserPrefs.getInstance(ApplicationManager.context)
                                .setHadTriggerNotLogin(true);

                    } else {
                        MLog.e("未登录触发上传失败：" + response.desc);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MLog.e("未登录触发上传失败：" + error.getMessage());
                }
            });
        }
    }
}
