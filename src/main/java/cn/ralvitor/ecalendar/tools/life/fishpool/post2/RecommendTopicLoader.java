/*
 * Requests recommended topics with only the common parameters and passes the response unchanged to
 * the caller's callback, with no signature and no status handling.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.RcmTopicListResponseBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.HashMap;

public class RecommendTopicLoader {

    /**
     * Used to build the common parameters and to issue the request.
     */
    private Context context;

    public RecommendTopicLoader(Context context) {
        this.context = context;
    }

    public void loadRecommendTopics(NetRequestHelper.NetCallback<RcmTopicListResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(null, context, "https://api.example/lizhi/api/post/recommend?", params, RcmTopicListResponseBean.class, callback);
    }

}
