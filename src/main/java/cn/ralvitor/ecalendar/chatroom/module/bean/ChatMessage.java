package cn.ralvitor.ecalendar.chatroom.module.bean;

/**
 * The local record of greetings sent to one friend: how many were sent and whether the friend
 * replied.
 */
public class ChatMessage {
    public String userId;
    /** The friend greeted (the say-hello id). */
    public String friendId;
    public int sendNum;
    public int hasReply;

    public ChatMessage(String userId, String friendId, int sendNum, int hasReply) {
        this.userId = userId;
        this.friendId = friendId;
        this.sendNum = sendNum;
        this.hasReply = hasReply;
    }
}
