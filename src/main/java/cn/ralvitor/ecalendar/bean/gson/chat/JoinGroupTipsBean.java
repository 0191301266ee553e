/*
 * Join-group tip attachment holding one owner flag, fixed at construction since there is no
 * setter.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class JoinGroupTipsBean implements IAttachmentBean {
    private boolean isOwner;

    public JoinGroupTipsBean(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isOwner() {
        return isOwner;
    }

    @Override
    public String getType() {
        return "JoinGroupTips";
    }
}
