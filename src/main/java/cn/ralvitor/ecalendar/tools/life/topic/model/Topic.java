/*
 * Holds one life-circle topic and builds it from a JSON object; TopicListResult and
 * TopicDetailResponse both create topics through fromJson. Text fields other than circleId and
 * circleName start empty, so a topic built by hand has no null text there. layoutType is not read
 * from JSON and is set afterwards by the list parser.
 */
package cn.ralvitor.ecalendar.tools.life.topic.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 生活圈话题的model
 */
public class Topic {
    public static int LAYOUT_VER = 0x01;
    /**
     * Never assigned, so it keeps the int default 0, which is also the default layoutType of every
     * new Topic; LAYOUT_VER is 1.
     */
    public static int LAYOUT_HOR;

    public int topicId;
    public String cover = "";
    public String abst = "";
    public int focusNum = 0;
    public String name = "";
    public String shareUrl = "";
    public String contentModel = "";
    public int voteType = 0;
    public boolean isForbidden = false;
    public int layoutType = LAYOUT_HOR;
    //是否属于城市圈
    public int isCityCircle;

    public String circleId;
    public String circleName;

    public static Topic fromJson(JSONObject object) {
        if (object == null) return null;
        Topic topicItem = new Topic();
        topicItem.topicId = (object.optInt("id"));
        topicItem.isForbidden = (object.optBoolean("isForbiden"));
        topicItem.cover = (object.optString("cover"));
        topicItem.abst = (object.optString("abst"));
        // When "abst" is missing or empty, the "desc" value is used instead; optString returns an
        // empty string for a missing key, so isEmpty covers both cases.
        if (TextUtils.isEmpty(topicItem.abst)) {
            topicItem.abst = (object.optString("desc"));
        }
        topicItem.focusNum = (object.optInt("foucusNum"));
        topicItem.name = (object.optString("name"));
        topicItem.shareUrl = (object.optString("shareUrl"));
        topicItem.voteType = (object.optInt("voteType"));
        topicItem.contentModel = (object.optString("content_model"));
        // circleId and circleName stay null when there is no "circle" object; with one, missing
        // keys inside it give "" and isCityCircle 0.
        JSONObject circle = object.optJSONObject("circle");
        if (circle != null) {
            topicItem.circleId = (circle.optString("id", ""));
            topicItem.circleName = (circle.optString("name", ""));
            topicItem.isCityCircle = (circle.optInt("is_city_circle", 0));
        }
        return topicItem;
    }

}
