/*
 * Parses a cover story response string into its status, description, paging values and list of
 * items, using CoverStoryItem for each entry of the "data" array.
 */
package cn.ralvitor.ecalendar.settings.coverstory;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverStoryList {
    public int status;
    public String desc;
    public ArrayList<CoverStoryItem> items = new ArrayList<>();
    public int total;
    public int page;

    /**
     * Returns null for empty input or when the text is not a JSON object. Once the object parses,
     * a missing "data" array gives an empty item list.
     */
    public static CoverStoryList parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        CoverStoryList list = null;
        try {
            JSONObject jObj = new JSONObject(json);
            list = new CoverStoryList();
            list.desc = jObj.optString("desc");
            list.status = jObj.optInt("status");
            list.total = jObj.optInt("total");
            list.page = jObj.optInt("page");
            JSONArray dataArray = jObj.optJSONArray("data");
            if (dataArray != null) {
                // Entries that are not JSON objects produce null from fromJson and are skipped, so
                // items can be shorter than the array.
                for (int i = 0; i < dataArray.length(); i++) {
                    CoverStoryItem item = CoverStoryItem.fromJson(dataArray.optJSONObject(i));
                    if (item != null) {
                        list.items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
