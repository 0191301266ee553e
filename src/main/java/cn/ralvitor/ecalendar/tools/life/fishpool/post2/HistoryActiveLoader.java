/*
 * Loads pages of past activity entries from the server and merges them into a response bean that
 * the caller owns. loadPage builds signed offset and limit parameters and issues a GET tagged with
 * the collector's requestTag. It then turns the outcome into a numeric code, based on whether this
 * is the first page (offset 0), whether the status is 1000, and whether any data came back.
 * dispatchResult applies that code to the bean's data list and hasNext flag and then notifies the
 * listener with null, so callers read results from the bean they passed in. setListener must be
 * called before loadPage.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.HistoryActiveRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class HistoryActiveLoader extends RequestCollector {

    /**
     * Sent as the limit; a page shorter than this is taken to be the last one.
     */
    private static final int PAGE_SIZE = 20;

    private Context context;

    /**
     * Supplied by the caller and changed in place: data collects the loaded entries and hasNext
     * tells whether another page may exist.
     */
    private HistoryActiveRespBean historyBean;
    private FullListener listener;

    public HistoryActiveLoader(Context context, HistoryActiveRespBean bean) {
        this.context = context;
        historyBean = bean;
    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    /**
     * An offset of 0 is treated as a refresh, so its results replace the list instead of being
     * appended to it.
     */
    public void loadPage(final int offset) {
        // Without a listener no request is sent, because every dispatch path calls the listener.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(PAGE_SIZE));
        CommonParams.addCommonParams(context, params);
        // app_sign is computed from the map as it stands at this point, so it is added after all
        // other parameters, including the common ones.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(requestTag, context, "https://api.example/lizhi/api/life/actives/history?",
                params, HistoryActiveRespBean.class, new NetRequestHelper.NetCallback<HistoryActiveRespBean>() {

                    @Override
                    public void onSuccess(HistoryActiveRespBean result) {
                        super.onSuccess(result);
                        // 1000 is the success status; any other status is handled like a network
                        // error and split only into first page versus later page.
                        if (result.status == 1000) {
                            if (offset == 0) {
                                if (result.data.size() > 0) {
                                    dispatchResult(1, result);
                                } else {
                                    dispatchResult(5, result);
                                }
                            } else if (result.data.size() > 0) {
                                dispatchResult(2, result);
                            } else {
                                dispatchResult(6, result);
                            }
                        } else {
                            if (offset == 0) {
                                dispatchResult(3, result);
                            } else {
                                dispatchResult(4, result);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (offset == 0) {
                            dispatchResult(3, null);
                        } else {
                            dispatchResult(4, null);
                        }
                    }

                    @Override
                    public void onCache(HistoryActiveRespBean cache) {

                    }
                });
    }

    // 1/5: first page with/without data, 2/6: next page with/without data, 3/4: first/next page failed
    private void dispatchResult(int ret, HistoryActiveRespBean result) {
        // Example: a first page returning 20 items takes case 1, clears the list, sets hasNext
        // true and adds all 20; a later page with 7 items takes case 2, appends them and sets
        // hasNext false.
        switch (ret) {
            case 0:
                listener.onError(null);
                break;
            case 1:
                // Clearing before adding lets a refresh replace old entries instead of duplicating
                // them.
                historyBean.data.clear();
                if (result.data.size() < PAGE_SIZE) {
                    historyBean.hasNext = false;
                } else {
                    historyBean.hasNext = true;
                }
                historyBean.data.addAll(result.data);
                listener.onSuccess(null);
                break;
            // Failures leave data and hasNext untouched, so the list loaded earlier stays as it
            // was.
            case 3:
                listener.onError(null);
                break;
            case 5:
                // An empty first page leaves an empty list with paging stopped.
                historyBean.hasNext = false;
                historyBean.data.clear();
                listener.onSuccess(null);
                break;
            case 2:
                if (result.data.size() < PAGE_SIZE) {
                    historyBean.hasNext = false;
                } else {
                    historyBean.hasNext = true;
                }
                historyBean.data.addAll(result.data);
                listener.onSuccess(null);
                break;
            case 4:
                listener.onError(null);
                break;
            case 6:
                // An empty later page keeps the list as it is and only stops paging.
                historyBean.hasNext = false;
                listener.onSuccess(null);
                break;
            case 8:
                break;
        }
    }

}
