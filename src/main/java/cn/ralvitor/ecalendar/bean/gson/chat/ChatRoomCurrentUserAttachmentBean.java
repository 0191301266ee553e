/*
 * Read-only snapshot of a chat room's online and joined counts, a list of avatar strings and a
 * hint text. It has getters only, with no setters or constructor, so the counts read 0 and the
 * list and hint read null unless filled by other means.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import java.util.List;

public class ChatRoomCurrentUserAttachmentBean implements IAttachmentBean {

    private long onlineNum;
    private long joinNum;
    private List<String> avatars;
    private String hintDesc;

    public long getOnlineNum() {
        return onlineNum;
    }

    public long getJoinNum() {
        return joinNum;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public String getHintDesc() {
        return hintDesc;
    }

    @Override
    public String getType() {
        return "ChatRoomCurrentUserCommand";
    }
}
