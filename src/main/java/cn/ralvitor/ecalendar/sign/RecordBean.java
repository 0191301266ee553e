/*
 * Turns a server JSON reply into a list of sign-in records. parseList reads the outer "data"
 * object, takes its "credits" as a total shared by every record, and builds one RecordBean per
 * element of the inner "data" array, each with a display date derived from its create time.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务签到记录
 */

public class RecordBean {

    public String uid = "";
    public String ruleKey = "";
    public String ruleName = "";
    public long createTime = 0;
    public int credits = 0;
    public boolean checked = false;

    /**
     * Filled by parseList with the same outer total for every record in one reply; it is not
     * summed from the per-record credits.
     */
    public int totalCredits = 0;
    public String createDate = "";

    static List<RecordBean> parseList(String result) {
        List<RecordBean> beanList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                object = object.optJSONObject("data");
                if (object != null) {
                    int totalCredits = object.optInt("credits");
                    JSONArray array = object.optJSONArray("data");
                    // Date(long) reads createTime as milliseconds, so a create_time of 0 or a
                    // missing one formats as the epoch instant in the device time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            RecordBean bean = new RecordBean();
                            bean.uid = object.optString("uid");
                            bean.ruleKey = object.optString("rule_key");
                            bean.ruleName = object.optString("rule_name");
                            bean.credits = object.optInt("credits");
                            bean.createTime = object.optLong("create_time", 0);
                            bean.totalCredits = totalCredits;
                            bean.createDate = df.format(new Date(bean.createTime));
                            beanList.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed reply, or an array element that is not an object, ends parsing here, and
            // the records built before the failure are still returned. An empty or null input
            // gives an empty list.
            e.printStackTrace();
        }
        return beanList;
    }

    public static String getBeanName() {
        return "record_bean";
    }
}
