/*
 * Fetches one page of an activity's details and its post list, parses the reply into a new
 * FishActiveDetailsResBean, merges it into the bean given to the constructor, and then tells the
 * listener. requestDetails builds a signed parameter map with an encoded auth token and issues a
 * GET request. onSuccess parses the JSON, fills missing parts with empty beans, and picks a result
 * code from the status, from whether timestamp is zero, and from isRetry. dispatchResult applies
 * that code: it replaces the shared bean's contents on a first page, appends on later pages, or
 * only reports an error. setListener must run before any reply arrives, since dispatchResult calls
 * the listener without a null check.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LifeEntryBean;
import cn.ralvitor.ecalendar.bean.gson.FishActivityItemBean;
import cn.ralvitor.ecalendar.bean.net.FishActiveDetailsResBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FishActiveDetailsLoader extends RequestCollector {
    /**
     * Set when a request starts and cleared in onSuccess and onError; a call made while it is set
     * is logged and still sent.
     */
    private boolean loading = false;
    private Context context;
    /**
     * Shared bean the caller reads after a success callback. dispatchResult writes into it in
     * place, so its data and data.post must already be non-null for codes 1, 2 and 5.
     */
    private FishActiveDetailsResBean detailsBean;
    private FullListener listener = null;

    public FishActiveDetailsLoader(Context context, FishActiveDetailsResBean detailsBean) {
        this.context = context;
        this.detailsBean = detailsBean;
    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    /**
     * A timestamp of 0 marks a first-page load and any other value a next-page load, which changes
     * the result code. isRetry matters only for statuses other than 1000 and 1020.
     */
    public void requestDetails(long postid, long timestamp, int page, final boolean isRetry) {
        if (loading) {
            MLog.e("上次的请求还没有返回");
        }
        loading = true;
        SettingsCache settings_cache = SettingsCache.getInstance(context);
        LocationHelper.getInstance(context);

        try {
            // The access token, platform and device go into one JSON object, which
            // EncryptUtil.encode turns into auth_token.
            JSONObject mSecData = new JSONObject();
            mSecData.put("acctk", settings_cache.getAccessToken());
            mSecData.put("up", "ANDROID");
            mSecData.put("device", settings_cache.getDevice());
            String authToken = EncryptUtil.encode(mSecData.toString().getBytes());

            // getPackageInfo can throw; the outer catch then only prints it, so no request is
            // sent, loading stays true and the listener is never called.
            String mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            Map<String, String> params = new HashMap<>();
            params.put("app_key", "YOUR_APP_KEY");
            params.put("app_ts", "" + System.currentTimeMillis());
            params.put("devid", CommonUtils.deviceMd5Full());
            params.put("local_svc_version", mVersionCode);
            params.put("auth_token", authToken);
            params.put("uid", settings_cache.getUid());
            params.put("post_id", String.valueOf(postid));
            params.put("page", String.valueOf(page));
            params.put("timestamp", String.valueOf(timestamp));
            params.put("locale", "zh_CN");
            params.put("vercode", new DeviceInfo(context).getVersionCode() + "");

            // Common parameters must be in the map before signing, and app_sign must come after
            // it, so the signature covers every other key.
            cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
            String appSign = CommonUtils.signParamsMap(params);
            params.put("app_sign", appSign);

            // %s receives postid as decimal text, so post 42 gives .../actives/42/detail; post_id
            // is also sent as a parameter.
            String url = String.format("https://client.community.example/app/api/life/actives/%s/detail", postid);

            // onCache is empty, so only network replies reach the listener.
            NetRequestHelper.getString("", context, url, params, new NetRequestHelper.StringCallback() {
                @Override
                public void onCache(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so a parse failure still lets the next request start
                    // without the log line.
                    loading = false;
                    FishActiveDetailsResBean result = new FishActiveDetailsResBean();
                    try {
                        JSONObject json = new JSONObject(response);

                        // A missing status reads as 0, which leads to the error branch below.
                        result.status = json.optInt("status");
                        result.desc = json.optString("desc");

                        JSONObject dArray = json.optJSONObject("data");
                        if (dArray != null) {
                            result.data = new FishActiveDetailsResBean.Data();
                            JSONObject aJson = dArray.optJSONObject("active");
                            if (aJson != null) {
                                result.data.active = JsonUtils.getGson().fromJson(aJson.toString(), FishActiveDetailsResBean.ActiveBean.class);
                            } else {
                                result.data.active = new FishActiveDetailsResBean.ActiveBean();
                            }
                            // A missing active or post object is replaced by an empty bean so
                            // later code can dereference it.
                            JSONObject pJson = dArray.optJSONObject("post");
                            if (pJson != null) {
                                result.data.post = parsePostList(pJson);
                            } else {
                                result.data.post = new FishActiveDetailsResBean.PostListBean();
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        // Forces the error branch whatever status was parsed, while keeping any
                        // data parsed before the failure.
                        result.status = -1;
                    }
                    // Ensures data, data.post and data.active are non-null for dispatchResult,
                    // even after a parse failure or a reply without data.
                    if (result.data == null) {
                        result.data = new FishActiveDetailsResBean.Data();
                    }
                    if (result.data.post == null) {
                        result.data.post = new FishActiveDetailsResBean.PostListBean();
                    }
                    if (result.data.active == null) {
                        result.data.active = new FishActiveDetailsResBean.ActiveBean();
                    }
                    // Status 1000 with timestamp 0 and three posts dispatches 1; with no posts it
                    // dispatches 5. With a non-zero timestamp it dispatches 2 or 6. Status 1020
                    // gives 5 on a first page and 4 otherwise.
                    if (result.status == 1000) {
                        if (timestamp == 0) {
                            if (result.data.post.data.size() > 0) {
                                dispatchResult(1, result);
                            } else {
                                dispatchResult(5, result);
                            }
                        } else {
                            if (result.data.post.data.size() > 0) {
                                dispatchResult(2, result);
                            } else {
                                dispatchResult(6, result);
                            }
                        }
                    } else if (result.status == 1020) {
                        if (timestamp == 0) {
                            dispatchResult(5, result);
                        } else {
                            dispatchResult(4, result);
                        }
                    } else {
                        // Any other status, including -1 from a parse failure, dispatches 7 when
                        // isRetry is set and otherwise 3 or 4 by timestamp; all three end in
                        // listener.onError.
                        if (isRetry) {
                            dispatchResult(7, result);
                        } else {
                            if (timestamp == 0) {
                                dispatchResult(3, result);
                            } else {
                                dispatchResult(4, result);
                            }
                        }
                    }
                }


                @Override
                public void onError(VolleyError error) {
                    // Network errors ignore isRetry and pass a null result, which codes 3 and 4
                    // never read.
                    loading = false;
                    if (timestamp == 0) {
                        dispatchResult(3, null);
                    } else {
                        dispatchResult(4, null);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a PostListBean from the post object; page defaults to 1, hasNext to 0 and timestamp
     * to 0 when absent. Each element of data adds at most one entry to heads.data: a
     * LifeEntryBean, a FishActivityItemBean, or whatever LifePost.json2Bean returns.
     */
    private FishActiveDetailsResBean.PostListBean parsePostList(JSONObject pJson) {
        JSONArray data = null;
        FishActiveDetailsResBean.PostListBean heads = new FishActiveDetailsResBean.PostListBean();
        try {
            if (pJson != null) {
                data = pJson.optJSONArray("data");
                heads.page = pJson.optInt("page", 1);
                heads.hasNext = pJson.optInt("hasNext", 0);
                heads.timestamp = pJson.optLong("timestamp", 0);
            }
            if (data != null) {
                for (int j = 0; j < data.length(); j++) {
                    // getJSONObject throws if an element is not an object; the outer catch then
                    // ends the loop, and the entries parsed so far are returned.
                    final JSONObject o = data.getJSONObject(j);
                    LifeEntryBean bean = new LifeEntryBean();

                    // A missing type becomes the empty string, which leads to the post branch.
                    String type = o.optString("type", "");
                    if (o.has("sdk_type")) {
                        // The first sdk_type entry becomes iconUrl; the rest are joined into url
                        // with commas, e.g. ["a","b","c"] gives iconUrl "a" and url "b,c".
                        bean.url = "";
                        JSONArray array = o.optJSONArray("sdk_type");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                if (i == 0) {
                                    bean.iconUrl = array.optString(i, "");
                                } else {
                                    bean.url += array.optString(i, "");
                                    if (i != array.length() - 1) {
                                        bean.url += ",";
                                    }
                                }
                            }
                        }
                    }

                    // Ad entries keep the bean itself (id in type, callbackData in name), because
                    // bean.lifeItem stays null.
                    if (type.equals("GUANGDIANTONG")) {
                        // The ad id is stored in the int type field.
                        bean.type = o.optInt("id", 0);
                        bean.name = o.optString("callbackData", "");
                    } else if (type.equals("CIRCLE_FIND_ACTIVE")) { // 活动卡片
                        if (o != null) {
                            String data_string = o.toString();
                            try {
                                // An activity card is kept only if Gson parses it and its link is
                                // non-empty; otherwise lifeItem stays null and the bare
                                // LifeEntryBean is added below.
                                FishActivityItemBean activityItemBean = JsonUtils.getGson()
                                        .fromJson(data_string, FishActivityItemBean.class);
                                if (activityItemBean != null && !TextUtils.isEmpty(activityItemBean.link)) {
                                    heads.data.add(activityItemBean);
                                    // Skips the generic add below so the card is not added twice.
                                    continue;
                                }
                            } catch (Exception e) {
                                MLog.e(e.toString());
                            }
                        }

                    } else {
                        bean.lifeItem = LifePost.json2Bean(o);

                        // Posts that json2Bean turns into null are dropped entirely.
                        if (bean.lifeItem == null) {
                            continue;
                        }
                    }
                    // lifeItem is set only in the post branch, so this adds the bean itself for
                    // ads and rejected activity cards, and the parsed post otherwise.
                    if (bean.lifeItem == null) {
                        heads.data.add(bean);
                    } else {
                        heads.data.add(bean.lifeItem);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return heads;
    }

    // 1/5: refresh with/without data, 2/6: load more with/without data,
    // 3/4: refresh/load more failed, 7: retry failed
    private void dispatchResult(int type, FishActiveDetailsResBean result) {
        // Codes 1 and 5 both replace active, posts, status and desc, so a 1020 first page copies
        // status 1020 and still calls onSuccess. Code 2 appends posts and updates status and desc
        // but keeps active.
        switch (type) {
            case 1:
                detailsBean.data.active = result.data.active;
                detailsBean.data.post.copy2Self(result.data.post);
                detailsBean.status = result.status;
                detailsBean.desc = result.desc;
                // The listener gets null; the result is read from detailsBean.
                listener.onSuccess(null);
                break;
            case 2:
                // Merges the next page into the existing post list instead of replacing it.
                detailsBean.data.post.append2Self(result.data.post);
                detailsBean.status = result.status;
                detailsBean.desc = result.desc;
                listener.onSuccess(null);
                break;
            case 3:
                listener.onError(null);
                break;
            case 4:
                listener.onError(null);
                break;
            case 6:
                // Code 6 changes nothing but hasNext, marking that no next page follows.
                if(detailsBean.data.post != null){
                    detailsBean.data.post.hasNext = 0;
                }
                listener.onSuccess(null);
                break;
            case 5:
                detailsBean.data.active = result.data.active;
                detailsBean.data.post.copy2Self(result.data.post);
                detailsBean.status = result.status;
                detailsBean.desc = result.desc;
                listener.onSuccess(null);
                break;
            case 8:
                listener.onError(null);
                break;
            case 0:
                // The only branch that calls onCancel.
                listener.onCancel(null);
                break;
            case 7:
                listener.onError(null);
                break;
            default:
                break;
        }
    }
}
