/*
 * Keeps recent place searches and writes at most the newest thirty as a JSON array, stored under
 * the key searchPlaceHistory.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchHistoryBean extends BaseKeyBean {
    public List<PoiInfo> history = new ArrayList<>();
    public int flag = 0;
    /** How many pages the search found. */
    public int pageCount = 0;

    public static final int MAX_HISTORY = 30;

    /**
     * Above MAX_HISTORY, the list field is replaced by a view of its last 30 items, so the trim
     * persists: 35 entries keep indices 5 to 34.
     */
    public String toJsonString() {
        JSONArray obj = new JSONArray();
        final int size = history.size();

        if (size > MAX_HISTORY) {
            history = history.subList(size - MAX_HISTORY, size);
        }

        for (PoiInfo item : history) {
            obj.put(item.toJson());
        }

        return obj.toString();
    }

    @Override
    public String getKey() {
        return "searchPlaceHistory";
    }
}
