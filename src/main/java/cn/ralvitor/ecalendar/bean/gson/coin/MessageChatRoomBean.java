/*
 * Chat room row for the message list, with a default title.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import android.text.TextUtils;

public class MessageChatRoomBean {
    public String title = "我的头条话题";
    public String tipTitle;
    public boolean hasAt;
    public boolean hasTip;
    public String message = "";
    public String tip;
    public String url = "";

    /**
     * True only when title, message and url are all null or empty, so the non-empty default title
     * keeps a fresh bean from counting as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(message) && TextUtils.isEmpty(url);
    }
}
