/*
 * Holds four content-model strings, which json2Bean fills from a JSON object.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import org.json.JSONObject;

public class ContentModelBean {
    /**
     * These defaults survive only a null object, because optString gives "" for any absent key and
     * so parsing replaces all four.
     */
    public String id = "759";
    public String project = "lizhi";
    public String md = "7";
    public String table = "topic";

    public void json2Bean(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            id = object.optString("id");
            project = object.optString("project");
            md = object.optString("md");
            table = object.optString("table");
        } catch (Exception e) {
        }
    }
}
