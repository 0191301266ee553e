/*
 * Group-invitation notice attachment holding how the invitee joined, plus identity data for both
 * parties. Each party has a cust id, an IM id and a nickname. All seven fields are strings with a
 * plain getter and setter, and all start null. getType returns a constant tag.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class InviteMemberTipsAttachmentBean implements IAttachmentBean {
    private String joinGroupType;//进群的方式
    /**
     * Each party has a cust id and a separate IM id. The setters never copy one into the other, so
     * both must be set where both are read.
     */
    private String fromUid;//邀请者(发起人)的custId
    private String fromNick;//邀请者的昵称
    private String toUid;//被邀请人的custId
    private String toNick;//被邀请人昵称
    private String toImId;//被邀请人的imId
    private String fromImId;//邀请人的imId

    public String getJoinGroupType() {
        return joinGroupType;
    }

    public void setJoinGroupType(String joinGroupType) {
        this.joinGroupType = joinGroupType;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToNick() {
        return toNick;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick;
    }

    public String getToImId() {
        return toImId;
    }

    public void setToImId(String toImId) {
        this.toImId = toImId;
    }

    public String getFromImId() {
        return fromImId;
    }

    public void setFromImId(String fromImId) {
        this.fromImId = fromImId;
    }

    @Override
    public String getType() {
        return "InvitationIntoGroup";
    }
}
