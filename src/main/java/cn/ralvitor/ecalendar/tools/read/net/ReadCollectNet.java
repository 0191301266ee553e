/*
 * Keeps the local collect table in step with the server and removes collects remotely.
 * syncAllCollects runs on a background thread. It first wipes the local table through
 * CalendarDatabaseManager, then fetches the remote list with a synchronous
 * CommonParams.fetchString call and saves each entry. Because of this order, a failed fetch leaves
 * the local table empty. collectItems sends one signed DELETE with all ids comma-joined in the
 * path and treats status 1000 as success.
 */
package cn.ralvitor.ecalendar.tools.read.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadCollectNet {

    /**
     * Clearing and fetching run off the caller's thread because fetchRemoteCollects waits on
     * fetchString for the response string.
     */
    public static void syncAllCollects(final Context context) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing first means entries gone from the server also disappear locally; if the
                // fetch fails or returns no data, the local list stays empty.
                clearLocalCollects(context);
                fetchRemoteCollects(context);
            }
        });
    }

    /**
     * Removes the given collect ids on the server in one DELETE request. A null or empty id list
     * returns at once without calling the listener. The listener itself may be null, in which case
     * the result is dropped.
     */
    public static void collectItems(final Context context, final ArrayList<String> ids, final RequestCollector.SimpleListener listener) {
        if (ids == null || ids.size() <= 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));

        // ids are joined with commas into the url path
        StringBuffer buffer = new StringBuffer();
        // Example: ids ["12","34"] become "12,34", so the path ends in colls/12,34; a single id
        // gets no comma.
        buffer.append(ids.get(0));
        if (ids.size() > 1) {
            for (int i = 1; i < ids.size(); i++) {
                buffer.append(",");
                buffer.append(ids.get(i));
            }
        }
        final String url = String.format("https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/colls/%1$s", buffer);
        // A fixed tag string is used because this class is static and has no RequestCollector
        // requestTag of its own.
        NetRequestHelper.request("ItemCollectNetUtils", context, Request.Method.DELETE, url
                , params, false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
                    @Override
                    public void onCache(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            if (response.status == 1000) {
                                listener.onSuccess(null);
                            } else {
                                listener.onError(null);
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the calling thread and returns only after fetchString has returned. It signs a
     * Hashtable with signParams rather than the HashMap variant because fetchString takes a
     * Hashtable.
     */
    public static void fetchRemoteCollects(final Context context) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        CommonParams.addCommonParams(context, hashtable);
        hashtable.put("app_sign", CommonUtils.signParams(hashtable));
        String url = "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/lwcolls";
        String response = CommonParams.getInstance().fetchString(url, hashtable);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                // Only status 1000 with a non-empty data array writes anything; an error status,
                // empty body or JSON parse failure leaves the table as it was.
                if (object.optInt("status") == 1000) {
                    JSONArray array = object.optJSONArray("data");
                    if (array!=null&&array.length()>0){
                        CalendarDatabaseManager manager = CalendarDatabaseManager.getInstance(context);
                        for (int i = 0;i<array.length();i++){
                            JSONObject item = array.optJSONObject(i);
                            // Each element's type, value and title are stored; a missing field
                            // becomes an empty string through optString.
                            manager.saveCollect(item.optString("type"),
                                    item.optString("value"),
                                    item.optString("title"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every stored collect; syncAllCollects calls this before refilling from the server.
     */
    public static void clearLocalCollects(final Context context) {
        CalendarDatabaseManager manager = CalendarDatabaseManager.getInstance(context);
        manager.deleteAllCollects();
    }
}
