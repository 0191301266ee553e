package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A chat-room notice that a user won an ad prize: who (uid, name), the tips to show and the room.
 */
public class AdsPrizeAttachmentBean implements IAttachmentBean {
    private String uid;
    private String name;
    private String tips;
    private String chatRoomId;
    private AdsFromBean adsFrom;

    @Override
    public String getType() {
        return "AdsPrizeCommand";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public AdsFromBean getAdsFrom() {
        return adsFrom;
    }

    public void setAdsFrom(AdsFromBean adsFrom) {
        this.adsFrom = adsFrom;
    }
}
