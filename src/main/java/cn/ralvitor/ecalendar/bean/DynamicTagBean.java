/*
 * Holds one tag of a post, filled from a tag_theme element.
 */
package cn.ralvitor.ecalendar.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DynamicTagBean implements Serializable {
    public String tagName;
    public int circleId;

    /**
     * A null object leaves both fields as they were; absent keys give an empty name and id 0.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        tagName = jsonObject.optString("tag_name");
        circleId = jsonObject.optInt("circle_id");
    }
}
