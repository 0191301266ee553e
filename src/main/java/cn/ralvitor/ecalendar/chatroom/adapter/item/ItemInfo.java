/*
 * Holds a title, a subtitle and an int type. Both strings start empty, and isBlank is true when
 * both are empty or were set to null; type defaults to 0.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.item;

import android.text.TextUtils;

public class ItemInfo {
    private String title = "";
    private String subtitle = "";
    private int type;

    public ItemInfo() {

    }

    public boolean isBlank() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
