package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * The user whose ad or prize a chat-room message tells of: uid, name and avatar.
 */
public class AdsFromBean {
    private String uid;
    private String nickName;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
