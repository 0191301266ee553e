/*
 * Sends a report against one user id and returns the raw response string directly from the request
 * call. An empty id returns "" without any request; any exception, including a failed package
 * lookup, is printed and also yields "". The reason is fixed at 6 and the locale at zh_CN.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.Hashtable;

public class IllegalUserReporter {
    public String reportIllegalUser(Context context, String illegalUid) {
        if (TextUtils.isEmpty(illegalUid)) {
            return "";
        }
        String result = "";
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        try {
            CommonParams.addCommonParams(context, hashtable);
            hashtable.put("illegal_uid", illegalUid);
            hashtable.put("report_reason", String.valueOf(6));
            hashtable.put("local_svc_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "");
            hashtable.put("locale", "zh_CN");
            // Signed over all other entries, so this must stay the last put.
            hashtable.put("app_sign", CommonUtils.signParams(hashtable));
            result = CommonParams.getInstance().doRequest("https://client.example/lizhi/api/report/illegal/user?", hashtable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
