/*
 * Sends the search-for-coins HTTP calls through NetRequestHelper: task info, search confirmation,
 * reward claim, search result URL and hot words. The two methods that take an ExtendedListener
 * call onStart first, then call onSuccess only when the response status is 1000 and onError
 * otherwise. On failure they pass the response bean, or null or the VolleyError when the request
 * itself fails. getSearchHotWord stores at most one successful download per day in
 * SearchHintStore, keyed by the date in AppPreferences, and answers later calls that day from that
 * store. The two POST helpers hand the caller's callback straight to NetRequestHelper.
 */
package cn.ralvitor.ecalendar.search.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchConfirmResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchHintKeyword;
import cn.ralvitor.ecalendar.bean.gson.search.SearchHotWordBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchHotWordResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchResultUrlBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchTaskInfoResponseBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.search.SearchHintStore;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchNet {

    public static final String TAG = "SearchNetUnit";

    /**
     * 获取搜索任务信息
     */
    public static void getSearchTaskInfo(Context context, final RequestCollector.ExtendedListener extendedListener) {
        // A null listener means no request is sent at all, unlike getSearchResultUrl, which still
        // sends the request without a listener.
        if(extendedListener == null) {
            return;
        }
        extendedListener.onStart();
        String url = "https://task.example/wltask/api/coin/search/task/v2";
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(TAG, context, url, params, SearchTaskInfoResponseBean.class, new NetRequestHelper.NetCallback<SearchTaskInfoResponseBean>() {
            @Override
            public void onSuccess(SearchTaskInfoResponseBean response) {
                // Only status 1000 counts as success; a parsed response with any other status goes
                // to onError with the bean itself.
                if (response.status == 1000) {
                    extendedListener.onSuccess(response);
                } else {
                    extendedListener.onError(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                extendedListener.onError(null);
            }

            @Override
            public void onCache(SearchTaskInfoResponseBean response) {}
        });
    }

    /**
     * 确认搜索任务
     */
    public static void postTaskConfirm(Context context, String keyword, String keywordId, int location, NetRequestHelper.NetCallback<SearchConfirmResultBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null keyword or keywordId removes that key, so the body
            // leaves the field out instead of sending JSON null.
            jsonObject.put("keyword", keyword);
            jsonObject.put("keyword_id", keywordId);
            jsonObject.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(TAG + "_postTaskConfirm", context, Request.Method.POST,
                "https://task.example/wltask/api/coin/auth/search/confirm", null, jsonObject.toString(), false, SearchConfirmResultBean.class, callback);

    }

    /**
     * 提交搜索赚金币领取金币
     */
    public static void postReceiveReward(Context context, int searchNum, NetRequestHelper.NetCallback<GiftGoldResultBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search_num", searchNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(TAG + "_postReceiveReward", context, Request.Method.POST,
                "https://task.example/wltask/api/coin/auth/search/task/receive_reward", null, jsonObject.toString(), false, GiftGoldResultBean.class, callback);

    }

    /**
     * 获取搜索结果链接
     */
    public static void getSearchResultUrl(Context context, String keyword, String keywordId, int location, final RequestCollector.ExtendedListener extendedListener) {
        if (extendedListener != null) {
            extendedListener.onStart();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("keyword_id", keywordId);
            jsonObject.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(TAG+"_getSearchResultUrl", context, Request.Method.POST,
                "https://task.example/wltask/api/coin/search/v2", null,
                jsonObject.toString(), false, SearchResultUrlBean.class, new NetRequestHelper.NetCallback() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        SearchResultUrlBean bean = (SearchResultUrlBean) response;
                        handleSearchResult(bean);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (extendedListener != null) {
                            extendedListener.onError(error);
                        }
                    }

                    @Override
                    public void onCache(NetResponse response) {
                        onCacheResult((SearchResultUrlBean) response);
                    }

                    // Empty hook, so cached result-URL responses reach no listener.
                    public void onCacheResult(SearchResultUrlBean bean) {

                    }

                    public void handleSearchResult(SearchResultUrlBean bean) {
                        // Calls the NetCallback base onSuccess before the status is checked and
                        // the listener is notified.
                        super.onSuccess(bean);
                        if (extendedListener == null) {
                            return;
                        }

                        if (bean.status == 1000) {
                            extendedListener.onSuccess(bean);
                        } else {
                            extendedListener.onError(bean);
                        }
                    }
                });
    }

    /**
     * 搜索热词，每天只请求一次，其余时间使用本地缓存
     */
    public static void getSearchHotWord(Context context, final NetRequestHelper.NetCallback<SearchHotWordResultBean> finalCallback) {
        AppPreferences ap = AppPreferences.getInstance(context);
        final String curTime = today();
        // Compares today with the yyyyMMdd date of the last successful download; a different day
        // or no stored date goes to the network.
        if (curTime.equals(ap.getSearchHintRequestDate())) {
            final List<SearchHintKeyword> newHints = SearchHintStore.getInstance(context).loadHintKeywords();
            SearchHotWordResultBean bean = new SearchHotWordResultBean();
            bean.status = 1000;
            SearchHotWordBean data = new SearchHotWordBean();
            // The cast relies on loadHintKeywords returning an ArrayList, both from its ArrayList
            // type token and from its empty fallback. The cached answer can hold an empty keyword
            // list yet still carry status 1000.
            data.keywords = (ArrayList<SearchHintKeyword>) newHints;
            bean.data = data;
            // The cached result is delivered synchronously, before this method returns.
            finalCallback.onSuccess(bean);
            return;
        }

        String url = "https://task.example/wltask/api/coin/search/dark/keyword";
        Map<String, String> params = new HashMap<>();
        params.put("location", "1");
        CommonParams.addCommonParams(context, params);
        NetRequestHelper.getObject(TAG + "_getSearchHotWord1", context, url, params, SearchHotWordResultBean.class, new NetRequestHelper.NetCallback<SearchHotWordResultBean>() {
            @Override
            public void onSuccess(SearchHotWordResultBean bean) {
                // Only a status-1000 response with a non-empty keyword list updates the date and
                // the store and reaches finalCallback. Any other response, and any network error,
                // never calls finalCallback, so callers may get no callback at all.
                if (bean.status == 1000 && bean.data != null &&
                        bean.data.keywords != null && bean.data.keywords.size() != 0) {
                    // curTime was taken before the request, so a download that finishes after
                    // midnight is saved under the earlier day and is fetched again on the next
                    // call.
                    AppPreferences.getInstance(context).setSearchHintRequestDate(curTime);
                    SearchHintStore.getInstance(context).saveHintKeywords(bean.data.keywords);
                    finalCallback.onSuccess(bean);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onCache(SearchHotWordResultBean bean) {
            }
        });
    }

    private static String today() {
        // Formats with the device's default time zone, so the daily boundary follows the phone's
        // clock; Locale.CHINA keeps the digits in ASCII form.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
