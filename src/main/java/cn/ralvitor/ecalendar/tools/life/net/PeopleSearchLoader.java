/*
 * Searches users by keyword and copies the result into the caller-owned PeopleListResponseBean
 * given at construction, then notifies the ExtendedListener with null, so the listener reads the
 * outcome from the shared bean. searchPeople returns the request so the caller can hold on to it.
 * The listener is checked for null only before onStart, so setListener must come first.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.NetCallback;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class PeopleSearchLoader extends RequestCollector {
    private Context context;
    private ExtendedListener listener = null;
    /**
     * Changed in place by each response; the listener never receives the list itself.
     */
    private PeopleListResponseBean peopleList;

    public PeopleSearchLoader(Context context, PeopleListResponseBean peopleList) {
        this.context = context;
        this.peopleList = peopleList;
    }

    public void setListener(ExtendedListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a single keyword query with no paging; both branches on isLoadMore call onError(null),
     * so the flag changes nothing.
     */
    public Request searchPeople(final String keyword, final boolean isLoadMore) {
        if (listener != null) {
            listener.onStart();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("keywords", keyword);
        CommonParams.addCommonParams(context, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        return NetRequestHelper.getObject(requestTag, context, "https://client.example/lizhi/api/attention/search?", map, PeopleListResponseBean.class,
                new NetCallback<PeopleListResponseBean>() {
                    @Override
                    public void onSuccess(PeopleListResponseBean responseBean) {
                        // Logs the keyword and the whole serialized response at error level on
                        // every reply.
                        MLog.e("keywords" + keyword + " result:" + JsonUtils.getGson().toJson(responseBean));
                        // Status 1000 replaces the shared items with the returned ones, or empties
                        // them when none came back; status 1020 also empties them. All three
                        // report success.
                        if (responseBean.status == 1000) {
                            if (responseBean.data.array.size() > 0) {
                                peopleList.data.array.clear();
                                peopleList.status = responseBean.status;
                                peopleList.data.array.addAll(responseBean.data.array);
                                listener.onSuccess(null);
                            } else {
                                peopleList.data.array.clear();
                                peopleList.status = responseBean.status;
                                listener.onSuccess(null);
                            }
                        } else if (responseBean.status == 1020) {
                            peopleList.data.array.clear();
                            peopleList.status = responseBean.status;
                            listener.onSuccess(null);
                        } else {
                            // Any other status leaves the shared list unchanged.
                            if (isLoadMore) {
                                listener.onError(null);
                            } else {
                                listener.onError(null);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors also leave the shared list untouched.
                        if (isLoadMore) {
                            listener.onError(null);
                        } else {
                            listener.onError(null);
                        }
                    }

                    @Override
                    public void onCache(PeopleListResponseBean data) {

                    }
                });
    }
}
