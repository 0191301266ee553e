/*
 * Tab description filled from a JSON object; any missing key leaves 0 or an empty string, and a
 * null object throws.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

public class TabBean {
    public int id;
    public String name = "";
    public String url = "";
    public int sort;
    public int dragState;

    public void parseFromJson(JSONObject obj) {
        id = obj.optInt("id", 0);
        name = obj.optString("name", "");
        url = obj.optString("url", "");
        sort = obj.optInt("sort");
        dragState = obj.optInt("drag_state");
    }
}
