/*
 * Holds one life-index entry and converts it to and from a JSON string. icon and statsKey are not
 * written as keys of their own. They live inside ext, which is itself JSON text, and fromJson
 * pulls them out of it.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeIndexBean {
    public String detail = "";
    public String ext = "";
    public String icon = "";
    public String link = "";
    public String name = "";
    public String statsKey = "";
    public String value = "";
    public String valueV2 = "";

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("value", this.value);
            jsonObject.put("detail", this.detail);
            jsonObject.put("link", this.link);
            jsonObject.put("valueV2", this.valueV2);
            jsonObject.put("ext", this.ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null or empty text changes nothing. Missing top-level keys become empty strings through
     * optString.
     */
    public void fromJson(String json) {
        if (json != null) {
            if (!json.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    this.name = jsonObject.optString("name");
                    this.value = jsonObject.optString("value");
                    this.detail = jsonObject.optString("detail");
                    this.link = jsonObject.optString("link");
                    this.valueV2 = jsonObject.optString("valueV2");
                    this.ext = jsonObject.optString("ext");
                    // icon and statsKey are updated only when ext is non-empty. If ext is not
                    // valid JSON, the exception is caught after the six top-level fields were set,
                    // and both keep their earlier values.
                    if (!TextUtils.isEmpty(this.ext)) {
                        JSONObject extObject = new JSONObject(this.ext);
                        this.icon = extObject.optString("icon");
                        this.statsKey = extObject.optString("statsKey");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
