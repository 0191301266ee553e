/*
 * Sends blocking POST requests for the topic list, topic detail, a vote and a topic's post list,
 * then hands the parsed model to a Callback on the calling thread. Each method fills a Hashtable
 * with account fields from SettingsCache, adds CommonParams' shared fields, signs the map last
 * into app_sign, posts it and parses the reply. A null parse result goes to onDone and anything
 * else to onResult. Only loadTopicList reads or writes a local cache, for page 1. The vote views
 * call voteTopic from a new Thread because postRequest returns only after the response.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.remind.Callback;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.topic.model.PostListResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicListResult;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDataLoader {
    private Context context;
    /**
     * Fetched in the constructor; each request method fetches it again if it is null.
     */
    private SettingsCache accountInfo;
    /**
     * Key under which HistoryCacheManager stores the page-1 topic list JSON and its save time.
     */
    public static String TOPIC_LIST_CACHE_KEY = "shequ_topic_list";

    public TopicDataLoader(Context context) {
        this.context = context;
        accountInfo = SettingsCache.getInstance(context);
    }

    /**
     * 获取话题列表
     */
    public void loadTopicList(Callback callback, int page, boolean showCache) {
        String json = "";
        boolean isRefresh = true;
        // 加载第一页且 showCache 为 false 时，先读取本地缓存
        if (page == 1 && !showCache) {
            Cursor cursor = HistoryCacheManager.getInstance(context).queryHistory(TOPIC_LIST_CACHE_KEY);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 2 holds the stored JSON and column 3 the save time in milliseconds,
                    // matching what saveHistory writes below.
                    json = cursor.getString(2);
                    long time = cursor.getLong(3);
                    // 如果本地json数据不为空，且时间间隔在10分钟以内，则不再请求
                    if (!(!TextUtils.isEmpty(json) && System.currentTimeMillis() - time < 10 * 60 * 1000)) {
                        isRefresh = true;
                    } else {
                        isRefresh = false;
                    }
                }
                // Cached data is delivered even when it is stale. If it fails to parse, onDone
                // fires and the network request still follows when isRefresh is true.
                if (callback != null && !TextUtils.isEmpty(json)) {
                    TopicListResult data = TopicListResult.parse(json);
                    if (data != null) {
                        callback.onResult(data);
                    } else {
                        callback.onDone();
                    }
                }
                // Closed whether or not moveToFirst found a row.
                cursor.close();
            }

        }
        if (!isRefresh) {
            return;
        }

        if (accountInfo == null) {
            accountInfo = SettingsCache.getInstance(context);
        }

        // Hashtable rejects null keys and values, so every put here throws NullPointerException if
        // SettingsCache returns null for a field.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("app_ts", System.currentTimeMillis() + "");
        JSONObject jsonObject = new JSONObject();
        params.put("acctk", accountInfo.getAccessToken());
        params.put("up", "ANDROID");
        params.put("device", accountInfo.getDeviceId());
        params.put("auth_token", EncryptUtil.encrypt(jsonObject.toString().getBytes()));
        params.put("uid", accountInfo.getUid());

        // Shared fields go in before page and app_sign, so they are part of the map that gets
        // signed.
        CommonParams.addCommonParams(context, params);

        params.put("page", page + "");
        // Added last, so the map it is computed from already holds every other entry; anything put
        // afterwards would be left out of the signed map.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String responseJson = CommonParams.getInstance().postRequest("https://client.example/api/topic/list", params);
        if (callback != null) {
            TopicListResult data = TopicListResult.parse(responseJson);
            if (data != null) {
                // Only a page-1 response whose status is 1000 replaces the cache; other pages and
                // statuses are still delivered but not stored.
                if (data.status == 1000 && page == 1) {
                    HistoryCacheManager.getInstance(context).saveHistory(TOPIC_LIST_CACHE_KEY, responseJson, System.currentTimeMillis());
                }
                callback.onResult(data);
            } else {
                callback.onDone();
            }
        }

    }

    /**
     * 获取话题详情
     */
    public void loadTopicDetail(Callback callback, String topicId,String topicName) {
        if (accountInfo == null) {
            accountInfo = SettingsCache.getInstance(context);
        }

        Hashtable<String, String> params = new Hashtable<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("app_ts", System.currentTimeMillis() + "");
        JSONObject jsonObject = new JSONObject();
        params.put("acctk", accountInfo.getAccessToken());
        params.put("up", "ANDROID");
        params.put("device", accountInfo.getDeviceId());
        params.put("auth_token", EncryptUtil.encrypt(jsonObject.toString().getBytes()));
        params.put("uid", accountInfo.getUid());
        params.put("topic_id", topicId);
        params.put("topic_name", topicName);

        CommonParams.addCommonParams(context, params);

        params.put("app_sign", CommonUtils.signParamsMap(params));

        String responseJson = CommonParams.getInstance().postRequest("https://client.example/api/topic/detail", params);
        if (callback != null) {
            TopicDetailResponse data = TopicDetailResponse.parse(responseJson);
            if (data != null) {
                callback.onResult(data);
            } else {
                callback.onDone();
            }
        }
    }

    /**
     * 投票
     */
    public void voteTopic(Callback callback, String topicId, String selectedVoteIds) {
        if (accountInfo == null) {
            accountInfo = SettingsCache.getInstance(context);
        }

        Hashtable<String, String> params = new Hashtable<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("app_ts", System.currentTimeMillis() + "");
        JSONObject jsonObject = new JSONObject();
        params.put("acctk", accountInfo.getAccessToken());
        params.put("up", "ANDROID");
        params.put("device", accountInfo.getDeviceId());
        params.put("auth_token", EncryptUtil.encrypt(jsonObject.toString().getBytes()));
        params.put("uid", accountInfo.getUid());
        params.put("topic_id", topicId);
        params.put("vote_id", selectedVoteIds);

        CommonParams.addCommonParams(context, params);

        params.put("app_sign", CommonUtils.signParamsMap(params));

        String responseJson = CommonParams.getInstance().postRequest("https://client.example/api/topic/vote", params);
        if (callback != null) {
            TopicDetailResponse data = TopicDetailResponse.parse(responseJson);
            if (data != null) {
                callback.onResult(data);
            } else {
                callback.onDone();
            }
        }
    }

    /**
     * 获取话题下文章列表
     */
    public void postTopic(Callback callback, String topicId, String topicName,int page) {
        if (accountInfo == null) {
            accountInfo = SettingsCache.getInstance(context);
        }
        String sign = "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acctk", accountInfo.getAccessToken());
            jsonObject.put("up", "ANDROID");
            jsonObject.put("device", accountInfo.getDeviceId());
            sign = EncryptUtil.encrypt(jsonObject.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Hashtable<String, String> params = new Hashtable<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("app_ts", System.currentTimeMillis() + "");
        params.put("acctk", accountInfo.getAccessToken());
        params.put("up", "ANDROID");
        params.put("device", accountInfo.getDeviceId());
        params.put("auth_token", sign);
        params.put("uid", accountInfo.getUid());
        params.put("topic_id", topicId);
        params.put("topic_name", topicName);
        // page is sent as a decimal string, e.g. 2 becomes "2".
        params.put("page", page+"");
        CommonParams.addCommonParams(context, params);

        params.put("app_sign", CommonUtils.signParamsMap(params));

        // Parsed as a PostListResponse instead of the topic models the other methods return.
        String responseJson = CommonParams.getInstance().postRequest("https://client.example/api/topic/post", params);
        if (callback != null) {
            PostListResponse data = PostListResponse.parse(responseJson);
            if (data != null) {
                callback.onResult(data);
            } else {
                callback.onDone();
            }
        }
    }


}
