/*
 * Parses a topic list reply whose "data" object carries two arrays, "ver" and "hor", plus a page
 * count. parseItems turns each array into Topics and stamps each topic with the layout matching
 * its array, so callers can tell the two kinds apart by layoutType. Empty input or text that is
 * not JSON returns null. A reply without "data" returns a result whose data is null.
 */
package cn.ralvitor.ecalendar.tools.life.topic.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询列表response
 */
public class TopicListResult {
    public String desc;
    public int status;
    public int version;
    public TopicPages data;

    public static class TopicPages {
        public int totalPage;//总页数
        public ArrayList<Topic> verItems;
        public ArrayList<Topic> horItems;
    }

    public static TopicListResult parse(String json) {
        if (TextUtils.isEmpty(json)) return null;
        TopicListResult listResult = null;
        try {
            JSONObject object = new JSONObject(json);
            listResult = new TopicListResult();
            listResult.desc = object.optString("desc");
            listResult.status = object.optInt("status");
            listResult.version = object.optInt("version");
            JSONObject dataObj = object.optJSONObject("data");
            if (dataObj != null) {
                JSONArray verArray = dataObj.optJSONArray("ver");
                JSONArray horArray = dataObj.optJSONArray("hor");
                TopicPages pages = new TopicPages();
                pages.totalPage = dataObj.optInt("totalPage");
                pages.verItems = parseItems(verArray, Topic.LAYOUT_VER);
                pages.horItems = parseItems(horArray, Topic.LAYOUT_HOR);
                listResult.data = pages;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResult;
    }


    /**
     * Returns null rather than an empty list for a missing or empty array, so verItems and
     * horItems can each be null.
     */
    public static ArrayList<Topic> parseItems(JSONArray array,int layoutType) {
        if (array == null || array.length() <= 0) {
            return null;
        }
        ArrayList<Topic> items = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.optJSONObject(i);
            Topic item = Topic.fromJson(object);
            // The layout comes from the caller and replaces the LAYOUT_HOR default that fromJson
            // leaves in place.
            item.layoutType = layoutType;
            items.add(item);
        }
        return items;
    }


}
