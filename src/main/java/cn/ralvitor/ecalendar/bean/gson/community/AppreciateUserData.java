/*
 * Holds one tipping user's id, nickname and avatar, filled either by a parser or by jsonToBean.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import java.io.Serializable;

import org.json.JSONObject;

public class AppreciateUserData implements Serializable {

    public String uid;
    public String nick;
    public String avatar;

    /**
     * Uses optString, so an absent key leaves an empty string rather than null or an exception.
     */
    public void jsonToBean(JSONObject jObject) {
        uid = jObject.optString("uid");
        nick = jObject.optString("nick");
        avatar = jObject.optString("avatar");
    }
}
