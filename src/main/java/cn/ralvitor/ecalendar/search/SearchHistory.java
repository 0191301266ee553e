/*
 * Keeps the most recent search keywords, newest first and capped at four, in a static list shared
 * by every instance, and mirrors that list as a JSON string array under "SearchHis" in
 * "SearchPreferences". Each construction reloads the static list from preferences, and each add or
 * remove saves it again right away. The same file also holds timestamps and counters for the
 * result and detail tips. clearTips wipes the whole file, history key included, but leaves the
 * in-memory list as it is.
 */
package cn.ralvitor.ecalendar.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索记录Model
 */

public class SearchHistory {

    private static final int MAX_HISTORY_SIZE = 4;
    /**
     * Static, so all instances share one list; getHistory returns this live list itself, not a
     * copy.
     */
    private static final List<String> history = new LinkedList<>();

    private Context context;
    private String prefsName = "SearchPreferences";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private String historyKey = "SearchHis";

    public SearchHistory(Context context) {
        this.context = context;
        // From Honeycomb on, MODE_MULTI_PROCESS makes the file be re-read when another process has
        // changed it.
        prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        editor = prefs.edit();
        loadHistory();
    }

    /**
     * Returns a new instance on every call, which reloads the shared list; a null context falls
     * back to ApplicationManager.appContext.
     */
    public static SearchHistory getInstance(Context context) {
        if (context == null) {
            return new SearchHistory(ApplicationManager.appContext);
        }
        return new SearchHistory(context.getApplicationContext());
    }

    private void saveHistory() {
        Gson gson = JsonUtils.getGson();
        String json = gson.toJson(history);
        editor.putString(historyKey, json).apply();
    }

    private void loadHistory() {
        String hisJson = prefs.getString(historyKey, "");
        List<String> list = new ArrayList<>();
        // A missing key gives an empty string and skips parsing; stored JSON "null" can make Gson
        // return null, which is why addAll below is guarded.
        if (!TextUtils.isEmpty(hisJson)) {
            try {
                Gson gson = JsonUtils.getGson();
                Type listType = new TypeToken<ArrayList<String>>(){}.getType();
                list = gson.fromJson(hisJson, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        history.clear();
        if (list != null) {
            history.addAll(list);
        }
    }

    public void addHistory(String keyword) {
        // Removing first moves a repeated keyword to the front instead of listing it twice.
        // Example: [a,b,c,d] plus c gives [c,a,b,d]; then adding e makes five entries, so the last
        // one, d, is dropped, leaving [e,c,a,b].
        history.remove(keyword);

        history.add(0, keyword);
        if (history.size() > MAX_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        saveHistory();
    }

    public void removeHistory(String keyword) {
        history.remove(keyword);
        saveHistory();
    }

    public void clearHistory() {
        // Removes only the history key, leaving the tip values in the same file untouched.
        editor.remove(historyKey).apply();
        history.clear();
    }

    public List<String> getHistory() {
        return history;
    }

    public String getResultTipShowedTime() {
        return prefs.getString("resultTipShowedTime", "");
    }

    public void setResultTipShowedTime(String str) {
        // Uses commit(), which writes synchronously, while the detail-tip setters below use
        // apply().
        editor.putString("resultTipShowedTime", str).commit();
    }

    public int getResultTipShowedCount() {
        return prefs.getInt("ResultTipShowedCount", 0);
    }

    public void setResultTipShowedCount(int i) {
        editor.putInt("ResultTipShowedCount", i).commit();
    }

    public String getDetailTipShowedTime() {
        return prefs.getString("detailTipShowedTime", "");
    }

    public void setDetailTipShowedTime(String str) {
        editor.putString("detailTipShowedTime", str).apply();
    }

    public int getDetailTipShowedCount() {
        return prefs.getInt("DetailTipShowedCount", 0);
    }

    public void setDetailTipShowedCount(int i) {
        editor.putInt("DetailTipShowedCount", i).apply();
    }

    public void clearTips() {
        editor.clear().apply();
    }
}
