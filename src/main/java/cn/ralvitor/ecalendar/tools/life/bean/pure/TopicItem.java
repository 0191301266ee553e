/*
 * Holds one topic that json2Bean parses from JSON, including a nested ContentModelBean.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import org.json.JSONObject;

public class TopicItem {
    public String cover = "";
    public int foucusNum;
    public int id;
    /**
     * This default survives only a null object, because optString turns an absent key into "".
     */
    public String name = "我单身，我快乐";
    public String abst;
    public ContentModelBean content_model = new ContentModelBean();

    public void json2Bean(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            id = object.optInt("id");
            cover = object.optString("cover");
            foucusNum = object.optInt("foucusNum");
            name = object.optString("name");
            abst = object.optString("abst");
            // A missing content_model passes null, so the nested bean keeps its defaults, for
            // example id "759".
            content_model.json2Bean(object.optJSONObject("content_model"));
        } catch (Exception e) {
        }
    }
}
