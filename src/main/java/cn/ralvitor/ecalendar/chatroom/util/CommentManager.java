/*
 * Sends praise toggles for comments or posts, and replies to comments, to the backend. Each
 * request is a form map, extended with common params and signed, then posted through
 * NetRequestHelper. Every request is tagged with this instance's tag, so cancelRequests cancels
 * all the calls this manager has in flight. Results go to optional callbacks: both network errors
 * and rejected responses are reported through the failed method.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class CommentManager {
    /**
     * CommentManager doesn't override toString, so the tag is the class name plus a hash code,
     * which in practice is distinct for each instance.
     */
    private String requestTag;

    public CommentManager() {
        requestTag = toString();
    }

    /**
     * isComment picks the resource. A comment is keyed by comments_id, while a post is keyed by
     * post_id plus ad_item_id. isPraise picks the praise or cancel endpoint and is passed back to
     * the callback, so the caller knows which toggle finished.
     */
    public void togglePraise(String id, final boolean isPraise, String adId, boolean isComment,
                             final PraiseCallback callback) {
        String URL;
        HashMap<String, String> map = new HashMap<>();
        if (isComment) {
            map.put("comments_id", id);

            if (isPraise) {
                URL = "https://client.example/lizhi/api/comments/praise";
            } else {
                URL = "https://client.example/lizhi/api/comments/praisecancel";
            }
        } else {
            map.put("post_id", id);
            map.put("ad_item_id", adId);

            if (isPraise) {
                URL = "https://client.example/lizhi/api/post/praise";
            } else {
                URL = "https://client.example/lizhi/api/post/praisecancel";
            }
        }

        // Common params are added before signing so the signature covers them. app_sign is put
        // afterwards, so it is not part of its own input.
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(requestTag, ApplicationManager.appContext, URL,
                map, StatusResponseBean.class, new NetRequestHelper.NetCallback<StatusResponseBean>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (callback != null) {
                            callback.onPraiseFailed(isPraise);
                        }
                    }

                    @Override
                    public void onSuccess(StatusResponseBean response) {
                        super.onSuccess(response);
                        // A response counts as success only when it is non-null and its status
                        // equals 1000. Anything else is reported as failure with the same isPraise
                        // flag.
                        if (null != response && response.status == 1000) {
                            if (callback != null) {
                                callback.onPraiseSucceeded(isPraise);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPraiseFailed(isPraise);
                            }
                        }
                    }
                });
    }

    /**
     * 回复评论
     */
    public void replyComment(String content, final String postId, String replyCommentId, String mainCommentId, final ReplyCallback callback) {
        // Passes null for every optional field, so replyCommentFull leaves out those keys.
        replyCommentFull(content, postId, replyCommentId, mainCommentId, null, null, null, null, null, null, callback);
    }

    /**
     * 回复评论,包含地理位置及图片附件
     */
    public void replyCommentFull(String content, final String postId, String replyCommentId, String mainCommentId, String imgs, String latitude, String longitude, String address, String addressDesc, String cityKey, final ReplyCallback callback) {
        // post_id and content are always put, even when null. Every other field is added only when
        // it is non-empty, so absent values never appear as empty keys.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("post_id", postId);
        if (!TextUtils.isEmpty(replyCommentId)) {
            map.put("comment_id", replyCommentId);
        }
        map.put("content", content);
        if (!TextUtils.isEmpty(mainCommentId)) {
            map.put("base_comment_id", mainCommentId);
        }
        if (!TextUtils.isEmpty(imgs)) {
            map.put("imgs", imgs);
        }
        if (!TextUtils.isEmpty(latitude)) {
            map.put("lat", latitude);
        }
        if (!TextUtils.isEmpty(longitude)) {
            map.put("lon", longitude);
        }
        if (!TextUtils.isEmpty(cityKey)) {
            map.put("cityKey", cityKey);
        }
        if (!TextUtils.isEmpty(address)) {
            map.put("address", address);
        }
        if (!TextUtils.isEmpty(addressDesc)){
            map.put("display_address", addressDesc);
        }
        // is_anonymous is set to "0" only when a cityKey is supplied.
        if (!TextUtils.isEmpty(cityKey)) {
            map.put("is_anonymous", "0");
        }
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        String URL = "https://client.example/lizhi/api/comments/reply";
        NetRequestHelper.postObject(requestTag, ApplicationManager.appContext, URL, map,
                PublishCommentResult.class, new NetRequestHelper.NetCallback<PublishCommentResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (callback != null) {
                            callback.onReplyFailed();
                        }
                    }

                    @Override
                    public void onSuccess(PublishCommentResult result) {
                        super.onSuccess(result);
                        // Any non-null result counts as success; unlike togglePraise, no status
                        // field is checked.
                        if (null != result) {
                            if (callback != null) {
                                callback.onReplySucceeded(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onReplyFailed();
                            }
                        }
                    }

                });
    }

    /**
     * Both methods receive the isPraise value of the request, so one listener can tell praise from
     * cancel.
     */
    public interface PraiseCallback {
        void onPraiseSucceeded(boolean isPraise);

        void onPraiseFailed(boolean isPraise);
    }

    public interface ReplyCallback {
        void onReplySucceeded(PublishCommentResult result);

        void onReplyFailed();
    }

    /**
     * Cancels every request that carries this manager's tag. Any exception from cancelling is
     * printed and swallowed, so the caller never sees it.
     */
    public void cancelRequests() {
        try {
            NetRequestHelper.cancelRequest(requestTag, ApplicationManager.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
