/*
 * Builds a short-video section, made of a title, a layout number and a list of items, from a
 * JSONObject.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoRecomBean {

    public String title = "";
    public List<Life_ItemBean> small_video = new ArrayList<>();
    public int layout;

    /**
     * obj must be non-null; a missing layout gives 0, a missing title an empty string, and a
     * missing array an empty list.
     */
    public static ShortVideoRecomBean jsonToBean(JSONObject obj) {
        ShortVideoRecomBean bean = new ShortVideoRecomBean();
        bean.layout = obj.optInt("layout");
        bean.title = obj.optString("title");
        JSONArray jsonArray = obj.optJSONArray("small_video");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped, so an array holding an object, a
                // string and an object yields two items.
                if (jsonObject == null) continue;
                Life_ItemBean b = new Life_ItemBean();
                b.parseJson(jsonObject, null);
                bean.small_video.add(b);
            }
        }
        return bean;
    }

}
