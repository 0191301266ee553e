/*
 * Fetches recommended circles, or the circles a user follows, and writes them into a caller-owned
 * holder. Which holder exists depends on the constructor: the NormalThemeListWrapper one for
 * loadRecommend, the CycleListResponseBean one for loadFollowed and load. Each call sends onStart
 * when a listener is set. On a handled status it fills the holder and sends onSuccess(null), so
 * the caller reads results from its own object; other statuses and network errors give onError.
 * The first page of recommended content is also cached in HistoryCacheManager, keyed by position,
 * when the wrapper holder is in use.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.bean.net.NormalThemeListWrapper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ThemeListRequest extends RequestCollector {
    /**
     * Used to build the common parameters and to reach HistoryCacheManager when caching.
     */
    private Context context;
    /**
     * onStart is guarded against null, but the response callbacks call the listener directly.
     * setListener must therefore come before any load call.
     */
    private RequestCollector.ExtendedListener listener = null;
    private NormalThemeListWrapper themeListWrapper;
    private CycleListResponseBean cycleListBean;
    
    /**
     * Use this constructor only with loadRecommend, since cycleListBean stays null here.
     */
    public ThemeListRequest(Context context, NormalThemeListWrapper themeListWrapper) {
        this.context = context;
        this.themeListWrapper = themeListWrapper;
    }
    
    /**
     * Use this constructor only with loadFollowed or load, since themeListWrapper stays null here.
     */
    public ThemeListRequest(Context context, CycleListResponseBean cycleListBean) {
        this.context = context;
        this.cycleListBean = cycleListBean;
    }
    
    public void setListener(RequestCollector.ExtendedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Requests the first page for position 2 with a page size of 20. With a circle-list holder,
     * the reply is handled by the first branch of loadRecommend's success callback.
     */
    public void load(final boolean refresh) {
        loadRecommend(refresh, 1, 20, 2);
    }
    
    public void loadRecommend(final boolean refresh,final int page,int pageSize,final int position) {
        if (listener != null) {
            listener.onStart();
        }
        HashMap<String, String> params = new HashMap<>();
        // Only page and position are added. The pageSize argument does not reach the parameter
        // map.
        params.put("page", String.valueOf(page));
        params.put("position", String.valueOf(position));
        
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(requestTag,
                context,
                "https://client.example/api/life/circle/recommend?",
                params,
                NormalThemeListWrapper.class,
                new NetRequestHelper.NetCallback<NormalThemeListWrapper>() {
                    @Override
                    public void onSuccess(NormalThemeListWrapper bean) {
                        // A request made with a circle list (the publish screen's circle picker,
                        // through load) gets the page in that list.
                        if (cycleListBean != null && (bean.status == 1000 || bean.status == 1020)) {
                            cycleListBean.status = bean.status;
                            cycleListBean.data.clear();
                            if (bean.data.content != null) {
                                cycleListBean.data.addAll(bean.data.content);
                            }
                            listener.onSuccess(null);
                            return;
                        }
                        if (bean.status == 1000) {
                            // A 1000 status with missing or empty content clears the list but
                            // leaves has_next as it was.
                            if (bean.data.content == null || bean.data.content.size() <= 0) {
                                themeListWrapper.status = bean.status;
                                themeListWrapper.data.content.clear();
                                listener.onSuccess(null);
                            } else {
                                themeListWrapper.status = bean.status;
                                // Only page 1 is cached, under a key suffixed with the position;
                                // position 2 gives THEME_LIST_CACHE2. Page 1 also replaces the
                                // list, while later pages append to it. For example, 20 items on
                                // page 1 and then 15 on page 2 leave 35 in the wrapper.
                                if (page == 1) {
                                    HistoryCacheManager.getInstance(context).saveHistory(
                                            "THEME_LIST_CACHE" + position,
                                            JsonUtils.getGson().toJson(bean), System.currentTimeMillis());
                                    themeListWrapper.data.content.clear();
                                }
                                // has_next is copied from every non-empty page, so it always
                                // reflects the latest page received.
                                themeListWrapper.data.has_next = bean.data.has_next;
                                themeListWrapper.data.content.addAll(bean.data.content);
                                listener.onSuccess(null);
                            }
                        } else if (bean.status == 1020) {
                            // Status 1020 is handled like an empty result: the list is cleared and
                            // the listener gets onSuccess, not onError.
                            themeListWrapper.status = bean.status;
                            themeListWrapper.data.content.clear();
                            listener.onSuccess(null);
                        } else {
                            // Failures are reported through onError whether or not refresh is
                            // true, and the network error path does the same.
                            if (refresh) {
                                listener.onError(bean);
                            } else {
                                listener.onError(bean);
                            }
                        }
                    }
                    
                    @Override
                    public void onCache(NormalThemeListWrapper bean) {
                    
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                        if (refresh) {
                            listener.onError(null);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }
    
    /**
     * Always asks for page 1, so each call replaces the followed list rather than paging through
     * it.
     */
    public void loadFollowed(final boolean refresh,String userKey) {
        if (listener != null) {
            listener.onStart();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userKey", userKey);
        params.put("page", "1");
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(requestTag,
                context,
                "https://client.example/api/attention/themes?",
                params,
                CycleListResponseBean.class,
                new NetRequestHelper.NetCallback<CycleListResponseBean>() {
                    @Override
                    public void onSuccess(CycleListResponseBean bean) {
                        if (bean.status == 1000) {
                            // Both branches clear the list first. A non-empty reply replaces the
                            // contents; an empty one leaves the list empty.
                            if (bean.data.size() > 0) {
                                cycleListBean.status = bean.status;
                                cycleListBean.data.clear();
                                cycleListBean.data.addAll(bean.data);
                                listener.onSuccess(null);
                            } else {
                                cycleListBean.status = bean.status;
                                cycleListBean.data.clear();
                                listener.onSuccess(null);
                            }
                        } else if (bean.status == 1020) {
                            cycleListBean.status = bean.status;
                            cycleListBean.data.clear();
                            listener.onSuccess(null);
                        } else {
                            if (refresh) {
                                // A bad status passes the response bean to onError, while the
                                // network path below passes null.
                                listener.onError(bean);
                            } else {
                                listener.onError(bean);
                            }
                        }
                    }
                    
                    @Override
                    public void onCache(CycleListResponseBean bean) {
                    
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                        if (refresh) {
                            listener.onError(null);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }
}
