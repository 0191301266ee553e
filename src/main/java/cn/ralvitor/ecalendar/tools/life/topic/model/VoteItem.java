/*
 * Holds one vote option of a topic, read field by field from a JSON object; a null object gives
 * null, and missing keys give empty strings or 0.
 */
package cn.ralvitor.ecalendar.tools.life.topic.model;

import org.json.JSONObject;

public class VoteItem {
    public String id;
    public String content;
    public String cover;
    public String per;
    public int status;
    public long focusNum;

    public static VoteItem parse(JSONObject object){
        if(object == null) return null;
        VoteItem item = new VoteItem();
        item.content = object.optString("content");
        item.id = object.optString("id");
        item.cover = object.optString("cover");
        item.per = object.optString("per");
        item.status = object.optInt("status");
        item.focusNum = object.optLong("foucusNum");
        return item;
    }
}
