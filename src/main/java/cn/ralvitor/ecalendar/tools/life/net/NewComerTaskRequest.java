/*
 * Fetches the newcomer task list from the task service using only the common parameters. The
 * caller's NetCallback is handed straight to NetRequestHelper, so parsing, results and errors all
 * go directly to that callback.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.NewComerTaskRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.HashMap;

public class NewComerTaskRequest extends RequestCollector {

    public void loadNewComerTasks(Context context, NetRequestHelper.NetCallback<NewComerTaskRespBean> netCallback){
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        // Issued with an empty tag instead of the inherited requestTag, and sent without an
        // app_sign parameter.
        NetRequestHelper.getObject("", context,
                "https://task.example/task/api/coin/auth/tasks/newcomer", params,
                NewComerTaskRespBean.class, netCallback
        );
    }
}
