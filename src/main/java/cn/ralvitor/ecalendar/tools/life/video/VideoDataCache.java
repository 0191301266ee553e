/*
 * A process-wide singleton that keeps short-video lists, paging state and listeners by string key,
 * so one screen can fill a list and another can read and extend it. load looks up or creates the
 * key's NetParams and requests a page through VideoListRequest. parseResponse turns the reply into
 * LifeListItem wrappers and hands them to dispatchSuccess, which on the main thread advances the
 * page, updates the cached list and calls the key's VideoPageListener and VideoListListener.
 * Failures reach the same listeners through dispatchFailure, also posted to the main thread. A
 * key's list lives until releaseIfUnused or removeGlobalCallback finds its listeners gone, or
 * clearAll empties everything.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.ActivityCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短视频数据缓存
 */
public class VideoDataCache {
    private VideoDataCache() {}

    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static VideoDataCache INSTANCE = new VideoDataCache();
    }

    public static VideoDataCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Work posted here runs on the UI thread. clearAll removes any posts still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // key -> items
    private Map<String, List<LifeListItem>> listCache = new HashMap<>();
    // key -> page listener
    private Map<String, Object> pageCallbacks = new HashMap<>();
    // key -> global listener
    private Map<String, Object> globalCallbacks = new HashMap<>();

    /**
     * page is the next page load will ask for. It starts at 1 and is advanced only by
     * dispatchSuccess.
     */
    private class NetParams {
        int categoryId;
        int page = 1;
        String extraParams = "";
        boolean autoLoad = false;
    }

    // key -> net params
    private Map<String, NetParams> netParams = new HashMap<>();

    /**
     * On a miss, an empty list is created and stored, so this never returns null and a mere read
     * registers the key. The returned list is the live cached one.
     */
    public List<LifeListItem> getItems(String key) {
        List<LifeListItem> list = listCache.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listCache.put(key, list);
        }
        return list;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache. A null list is
     * ignored and the old entry stays.
     */
    public void putItems(String key, List<LifeListItem> list) {
        if (list != null) {
            listCache.remove(key);
            listCache.put(key, new ArrayList<>(list));
        }
    }

    public void setPageCallback(String key, Object listener) {
        pageCallbacks.put(key, listener);
    }

    public void removePageCallback(String key) {
        pageCallbacks.remove(key);
    }

    /**
     * Each call replaces the key's params and resets paging to page 1.
     */
    public void putNetParams(String key, int categoryId, String extraParams, boolean autoLoad) {
        NetParams params = new NetParams();
        params.page = 1;
        params.categoryId = categoryId;
        params.extraParams = extraParams;
        params.autoLoad = autoLoad;
        netParams.put(key, params);
    }

    public void removeNetParams(String key) {
        netParams.remove(key);
    }

    public void setGlobalCallback(String key, Object listener) {
        globalCallbacks.put(key, listener);
    }

    /**
     * Unlike releaseIfUnused, only the page callback is checked here before the cached list is
     * dropped.
     */
    public void removeGlobalCallback(String key) {
        globalCallbacks.remove(key);
        if (!pageCallbacks.containsKey(key)) {
            listCache.remove(key);
        }
    }

    /**
     * 没有页面及列表监听时移除缓存
     */
    public void releaseIfUnused(String key) {
        // The list is kept while either a page or a global callback is registered for the key.
        if (!(pageCallbacks.containsKey(key) || globalCallbacks.containsKey(key))) {
            listCache.remove(key);
        }
    }

    /**
     * 子页选中事件
     */
    public void onPageChanged(String parentKey, int index) {
        if(pageCallbacks.containsKey(parentKey)){
            Object pagerListener = pageCallbacks.get(parentKey);
            // A listener of any other type is silently skipped.
            if(pagerListener instanceof VideoPageListener){
                ((VideoPageListener) pagerListener).onPageSelected(index);
            }
        }
    }

    /**
     * Besides emptying all maps, this cancels posted success and failure dispatches that have not
     * yet run.
     */
    public void clearAll() {
        listCache.clear();
        pageCallbacks.clear();
        globalCallbacks.clear();
        netParams.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void load(final String key, Activity activity, boolean isRefresh) {
        NetParams params = netParams.get(key);
        if (params == null) {
            // A key with no params gets defaults on first load: category 58, no extra params,
            // autoLoad true.
            putNetParams(key, 58, "", true);
            params = netParams.get(key);
        }
        if(params == null){
            dispatchFailure(key,"no net params");
            return;
        }
        // A refresh always asks for page 1; the stored page is not reset here, only set on
        // success.
        int page = isRefresh ? 1 : params.page;
        int categoryId = params.categoryId;

        // When offline, the failure carries the checknet string and no request is sent.
        if (!CommonUtils.isNetworkConnected(activity)) {
            dispatchFailure(key, activity.getString(R.string.checknet));
            return;
        }

        final int requestPage = page;
        VideoListRequest.requestVideos(activity, String.valueOf(categoryId), page, params.extraParams, params.autoLoad, new ActivityCallback(activity) {
            @Override
            public void onError(VolleyError volleyError) {
                dispatchFailure(key, "parse json error");
            }

            // Results do not arrive here; both onCache and onCacheEmpty are routed to the parsing
            // in onCacheEmpty.
            @Override
            public void onSuccess(@NonNull String response) {
            }

            @Override
            public void onCache(Object remote) {
                onCacheEmpty((String) remote);
            }

            @Override
            public void onEmpty() {
                dispatchFailure(key, "parse json error");
            }

            @Override
            public void onCacheEmpty(String response) {
                super.onCacheEmpty(response);

                // A response that arrives after every listener for the key is gone is dropped
                // without parsing.
                if(pageCallbacks.containsKey(key) || globalCallbacks.containsKey(key)){
                    // 仍有监听者
                    try {
                        // The page listener gets the raw response first, called directly on the
                        // callback's thread, not posted like the success and failure dispatches.
                        dispatchError(key, requestPage, response);
                        parseResponse(key,activity, response, categoryId, requestPage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception thrown while parsing ends as a "parse json error" failure.
                        dispatchFailure(key, "parse json error");
                    }
                }
            }
        });
    }

    /**
     * Failures are reported in this order: empty response, status other than 1000, then a missing
     * data object. A missing list array still counts as success with no items.
     */
    private void parseResponse(String key,Context context, String response, int categoryId, int requestPage) throws Exception {
        if (!TextUtils.isEmpty(response)) {
            JSONObject object = new JSONObject(response);
            if (object.optInt("status") == 1000) {
                int hasMore;
                ArrayList<LifeListItem> resultList = new ArrayList<>();
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray("list");
                    hasMore = data.optInt("hasMore");
                    data.optInt("incrby", 0);
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            Life_ItemBean bean = new Life_ItemBean();
                            bean.hotWordType = categoryId;
                            bean.parseJson(array.optJSONObject(i), context);
                            // 过滤 giftGold 类型
                            if (TextUtils.equals(bean.actionType, "giftGold")) {
                                continue;
                            }
                            LifeListItem model = new LifeListItem();
                            model.data = bean;
                            // Layout decides the view type. 101 and 119 become type 8 for "gdt"
                            // items; other actions keep the model's initial viewType and are still
                            // added. 115 becomes 13. 131 and 132 become 25 for "gdt" items and are
                            // skipped otherwise. Every other layout is skipped.
                            switch (bean.layout) {
                                case 101:
                                case 119:
                                    if (!bean.actionType.equals("gdt")) {
                                        break;
                                    }
                                    model.viewType = 8;
                                    break;
                                case 115:
                                    model.viewType = 13;
                                    break;
                                case 131:
                                case 132:
                                    if (!bean.actionType.equals("gdt")) {
                                        continue;
                                    }
                                    model.viewType = 25;
                                    break;
                                default:
                                    continue;
                            }

                            // "gdt" items are dropped when CommonUtils.isSpecialRom() is true; all
                            // other items are always kept.
                            if (bean.actionType.equals("gdt")) {
                                if (!CommonUtils.isSpecialRom()) {
                                    resultList.add(model);
                                }
                            } else {
                                resultList.add(model);
                            }
                        }
                    }
                    // 发起通知
                    dispatchSuccess(key,requestPage, hasMore, resultList);
                } else {
                    dispatchFailure(key, "json data is empty");
                }
            } else {
                dispatchFailure(key, "net status is not 1000");
            }
        } else {
            dispatchFailure(key, "net error");
        }
    }

    private void dispatchSuccess(String key,int requestPage,int hasMore,List<LifeListItem> resultList) {
        mainHandler.post(() -> {
            // 增加页数
            NetParams params = netParams.get(key);
            if(params != null){
                // The page follows the one just loaded on every success, including refreshes; after
                // refreshing page 1 the next load asks for page 2.
                params.page = requestPage + 1;
            }

            // getItems recreates an empty list if the key was released while the request was in
            // flight.
            List<LifeListItem> list = getItems(key);
            int nowSize;
            // Page 1 replaces the list and later pages append to it. With 20 cached, page 1
            // bringing 10 gives start 0 and a list of 10, while page 3 bringing 10 gives start 20
            // and a list of 30.
            if (requestPage == 1) {
                list.clear();
            }
            nowSize = list.size();
            list.addAll(resultList);

            // The page listener is told before the global one, each first of the range change and
            // then of the loaded page.
            if(pageCallbacks.containsKey(key)){
                Object listener = pageCallbacks.get(key);
                if(listener instanceof VideoPageListener){
                    ((VideoPageListener) listener).onListChanged(requestPage == 1,nowSize, resultList.size(),hasMore==1);
                    ((VideoPageListener) listener).onPageLoaded(requestPage, hasMore,resultList);
                }
            }

            if(globalCallbacks.containsKey(key)){
                Object listener = globalCallbacks.get(key);
                if(listener instanceof VideoListListener){
                    ((VideoListListener) listener).onPageState(requestPage == 1,nowSize, resultList.size(),hasMore==1);
                    ((VideoListListener) listener).onLoaded(requestPage,hasMore,resultList);
                }
            }
        });
    }

    /**
     * Runs synchronously and reaches only the page listener.
     */
    private void dispatchError(String key, int requestPage, String resonse) {
        if(pageCallbacks.containsKey(key)){
            Object listener = pageCallbacks.get(key);
            if(listener instanceof VideoPageListener){
                ((VideoPageListener) listener).onPageError(requestPage,resonse);
            }
        }
    }

    /**
     * Both listeners are called later on the main thread, so a failure never runs inside the
     * caller's stack.
     */
    private void dispatchFailure(String key, String response) {
        mainHandler.post(() -> {
            if(pageCallbacks.containsKey(key)){
                Object listener = pageCallbacks.get(key);
                if(listener instanceof VideoPageListener){
                    ((VideoPageListener) listener).onError(response);
                }
            }

            if(globalCallbacks.containsKey(key)){
                Object listener = globalCallbacks.get(key);
                if(listener instanceof VideoListListener){
                    ((VideoListListener) listener).onLoadFailed(response);
                }
            }
        });
    }

}
