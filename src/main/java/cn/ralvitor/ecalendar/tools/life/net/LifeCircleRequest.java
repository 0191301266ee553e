/*
 * Loads a circle's detail and post pages, and fetches and caches the day-pictures gallery.
 * loadCircleDetail and loadCirclePosts call the same circle endpoint with signed parameters, parse
 * the raw reply into a LifeCycleDetailBean themselves, and report through the FullListener set by
 * setListener. loadDayPics stores a successful raw reply in HistoryCacheManager under the key
 * MainBgTimeGallery. loadCachedGallery later reads that key back and turns its post entries into
 * FeedInteraction objects. Neither of those two touches the listener, so they work without
 * setListener.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.FeedInteraction;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCircleRequest extends RequestCollector {
    /**
     * Shared by loadCircleDetail and loadCirclePosts. Each returns before building a request when
     * it is null.
     */
    private RequestCollector.FullListener listener;
    
    public void setListener(RequestCollector.FullListener listener) {
        this.listener = listener;
    }
    
    /**
     * Optional parameters are sent only when meaningful. For example, timestamp 0 or below is
     * omitted, and a null or empty cityKey is omitted. entrance is always sent, even as "0".
     */
    public void loadCircleDetail(final Context context,
                                 String circleId,
                                 final int page,
                                 long timestamp,
                                 String cityKey,
                                 final boolean availableAgain,
                                 int entrance) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("circle_id", circleId);
        params.put("page", "" + page);
        if (timestamp > 0) {
            params.put("timestamp", "" + timestamp);
        }
        if (!TextUtils.isEmpty(cityKey)) {
            params.put("circle_city_key", cityKey);
        }
        params.put("entrance", "" + entrance);
        CommonParams.addCommonParams(context, params);
        // Signing comes after every other parameter, including the common ones, so all of them are
        // covered by app_sign.
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getString(requestTag,
                context,
                "https://client.example/api/life/circle",
                params,
                new NetRequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty response produces no listener callback at all, so the
                        // caller's loading state does not end.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            // The reply is parsed by hand from a string request, so the status can
                            // be checked before a bean is built. Malformed text throws here and
                            // ends in the catch, which reports onError with the raw response.
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("status") == 1000) {
                                // Built with the no-argument constructor, whereas loadCirclePosts
                                // passes false. What that flag changes is decided inside
                                // LifeCycleDetailBean.
                                LifeCycleDetailBean bean = new LifeCycleDetailBean();
                                bean.json2Bean(obj);
                                // bean was just constructed, so it is never null here. The
                                // empty branches below cannot run.
                                if (bean != null) {
                                    if (page == 1) {
                                        listener.onSuccess(bean);
                                    } else {
                                        listener.onSuccess(bean);
                                    }
                                } else {
                                    if (page == 1) {
                                        listener.onSuccess(bean);
                                    } else {
                                        listener.onSuccess(bean);
                                    }
                                }
                            } else {
                                // A failure goes to onError on every page, whether or not
                                // availableAgain is set.
                                if (page == 1) {
                                    if (availableAgain) {
                                        // A bad status passes the raw response string to onError,
                                        // while the network path passes a VolleyError. The
                                        // listener has to handle both types.
                                        listener.onError(response);
                                    } else {
                                        listener.onError(response);
                                    }
                                } else {
                                    listener.onError(response);
                                }
                            }
                        } catch (Exception e) {
                            // The try also wraps json2Bean and the listener call. An exception
                            // thrown inside listener.onSuccess is therefore caught here and
                            // followed by onError with the same response.
                            listener.onError(response);
                        
                        }
                    }
                    
                    @Override
                    public void onCache(String response) {
                    
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                        if (page == 1) {
                            if (availableAgain) {
                                listener.onError(error);
                            } else {
                                listener.onError(error);
                            }
                        } else {
                            listener.onError(error);
                        }
                    }
                });
    }
    
    /**
     * Calls the same endpoint as loadCircleDetail but adds the publisher field, and sends no city
     * key or entrance. Timestamp follows the same rule: it is sent only when positive.
     */
    public void loadCirclePosts(final Context context,
                                String circleId,
                                final int page,
                                long timestamp,
                                final boolean availableAgain) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("publisher", "examplepub");
        params.put("circle_id", circleId);
        params.put("page", "" + page);
        if (timestamp > 0) {
            params.put("timestamp", "" + timestamp);
        }
        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getString(requestTag,
                context,
                "https://client.example/api/life/circle",
                params,
                new NetRequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("status") == 1000) {
                                // Built with false, unlike the detail load.
                                LifeCycleDetailBean bean = new LifeCycleDetailBean(false);
                                bean.json2Bean(obj);
                                // A page with no posts, banners or top items still ends in
                                // onSuccess. The caller decides from the bean's lists whether the
                                // feed has run out.
                                if (bean.postList.size() > 0
                                        || bean.banners.size() > 0
                                        || bean.topDatas.size() > 0) {
                                    if (page == 1) {
                                        listener.onSuccess(bean);
                                    } else {
                                        listener.onSuccess(bean);
                                    }
                                } else {
                                    if (page == 1) {
                                        listener.onSuccess(bean);
                                    } else {
                                        listener.onSuccess(bean);
                                    }
                                }
                            } else {
                                if (page == 1) {
                                    if (availableAgain) {
                                        listener.onError(response);
                                    } else {
                                        listener.onError(response);
                                    }
                                } else {
                                    listener.onError(response);
                                }
                            }
                        } catch (Exception e) {
                            // As in the detail load, this catch also receives exceptions thrown by
                            // json2Bean or by the listener's own onSuccess.
                            listener.onError(response);
                        
                        }
                    }
                    
                    @Override
                    public void onCache(String response) {
                    
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                        if (page == 1) {
                            if (availableAgain) {
                                listener.onError(error);
                            } else {
                                listener.onError(error);
                            }
                        } else {
                            listener.onError(error);
                        }
                    }
                });
    }
    
    /**
     * Has no listener; the only outcome is the cache write. Empty replies, bad statuses, parse
     * errors and network errors all leave the previously cached gallery untouched.
     */
    public void loadDayPics(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("publisher", "examplepub");
        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getString(requestTag,
                context,
                "https://client.example/api/life/day_pics",
                params,
                new NetRequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.optInt("status");
                            if (status == 1000) {
                                // Stores the whole raw reply with the current time under the key
                                // loadCachedGallery reads. The two keys must stay identical or the
                                // cached gallery is never found.
                                HistoryCacheManager.getInstance(context)
                                        .saveHistory("MainBgTimeGallery",
                                                response, System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onCache(String response) {
                    
                    }
                    
                    @Override
                    public void onError(VolleyError error) {
                    
                    }
                });
    }
    
    /**
     * Never returns null. It returns an empty list when there is no cached row, when the stored
     * text is empty or not valid JSON, or when the stored status is not 1000.
     */
    public ArrayList<FeedInteraction> loadCachedGallery(Context context) {
        ArrayList<FeedInteraction> galleryList = new ArrayList<>();
        Cursor cacheHistory = HistoryCacheManager.getInstance(context)
                .queryHistory("MainBgTimeGallery");
        String response = "";
        if (cacheHistory != null) {
            if (cacheHistory.moveToFirst()) {
                // Takes the column at index 2 of the first row as the stored reply text. The
                // column layout is set by HistoryCacheManager.
                response = cacheHistory.getString(2);
            }
            // The cursor is closed whether or not a row was found.
            cacheHistory.close();
        }
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 1000) {
                    // Follows the path data, then post, then data. A missing outer data object
                    // makes the chained call throw, which the catch below turns into an empty
                    // result.
                    JSONObject post = jsonObject.optJSONObject("data").optJSONObject("post");
                    if (post != null) {
                        JSONArray content = post.optJSONArray("data");
                        // Entries are added one at a time and the catch sits outside the loop. If,
                        // say, the third element fails to parse, the two entries already read are
                        // still returned.
                        for (int j = 0; content != null && j < content.length(); j++) {
                            FeedInteraction dpFeed = new FeedInteraction();
                            dpFeed.readFromJson(content.getJSONObject(j));
                            galleryList.add(dpFeed);
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return galleryList;
    }
}
