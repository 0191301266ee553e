package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A command that a place group's contribution board changed.
 */
public class PoiBonusCommandAttachmentBean implements IAttachmentBean {

    @Override
    public String getType() {
        return "ContributeTemplateCommand";
    }
}
