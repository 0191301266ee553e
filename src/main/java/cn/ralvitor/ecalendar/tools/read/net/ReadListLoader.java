/*
 * Loads pages of the user's novels or reading history and merges them into a caller-supplied
 * ReadPageData. Callers must set both a ReadPageData and a FullListener first, then call
 * loadNovels or loadHistories with a page number starting at 1. requestPage builds a signed GET
 * for ten items and parses the JSON into LifeListItem rows. Page 1 replaces the shared item list,
 * later pages append to it, and hasMore is copied from the response. Parsed results reach the
 * listener on the main thread through notifyResult, which always ends with onFinish(null).
 */
package cn.ralvitor.ecalendar.tools.read.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.read.model.ReadPageData;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadListLoader extends RequestCollector {

    /**
     * Both fields must be set before loading; requestPage silently does nothing while either is
     * null.
     */
    private FullListener listener;
    private ReadPageData pageData;

    /**
     * Select the endpoint in requestPage: any value other than TYPE_NOVEL goes to the histories
     * URL.
     */
    private final int TYPE_NOVEL = 0;
    private final int TYPE_HISTORY = 1;

    /**
     * Outcomes passed to notifyResult; RESULT_EMPTY reaches the listener the same way as
     * RESULT_OK.
     */
    private final int RESULT_OK = 0;
    private final int RESULT_ERROR = 1;
    private final int RESULT_EMPTY = 2;

    /**
     * The object is stored, not copied: the loader writes hasMore and items into this same
     * instance, so the caller sees updates there.
     */
    public void setPageData(ReadPageData result){
        this.pageData = result;
    }

    public void setListener(FullListener listener){
        this.listener = listener;
    }

    public void loadNovels(Context context, int page){
        requestPage(context,page,TYPE_NOVEL);
    }

    public void loadHistories(Context context, int page){
        requestPage(context,page,TYPE_HISTORY);
    }

    private void requestPage(final Context context, final int page, final int dataType) {
        if(listener == null || pageData == null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("page", "" + page);
        // Page size is fixed at ten items per request.
        params.put("size", "10");
        CommonParams.addCommonParams(context, params);
        // Signed after page and size are in the map, so the signature covers them along with the
        // common params.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String userId = SettingsCache.getInstance(context).getUserId();
        String url;

        if (dataType == TYPE_NOVEL) {
            url = String.format(
                    "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/novels", userId);
        } else {
            url = String.format(
                    "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/histories", userId);
        }

        // All parsing happens in onCache while onSuccess is empty, so results reach the listener
        // here only through onCache.
        NetRequestHelper.getString(requestTag, context, url, params, new NetRequestHelper.StringCallback() {
            @Override
            public void onCache(String response) {
                // An empty response string triggers no callback at all, so neither onSuccess,
                // onError nor onFinish is called on that path.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        final JSONObject rootObj = new JSONObject(response);
                        if (rootObj.optInt("status") == 1000) {
                            ArrayList<LifeListItem> novelsArray = new ArrayList<>();
                            JSONObject dataObj = rootObj.optJSONObject("data");

                            if (dataObj != null) {
                                JSONArray novelArray = dataObj.optJSONArray("list");
                                // hasMore is written whenever a data object is present, even if no
                                // usable items follow.
                                pageData.hasMore = dataObj.optInt("hasMore");

                                if (novelArray != null) {
                                    for (int i = 0; i < novelArray.length(); i++) {
                                        Life_ItemBean t = new Life_ItemBean();
                                        // The context is cast to Activity for parseJson, so a
                                        // non-Activity context throws ClassCastException here.
                                        t.parseJson(novelArray.optJSONObject(i),(Activity) context);

                                        LifeListItem item = new LifeListItem();
                                        item.data = t;
                                        t.closeEnable = 0;
                                        // only layouts 101 and 102 are listed; "gdt" items get view type 9
                                        switch (t.layout) {
                                            // Example: a layout-101 item gets viewType 3 and a
                                            // layout-102 item gets 4, each switched to 9 when
                                            // actionType is "gdt".
                                            case 101:
                                                item.viewType = 3;
                                                if (t.actionType.equals("gdt")) {
                                                    item.viewType = 9;
                                                }
                                                break;
                                            case 102:
                                                item.viewType = 4;
                                                if (t.actionType.equals("gdt")) {
                                                    item.viewType = 9;
                                                }
                                                break;
                                            default:
                                                // continue skips the item entirely, so it is never
                                                // added to the page.
                                                continue;
                                        }
                                        if (t.actionType.equals("gdt")) {
                                            novelsArray.add(item);
                                        } else {
                                            novelsArray.add(item);
                                        }
                                    }
                                }
                            }
                            // Example: page 1 with 3 parsed items replaces the list with those 3;
                            // page 2 with 2 items grows it to 5. A page with no usable items
                            // leaves the list untouched and reports RESULT_EMPTY.
                            if (novelsArray.size() > 0) {
                                if (page == 1) {
                                    pageData.items.clear();
                                    pageData.items.addAll(novelsArray);
                                } else {
                                    pageData.items.addAll(novelsArray);
                                }
                                notifyResult(page, RESULT_OK);
                            } else {
                                notifyResult(page, RESULT_EMPTY);
                            }
                        } else {
                            // A status other than 1000 counts as an error even if data is present.
                            notifyResult(page, RESULT_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyResult(page, RESULT_ERROR);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors call the listener directly rather than through notifyResult, so
                // onError and onFinish run on whatever thread NetRequestHelper uses for callbacks.
                if (page == 1) {
                    listener.onError(page);
                } else {
                    listener.onError(page);
                }
                listener.onFinish(null);
            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Posts to the main looper so listener callbacks can touch views. Page 1 and later pages
     * behave the same: RESULT_ERROR calls onError, RESULT_OK and RESULT_EMPTY both call onSuccess,
     * and onFinish(null) follows either way.
     */
    private void notifyResult(final int page, final int result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (page == 1) {
                    if (result == RESULT_OK) {
                        listener.onSuccess(page);
                    } else if (result == RESULT_ERROR) {
                        listener.onError(page);
                    } else {
                        listener.onSuccess(page);
                    }
                } else {
                    if (result == RESULT_OK) {
                        listener.onSuccess(page);
                    } else if (result == RESULT_ERROR) {
                        listener.onError(page);
                    } else {
                        listener.onSuccess(page);
                    }
                }
                listener.onFinish(null);
            }
        });
    }
}
