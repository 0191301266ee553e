/*
 * Loads pages of the topic list into a caller-owned TopicListResponseBean. loadTopics sends
 * onStart and builds a signed parameter map with account details from SettingsCache. On reply it
 * maps the status, the page and the retry flag to a numeric state. dispatchResult then updates the
 * shared bean for that state and calls onSuccess(null) or onError(null). Page 1 replaces the topic
 * list and later pages append to it, keeping page and totalPage in step.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.TopicListResponseBean;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicListRequest extends RequestCollector {
    private Context context;
    /**
     * Owned by the caller and mutated only through dispatchResult. Listeners read results from
     * here, since every callback argument is null.
     */
    private TopicListResponseBean topicList;
    /**
     * Both loadTopics and dispatchResult use this field. loadTopics refuses to run while it is
     * null.
     */
    private RequestCollector.FullListener listener = null;
    
    public TopicListRequest(Context context, TopicListResponseBean topicList) {
        this.context = context;
        this.topicList = topicList;
    }
    
    public void setListener(RequestCollector.FullListener listener) {
        this.listener = listener;
    }
    
    /**
     * availableAgain marks a retry: any failure then goes to onError, whatever the page.
     * With no listener set, nothing is requested at all.
     */
    public void loadTopics(final int page, final boolean availableAgain) {
        if (listener == null) {
            MLog.e("topicGetListener == null");
            return;
        }
        listener.onStart();
        
        SettingsCache sc = SettingsCache.getInstance(context);
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_key", "YOUR_APP_KEY");
        // Timestamp in milliseconds at the moment the request is built.
        paramsMap.put("app_ts", String.valueOf(System.currentTimeMillis()));
        // obj is never given fields, so auth_token is computed from the text of an empty JSON
        // object.
        JSONObject obj = new JSONObject();
        paramsMap.put("acctk", sc.getAccessToken());
        paramsMap.put("up", "ANDROID");
        paramsMap.put("device", sc.getDeviceId());
        paramsMap.put("auth_token", EncryptUtil.encrypt(obj.toString().getBytes()));
        paramsMap.put("uid", sc.getUid());
        CommonParams.addCommonParams(context, paramsMap);
        // page is added after the common parameters and before signing, so the signature covers
        // it.
        paramsMap.put("page", "" + page);
        paramsMap.put("app_sign", CommonUtils.signParamsMap(paramsMap));
        
        NetRequestHelper.getObject(requestTag,
                context,
                "https://client.example/api/topic/list",
                paramsMap,
                TopicListResponseBean.class,
                new NetRequestHelper.NetCallback<TopicListResponseBean>() {
                    @Override
                    public void onSuccess(TopicListResponseBean bean) {
                        // The page from the call is stamped onto the reply so dispatchResult can
                        // copy it into the shared bean.
                        if (bean.data != null) {
                            bean.data.page = page;
                        }
                        
                        // For example, status 1000 on page 1 with ten topics gives state 1, which
                        // replaces the list. On page 3 with no topics it gives state 6, which ends
                        // paging.
                        if (bean.status == 1000) {
                            if (page == 1) {
                                if (bean.data.ver.size() > 0) {
                                    dispatchResult(1, bean);
                                } else {
                                    dispatchResult(5, bean);
                                }
                            } else {
                                if (bean.data.ver.size() > 0) {
                                    dispatchResult(2, bean);
                                } else {
                                    dispatchResult(6, bean);
                                }
                            }
                        } else if (bean.status == 1020) {
                            // 1020 on the first page is handled as an empty list (state 5). On a
                            // later page it is reported as a failure (state 4).
                            if (page == 1) {
                                dispatchResult(5, bean);
                            } else {
                                dispatchResult(4, bean);
                            }
                        } else {
                            // The retry flag is checked before the page, so a retry failure on any
                            // page becomes state 7.
                            if (availableAgain) {
                                dispatchResult(7, bean);
                            } else if (page == 1) {
                                dispatchResult(3, bean);
                            } else {
                                dispatchResult(4, bean);
                            }
                        }
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                        // Mirrors the status path: state 7 on a retry, otherwise state 3 for page
                        // 1 and state 4 for later pages. The error detail is not passed on.
                        if (!availableAgain) {
                            if (page == 1) {
                                dispatchResult(3, null);
                            } else {
                                dispatchResult(4, null);
                            }
                        } else {
                            dispatchResult(7, null);
                        }
                    }
                    
                    @Override
                    public void onCache(TopicListResponseBean bean) {
                    
                    }
                });
    }
    
    // 0: start, 1/2: first/next page loaded, 3/4: first/next page failed,
    // 5/6: first/next page empty, 7: error on retry, 8: finish
    private void dispatchResult(int dataState, TopicListResponseBean bean) {
        // A value outside 0 to 8 matches no case, so neither the bean nor the listener is touched.
        switch (dataState) {
            case 0:
                listener.onStart();
                break;
            case 1:
                // Clearing first makes a first-page load replace the list instead of appending to
                // a stale one.
                topicList.data.ver.clear();
                topicList.status = bean.status;
                topicList.data.page = bean.data.page;
                topicList.data.totalPage = bean.data.totalPage;
                topicList.data.ver.addAll(bean.data.ver);
                listener.onSuccess(null);
                break;
            case 2:
                // Appends without clearing, after the page and totalPage reported by the server
                // are copied.
                topicList.status = bean.status;
                topicList.data.page = bean.data.page;
                topicList.data.totalPage = bean.data.totalPage;
                topicList.data.ver.addAll(bean.data.ver);
                listener.onSuccess(null);
                break;
            case 3:
                listener.onError(null);
                break;
            case 4:
                listener.onError(null);
                break;
            case 5:
                // Resets page and totalPage to 1 but keeps whatever topics the list already holds.
                topicList.data.page = 1;
                topicList.data.totalPage = 1;
                listener.onSuccess(null);
                break;
            case 6:
                // The page from the empty reply is not copied, so totalPage becomes the last page
                // that had data. For example, after page 3 loads and page 4 comes back empty, page
                // and totalPage are both 3.
                topicList.data.totalPage = topicList.data.page;
                listener.onSuccess(null);
                break;
            case 7:
                listener.onError(null);
                break;
            case 8:
                listener.onFinish(null);
                break;
        }
    }
}
