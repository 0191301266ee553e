/*
 * Parses a sign-in reply into a SignBean holding the streak length, credit totals, the next
 * sign-in reward and a login URL, all read from the top level of the JSON.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 签到Bean
 */

public class SignBean {

    public int continuousCheckinTimes;
    public int totalCredits;
    public int credits;
    public int nextCheckinCredits;
    public String loginUrl;

    public static SignBean parse(String result) {
        SignBean bean = null;
        try {
            if (TextUtils.isEmpty(result)) {
                throw new IllegalArgumentException("signBean result is null");
            }
            JSONObject object = new JSONObject(result);
            bean = new SignBean();
            bean.continuousCheckinTimes = object.optInt("continuousCheckinTimes");
            bean.totalCredits = object.optInt("total_credits");
            bean.credits = object.optInt("credits");
            bean.nextCheckinCredits = object.optInt("checkin_credits_next_time");
            bean.loginUrl = object.optString("loginUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned for an empty or non-JSON reply. Missing keys give 0 or an empty string.
        return bean;
    }

    public static String getBeanName() {
        return "sign_bean";
    }
}
