/*
 * Event that carries a user key and its new follow status, posted after a follow or unfollow.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

public class FocusChangeEvent {

    public FocusChangeEvent(String userkey, int status) {
        this.userKey = userkey;
        this.status = status;
    }

    public String userKey = "";
    public int status = 1;
}
