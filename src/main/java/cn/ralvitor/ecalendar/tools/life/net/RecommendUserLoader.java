/*
 * Loads two recommendation feeds and copies each response into a caller-owned bean before calling
 * the listener with null. loadRecommendPeople fills the PeopleListResponseBean from the
 * constructor and reports to the listener set by setListener. loadRecommendThemes fills the bean
 * given to setThemeList and reports to the listener passed as its argument. Both only log and send
 * nothing when no listener is available, and both count only status 1000 as success, with
 * loadRecommendPeople also treating 1020 as an empty success.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.bean.net.RecommendUserThemeListBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.NetCallback;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class RecommendUserLoader extends RequestCollector {
    private Context context;
    private PeopleListResponseBean peopleList;
    /**
     * Set only through setThemeList; loadRecommendThemes returns early while it is null.
     */
    private RecommendUserThemeListBean themeList;
    private ExtendedListener listener = null;

    public RecommendUserLoader(Context context, PeopleListResponseBean peopleList) {
        this.context = context;
        this.peopleList = peopleList;
    }

    public void setListener(ExtendedListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs when setListener was not called. The isLoadMore flag does not change the request
     * or the outcome.
     */
    public void loadRecommendPeople(final boolean isLoadMore) {
        if (listener != null) {
            listener.onStart();
            HashMap<String, String> params = new HashMap<String, String>();
            CommonParams.addCommonParams(context, params);
            params.put("app_sign", CommonUtils.signParamsMap(params));
            NetRequestHelper.getObject(requestTag, context, "https://client.example/lizhi/api/attention/userRecommend?", params, PeopleListResponseBean.class,
                    new NetCallback<PeopleListResponseBean>() {
                        @Override
                        public void onSuccess(PeopleListResponseBean responseBean) {
                            // Status 1000 replaces the shared items or empties them when none came
                            // back; 1020 empties them too, and each case reports success.
                            if (responseBean.status == 1000) {
                                if(responseBean.data.array.size() > 0){
                                    peopleList.data.array.clear();
                                    peopleList.status = responseBean.status;
                                    peopleList.data.array.addAll(responseBean.data.array);
                                    listener.onSuccess(null);
                                } else {
                                    peopleList.status = responseBean.status;
                                    peopleList.data.array.clear();
                                    listener.onSuccess(null);
                                }
                            }else if(responseBean.status == 1020){
                                peopleList.status = responseBean.status;
                                peopleList.data.array.clear();
                                listener.onSuccess(null);
                            } else {
                                // Any other status keeps the shared list as it was.
                                if (isLoadMore) {
                                    listener.onError(null);
                                } else {
                                    listener.onError(null);
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network failure also leaves the shared list untouched.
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

        } else {
            MLog.e("未设置回调");
        }
    }

    public void setThemeList(RecommendUserThemeListBean themeList) {
        this.themeList = themeList;
    }

    /**
     * The parameter shadows the listener field. onStart is sent before the themeList check, so
     * with no theme bean set the listener gets a start that is never followed by success or error.
     */
    public void loadRecommendThemes(final ExtendedListener listener) {
        if (listener != null) {
            listener.onStart();
            if (themeList == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            CommonParams.addCommonParams(context, params);
            params.put("app_sign", CommonUtils.signParamsMap(params));
            NetRequestHelper.getObject(requestTag, context, "https://client.example/lizhi/api/attention/recommend?", params, RecommendUserThemeListBean.class,
                    new NetCallback<RecommendUserThemeListBean>() {
                        @Override
                        public void onSuccess(RecommendUserThemeListBean responseBean) {
                            if (responseBean.status == 1000) {
                                // When both lists come back empty both shared lists are cleared;
                                // otherwise each is replaced, even when only one has entries.
                                // Either way onSuccess(null) follows.
                                if(responseBean.data.user.size() <= 0 && responseBean.data.theme.size() <= 0){
                                    themeList.status = responseBean.status;
                                    themeList.data.user.clear();
                                    themeList.data.theme.clear();
                                    listener.onSuccess(null);
                                } else {
                                    themeList.status = responseBean.status;
                                    themeList.data.user.clear();
                                    themeList.data.user.addAll(responseBean.data.user);
                                    themeList.data.theme.clear();
                                    themeList.data.theme.addAll(responseBean.data.theme);
                                    listener.onSuccess(null);
                                }

                            } else {
                                // Unlike loadRecommendPeople, status 1020 ends up here as an
                                // error, and both shared lists keep their old content.
                                listener.onError(null);
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            listener.onError(null);
                        }

                        @Override
                        public void onCache(RecommendUserThemeListBean data) {

                        }
                    });

        } else {
            MLog.e("未设置回调");
        }
    }
}
