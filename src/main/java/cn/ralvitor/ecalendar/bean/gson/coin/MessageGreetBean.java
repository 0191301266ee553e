/*
 * Greeting row for the message list, with default title and prompt text.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import android.text.TextUtils;

public class MessageGreetBean {
    public String title = "打招呼";
    public String content = "暂无新的打招呼，快去主动认识新朋友吧";
    public String avatar = "";
    public int num;
    public boolean needTongJi = true;

    /**
     * Empty only when title, content and avatar are all null or empty, so the default texts keep a
     * fresh bean non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(avatar);
    }
}
