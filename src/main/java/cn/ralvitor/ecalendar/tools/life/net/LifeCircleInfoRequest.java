/*
 * Refreshes a caller-owned LifeCircleInfoBean in place from the circle info endpoint. The bean
 * passed to the constructor is kept. On a status 1000 reply its id, name, count and image list are
 * overwritten from the response, and the listener then gets onSuccess(null). Callers therefore
 * read the result from their own bean, not from the callback argument. Other statuses and network
 * errors give onError(null).
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.tools.life.bean.pure.LifeCircleInfoBean;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class LifeCircleInfoRequest extends RequestCollector {
    /**
     * Owned by the caller and mutated in place by the success callback. This request never
     * replaces it.
     */
    private LifeCircleInfoBean circleInfo;
    private RequestCollector.ExtendedListener listener;
    
    public LifeCircleInfoRequest(LifeCircleInfoBean circleInfo) {
        this.circleInfo = circleInfo;
    }
    
    public void setListener(RequestCollector.ExtendedListener listener) {
        this.listener = listener;
    }
    
    public void loadCircleInfo(final Context context, String circleId) {
        // If either the listener or the target bean is missing, nothing is requested and no
        // callback fires.
        if(listener == null || circleInfo == null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("circle_id", circleId);
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(requestTag, context,
                "https://client.example/api/life/circle/info",
                params, LifeCircleInfoBean.class,
                new NetRequestHelper.NetCallback<LifeCircleInfoBean>(){
                    @Override
                    public void onError(VolleyError error) {
                        // The VolleyError is dropped, so the listener cannot tell a network
                        // failure from a bad status.
                        listener.onError(null);
                    }

                    @Override
                    public void onSuccess(LifeCircleInfoBean circleInfoBean) {
                        super.onSuccess(circleInfoBean);
                        if(circleInfoBean.status == 1000){
                            circleInfo.data.id = circleInfoBean.data.id;
                            circleInfo.data.name = circleInfoBean.data.name;
                            circleInfo.data.count = circleInfoBean.data.count;
                            // Clearing before addAll makes the image list equal to the response's
                            // rather than growing on each refresh. The same list object is kept,
                            // so anything holding a reference to it sees the new images.
                            circleInfo.data.images.clear();
                            circleInfo.data.images.addAll(circleInfoBean.data.images);
                            listener.onSuccess(null);
                        }else{
                            listener.onError(null);
                        }
                    }

                    @Override
                    public void onCache(LifeCircleInfoBean bean) {

                    }
                });
    }
}
