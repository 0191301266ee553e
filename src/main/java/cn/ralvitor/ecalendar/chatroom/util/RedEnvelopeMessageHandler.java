/*
 * Turns a red-packet state code into a display status, stores that status on the message through
 * the adapter, and then opens a detail web page or shows a toast. The status gets a FRIEND_ prefix
 * when ImMessageUtil.isLocalMessage reports the message as local, and an OWNER_ prefix otherwise.
 * setMessageStatus does the same storing step without mapping or any UI.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RedEnvelopeMessageHandler {
    private Activity activity;
    private MessageListAdapter adapter;

    public RedEnvelopeMessageHandler(Activity activity, MessageListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * 处理红包消息，调用WebView显示详情
     */
    public void handleRedEnvelopeStatus(IMMessage message, String del, boolean isFrist, String group_id, String red_id) {
        String status = ImMessageUtil.getRedPacketDisplayStatus(message);
        boolean isLocal = ImMessageUtil.isLocalMessage(message);
        // A null code throws NullPointerException here, since switch on a String does that. An
        // unlisted code keeps the status already read from the message. For example, "GOT" on a
        // local message becomes FRIEND_RECEIVED.
        switch (del) {
            case "GOT":
                status = isLocal ? "FRIEND_RECEIVED" : "OWNER_RECEIVED";
                break;
            case "PASTED":
                status = isLocal ? "FRIEND_OVERDUE" : "OWNER_OVERDUE";
                break;
            case "GETTING":
                status = isLocal ? "FRIEND_NOT_RECEIVE" : "OWNER_NOT_RECEIVE";
                break;
            case "NOTHING":
                status = isLocal ? "FRIEND_EMPTY" : "OWNER_EMPTY";
                break;
            default:
                break;
        }
        // The status is written back and pushed to the adapter before any UI branch, so it is
        // stored even when no branch below matches.
        IMMessage updatedMessage = ImMessageUtil.setGroupRedPacketStatus(message, status);
        adapter.updateLocalExtension(updatedMessage);
        if (TextUtils.equals(status, "FRIEND_NOT_RECEIVE")
                || TextUtils.equals(status, "OWNER_NOT_RECEIVE")
                || TextUtils.equals(status, "FRIEND_RECEIVED")
                || TextUtils.equals(status, "OWNER_RECEIVED")
                || TextUtils.equals(status, "FRIEND_EMPTY")
                || TextUtils.equals(status,"OWNER_EMPTY")){
            //打开WebView显示红包详情
            String url = String.format("https://h5.example/pages/red_envelope.html?no_share=1&g=%1$s&r=%2$s&t=%3$s&first=%4$s", group_id, red_id, message.getTime(), isFrist ? "1" : "0");
            // The query carries the group id, the red-packet id, the message time and isFrist as
            // "1" or "0".
            WebViewActivity.openWebView(activity, url, true);
        }
        if (TextUtils.equals(status, "FRIEND_OVERDUE")
                || TextUtils.equals(status, "OWNER_OVERDUE")) {
            CommonUtils.showToastCompat(activity, "红包已过期");
        }
        // EMPTY statuses also matched the web-page branch above, so they get both the page and
        // this toast.
        if (TextUtils.equals(status,"FRIEND_EMPTY")
                || TextUtils.equals(status, "OWNER_EMPTY")) {
            CommonUtils.showToastCompat(activity, "红包已抢光");
        }
    }

    /**
     * Reassigning the parameter does not change the caller's reference, so only the adapter sees
     * the returned message.
     */
    public void setMessageStatus(IMMessage message, String status) {
        message = ImMessageUtil.setGroupRedPacketStatus(message, status);
        adapter.updateLocalExtension(message);
    }
}
