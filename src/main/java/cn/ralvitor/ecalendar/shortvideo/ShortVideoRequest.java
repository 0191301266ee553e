/*
 * Loads a short-video post's detail JSON, by post id or by post id plus a dynamic id, and reports
 * the outcome to a ResponseCallback. Each path echoes the post id and passes a flag: true from
 * fetchData, false from fetchDataById. Every branch checks the callback first, so null is allowed.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.app.Activity;
import android.support.annotation.NonNull;

import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data-fetching logic for short video detail.
 */
public class ShortVideoRequest {

    public interface ResponseCallback {
        /**
         * dataJson is JSON text; the last argument is true when the call comes from fetchData and
         * false when it comes from fetchDataById.
         */
        void onSuccess(String dataJson, String postId, boolean fromPush);

        void onError(String postId, Exception error, boolean fromPush);
    }

    /**
     * Fetch by postId.
     */
    public static void fetchData(Activity activity, final String postId, final ResponseCallback callback) {
        PostInteractionManager.loadPostDetail(activity, postId,
                new NetRequestHelper.ActivityCallback(activity) {
                    @Override
                    public void onSuccess(@NonNull String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing status reads as 0, so any status other than 1000 is
                            // treated as an error.
                            int status = jsonObject.optInt("status", 0);
                            if (status == 1000) {
                                // Only the data object, serialized again, reaches onSuccess.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                // When "data" is missing or not an object, dataObj is null here
                                // and it is reported as an error.
                                if (dataObj == null) {
                                    if (callback != null) callback.onError(postId, new Exception(), true);
                                } else if (callback != null) callback.onSuccess(dataObj.toString(), postId, true);
                            } else {
                                // Any status other than 1000 gives a new Exception with no
                                // message.
                                if (callback != null) callback.onError(postId, new Exception(), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Response text that is not valid JSON ends here, and the
                            // JSONException itself is passed on.
                            if (callback != null) callback.onError(postId, e, true);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // An empty response counts as an error.
                        if (callback != null) callback.onError(postId, new Exception(), true);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network failures pass the VolleyError through unchanged.
                        if (callback != null) callback.onError(postId, error, true);
                    }
                });
    }

    /**
     * Fetch by postId and dynamicId.
     */
    public static void fetchDataById(Activity activity, final String postId, long dynamicId, final ResponseCallback callback) {
        // Unlike fetchData, this path passes the body on without parsing or checking a status
        // field.
        PostInteractionManager.loadDynamicPostDetail(activity, postId, dynamicId,
                new NetRequestHelper.ContextCallback(activity) {
                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        // Each NetResponse path goes to its StringResponse overload: success
                        // hands response.data to the callback.
                        onSuccess((StringResponse) response);
                    }

                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        onFail((StringResponse) response);
                    }

                    public void onSuccess(@NonNull StringResponse response) {
                        // response.data is passed through as is.
                        if (callback != null) callback.onSuccess(response.data, postId, false);
                    }

                    public void onFail(@NonNull StringResponse response) {
                        // A status failure reports an error.
                        if (callback != null) callback.onError(postId, new Exception(), false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (callback != null) callback.onError(postId, error, false);
                    }
                });
    }
}
