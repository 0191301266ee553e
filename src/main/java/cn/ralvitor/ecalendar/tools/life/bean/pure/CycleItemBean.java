/*
 * Describes one life circle. json2Bean fills it from a server JSON object, and the cycle-selection
 * screen also stores it as Gson JSON and restores it from that JSON.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CycleItemBean {
    public String id;
    public String name;
    public ImageBean image;
    public String remind_title;
    public String remind_desc;
    public String desc;
    /**
     * Declared as Object, but json2Bean always stores a String here ("" when the key is absent).
     */
    public Object content_model;
    public int is_city_circle;
    public int is_new;
    public int is_hot;
    public int post_count;
    public int is_default;
    /**
     * json2Bean never touches is_attention, isChoose, isLocalHistory, create_time or update_time.
     */
    public int is_attention = 0;
    public boolean isChoose = true;
    public ArrayList<String> contents;

    public boolean isLocalHistory = false;

    public long create_time = 0L;
    public long update_time = 0L;

    public void json2Bean(JSONObject object) {
        if (object == null) {
            return;
        }
        // An exception stops parsing midway and is swallowed, so fields read before it keep their
        // new values and later ones keep their old values.
        try {
            id = object.optString("id");
            JSONObject jsonImg = object.optJSONObject("image");
            // image stays null when the key is missing, so readers must null-check it, as the
            // cycle grid does.
            if (jsonImg != null) {
                image = new ImageBean();
                image.url = jsonImg.optString("url");
            }
            name = object.optString("name");
            desc = object.optString("desc");
            post_count = object.optInt("post_count");
            is_hot = object.optInt("is_hot");
            is_new = object.optInt("is_new");
            is_city_circle = object.optInt("is_city_circle");
            is_default = object.optInt("is_default");
            content_model = object.optString("content_model");
            remind_title = object.optString("remind_title");
            remind_desc = object.optString("remind_desc");
            JSONArray array = object.optJSONArray("contents");
            // contents stays null when the key is absent instead of becoming an empty list.
            if (array != null) {
                contents = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    contents.add(array.getString(i));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * url starts as "", but json2Bean replaces it with optString, which also gives "" when the key
     * is missing.
     */
    public static class ImageBean {
        public String url = "";
    }
}
