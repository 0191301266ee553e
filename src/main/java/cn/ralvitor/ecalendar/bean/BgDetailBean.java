/*
 * Describes one background theme entry: id, title, cover, download url, four colors and a version
 * code. It is parsed from and written to JSON with snake_case keys. parseJson stores the colors
 * without "#", and toJsonString writes them that way. isLocal, isChecked, name and downloadStatus
 * are never read from or written to JSON.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BgDetailBean {

    public long id;
    public boolean isLocal = false;
    public boolean isChecked = false;
    public String name = "";
    public String fontColor = "";
    public String themeColor = "";
    public String subColor = "";
    public String dotColor = "";
    public String title = "";
    public String cover = "";
    public String url = "";
    public int vcode = 0;
    public StatusCode downloadStatus = StatusCode.NOT_DOWNLOAD;

    public enum StatusCode {
        NOT_DOWNLOAD, DOWNLOADING, DOWNLOADED, UPDATE
    }

    public BgDetailBean parseJson(JSONObject json) {
        // A null object leaves every field unchanged and still returns this.
        if (json != null) {
            id = json.optLong("id");
            title = json.optString("title", "");
            cover = json.optString("cover", "");
            // When "url" is absent, url keeps its current value, whereas title and cover fall back
            // to "".
            url = json.optString("url", url);
            // "#" has no special meaning in the regex, so "#FF8800" becomes "FF8800". A missing
            // key gives "".
            themeColor = json.optString("theme_color").replaceAll("#", "");
            fontColor = json.optString("font_color").replaceAll("#", "");
            subColor = json.optString("sub_color").replaceAll("#", "");
            dotColor = json.optString("dot_color").replaceAll("#", "");
            vcode = json.optInt("vcode");
        }
        return this;
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("title", title);
            obj.put("cover", cover);
            obj.put("url", url);
            obj.put("theme_color", themeColor);
            obj.put("font_color", fontColor);
            obj.put("sub_color", subColor);
            obj.put("dot_color", dotColor);
            obj.put("vcode", vcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

}
