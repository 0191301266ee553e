/*
 * Holds one message's fields and serializes a subset of them for local storage. toJson and
 * fromJson use matching keys, some renamed from the fields: "tagStr" for tag, "uid" for userId,
 * "isLocal" for localFlag. Fields neither written nor read, such as extra, sentTime, id,
 * displayTime, textSpans, position, localId, timestamp, createTime, version and read, do not
 * survive a toJson/fromJson round trip.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean {
    public String tag = ""; //本地用于暂存数据
    public int msgType = 0; //消息类型
    public long userId = 0; //发消息的用户id
    public String toast = ""; //需要展示的通知缩略语
    public String nick = ""; //发消息的昵称
    public String avatar = ""; //发消息的头像
    public String extra = "";
    public String actionType = "";
    public String moduleUrl = "";
    public int module; //模块
    public long sentTime = 0; //消息发送时间
    public long id = 0;
    public int tagId = 0;
    public String from = "";
    public int msgStatus = 0;
    public String displayTime = "";

    //带帖子的消息
    public long postId = 0;
    public String postSummary = "";
    public int coverWidth = 0;
    public int coverHeight = 0;
    public String coverUrl = "";
    /**
     * Null by default and never serialized or parsed, so it is only ever set by callers.
     */
    public ArrayList<CharSequence> textSpans = null;

    //带评论的消息
    public long reminderId = 0;
    public long commentId = 0;
    public String toCommentNick = "";
    public long toCommentId = 0;
    public long toCommentUid = 0;

    //采纳消息
    public String title = "";
    public String desc = "";

    //补充消息
    public String toComment = "";
    public String comment = "";
    //专家回答
    public int baseCommentId;
    public String userKey;
    public int expertStatus;
    public int vipStatus;

    public String extraInfo = "";

    public int localFlag = 1;
    /**
     * position, localId and timestamp start at -1 and are not part of the JSON form.
     */
    public int position = -1;
    public int localId = -1;
    public long timestamp = (long)-1; //本地存储的时间点
    public long createTime  = 0;
    public int version = 1;
    public boolean read = false;

    /**
     * JSONException is swallowed silently. A null userKey makes put remove the key, so after a
     * round trip through fromJson userKey reads back as "" rather than null.
     */
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("tagStr", tag);
            json.put("msg_type", msgType);
            json.put("uid", userId);
            json.put("toast", toast);
            json.put("nick", nick);
            json.put("avatar", avatar);


            json.put("postId", postId);
            json.put("postSummary", postSummary);
            json.put("coverWidth", coverWidth);
            json.put("coverHeight", coverHeight);
            json.put("coverUrl", coverUrl);

            json.put("commentId", commentId);
            json.put("toCommentNick", toCommentNick);
            json.put("toCommentId", toCommentId);
            json.put("toCommentUid", toCommentUid);
            json.put("toComment", toComment);
            json.put("comment", comment);

            json.put("actionType", actionType);
            json.put("moduleUrl", moduleUrl);
            json.put("desc", desc);
            json.put("title", title);

            json.put("module", module);
            json.put("isLocal", localFlag);

            json.put("reminderId", reminderId);
            json.put("base_comment_id", baseCommentId);
            json.put("userKey", userKey);
            json.put("expert_status", expertStatus);
            json.put("vip_status", vipStatus);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Returns this so the call can be chained. Null or empty input leaves every field unchanged.
     * Otherwise each key read resets its field when absent: strings become "", most numbers become
     * 0, isLocal becomes 1 and reminderId becomes -1.
     */
    public MessageBean fromJson(String jsonStr){
        try {
            if(!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                tag = json.optString("tagStr");
                msgType = json.optInt("msg_type", 0);
                userId = json.optLong("uid", 0);
                toast = json.optString("toast");
                nick = json.optString("nick");
                avatar = json.optString("avatar");

                postId = json.optLong("postId", 0);
                postSummary = json.optString("postSummary");
                coverWidth = json.optInt("coverWidth", 0);
                coverHeight = json.optInt("coverHeight", 0);
                coverUrl = json.optString("coverUrl");

                commentId = json.optLong("commentId", 0);
                toCommentNick = json.optString("toCommentNick");
                toCommentId = json.optLong("toCommentId", 0);
                toCommentUid = json.optLong("toCommentUid", 0);
                toComment = json.optString("toComment");
                comment = json.optString("comment");

                actionType = json.optString("actionType");
                moduleUrl = json.optString("moduleUrl");
                title = json.optString("title");
                desc = json.optString("desc");

                module = json.optInt("module", 0);
                localFlag = json.optInt("isLocal", 1);

                // Defaults to -1 when absent, unlike the field's own initial value of 0, so a
                // stored message without the key is distinguishable from a new bean.
                reminderId = json.optLong("reminderId", -1);
                baseCommentId = json.optInt("base_comment_id",0);
                userKey = json.optString("userKey");
                expertStatus = json.optInt("expert_status");
                vipStatus = json.optInt("vip_status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
