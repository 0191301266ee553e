/*
 * Holds one cover story entry and builds it from a JSON object whose snake_case keys fill the
 * fields.
 */
package cn.ralvitor.ecalendar.settings.coverstory;

import org.json.JSONObject;

public class CoverStoryItem {
    public long id;
    public String cover = "";
    public String title = "";
    public String timeText = "";
    public long displayTime;
    public String actionType = "";
    public String actionUrl = "";
    public String contentModel = "";

    /**
     * Returns null for a null object, and CoverStoryList skips such entries; missing keys become
     * an empty string or 0 through the opt getters.
     */
    public static CoverStoryItem fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        CoverStoryItem item = new CoverStoryItem();
        item.id = obj.optLong("id");
        item.cover = obj.optString("cover");
        item.title = obj.optString("title");
        item.timeText = obj.optString("time_txt");
        item.displayTime = obj.optLong("display_time");
        item.actionType = obj.optString("action_type");
        item.actionUrl = obj.optString("action_url");
        item.contentModel = obj.optString("content_model");
        return item;
    }
}
