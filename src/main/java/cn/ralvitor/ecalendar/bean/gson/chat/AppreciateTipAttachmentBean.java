/*
 * Chat attachment for a tip given in a chat room: who paid, who earned, how many points, and
 * whether the notice goes out as an all-area broadcast or as a room notice. Each field is private
 * with one getter and one setter. The nick and avatar strings start empty, ids and the point count
 * start at 0, and allBroad starts false. Only chatRoomId starts null. getType returns a constant
 * tag for this kind.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class AppreciateTipAttachmentBean implements IAttachmentBean {

    //消费者头像
    private String costAvatar = "";
    //打赏获得点数
    private int costGold = 0;
    //消费者昵称
    private String costNick = "";
    //聊天室ID
    private String chatRoomId;
    //收益者ID
    private long earnUid;
    //收益者昵称
    private String earnNick = "";
    //消费者usderId
    private long costUid;
    //是否是全区广播，－－true，聊天室通知：false
    private boolean allBroad = false;

    /**
     * May return null, because chatRoomId has no default, unlike the string fields beside it.
     */
    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getCostAvatar() {
        return costAvatar;
    }

    public void setCostAvatar(String costAvatar) {
        this.costAvatar = costAvatar;
    }

    public int getCostGold() {
        return costGold;
    }

    public void setCostGold(int costGold) {
        this.costGold = costGold;
    }

    public String getCostNick() {
        return costNick;
    }

    public void setCostNick(String costNick) {
        this.costNick = costNick;
    }

    public long getEarnUid() {
        return earnUid;
    }

    public void setEarnUid(long earnUid) {
        this.earnUid = earnUid;
    }

    public String getEarnNick() {
        return earnNick;
    }

    public void setEarnNick(String earnNick) {
        this.earnNick = earnNick;
    }

    public long getCostUid() {
        return costUid;
    }

    public void setCostUid(long costUid) {
        this.costUid = costUid;
    }

    public boolean isAllBroad() {
        return allBroad;
    }

    public void setAllBroad(boolean allBroad) {
        this.allBroad = allBroad;
    }

    @Override
    public String getType() {
        return "ChatRoomTipCommand";
    }
}
