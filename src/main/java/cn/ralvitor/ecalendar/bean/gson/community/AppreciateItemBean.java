package cn.ralvitor.ecalendar.bean.gson.community;

/**
 * One appreciation of a post: who gave it, how many coins and when.
 */
public class AppreciateItemBean {

    private String uid;
    private String nick;
    private String avatar;
    private int gold;
    private long create_time;

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGold() {
        return gold;
    }

    public long getCreate_time() {
        return create_time;
    }
}
