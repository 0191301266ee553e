/*
 * Follow-prompt attachment holding an avatar, a user key and whether that user is followed.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class FocusFriendAttachmentBean implements IAttachmentBean {

    private String avatar;
    private String userKey;
    private boolean isFocus;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public boolean isFocus() {
        return isFocus;
    }

    /**
     * Paired with isFocus(). The boolean defaults to false, so a bean that was never set reads as
     * not followed.
     */
    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    @Override
    public String getType() {
        return "FocusFriend";
    }
}
