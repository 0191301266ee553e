/*
 * Fills one praise entry, holding user key, nick, avatar and timestamp, from a JSON object.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PraiseBean implements Serializable {

    public String userKey = "";
    public String nick = "";
    public String avatar = "";
    public long timestamp = 0;

    /**
     * Null input keeps the defaults; a missing key gives an empty string or 0, the same values as
     * the defaults.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.userKey = jsonObject.optString("userKey");
        this.nick = jsonObject.optString("nick");
        this.avatar = jsonObject.optString("avatar");
        this.timestamp = jsonObject.optLong("timestamp");
    }
}
