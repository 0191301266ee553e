/*
 * Persists the search-box hint keyword list as one JSON string under "searchBoxWordV2" in the
 * private "Operations" preferences file, through a single shared instance. saveHintKeywords
 * serializes the list with the shared Gson from JsonUtils. loadHintKeywords parses that same key
 * and returns an empty list when the key is absent, empty or unparsable, so callers never receive
 * null.
 */
package cn.ralvitor.ecalendar.search;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.bean.gson.search.SearchHintKeyword;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框关键词缓存
 */

public class SearchHintStore {

    /**
     * Created lazily and without synchronization by getInstance; once it exists, the Context
     * passed to later calls is ignored.
     */
    private static SearchHintStore instance = null;

    private Context context;
    private String prefsName = "Operations";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SearchHintStore(Context context) {
        // Keeping the application context rather than the caller's stops a short-lived Activity
        // from being held by the static instance.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static SearchHintStore getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHintStore(context);
        }
        return instance;
    }

    public void saveHintKeywords(List<SearchHintKeyword> list) {
        Gson gson = JsonUtils.getGson();
        Type hintType = new TypeToken<List<SearchHintKeyword>>(){}.getType();
        String hintJson = gson.toJson(list, hintType);
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // not checked.
        editor.putString("searchBoxWordV2", hintJson).commit();
    }

    public List<SearchHintKeyword> loadHintKeywords() {
        String str = prefs.getString("searchBoxWordV2", "");
        List<SearchHintKeyword> hints = null;
        if (!"".equals(str)) {
            try {
                Type hintListType = new TypeToken<ArrayList<SearchHintKeyword>>(){}.getType();
                // The ArrayList type token makes Gson build an ArrayList, which SearchNet later
                // casts the result to.
                hints = JsonUtils.getGson().fromJson(str, hintListType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hints != null ? hints : new ArrayList<SearchHintKeyword>();
    }
}
