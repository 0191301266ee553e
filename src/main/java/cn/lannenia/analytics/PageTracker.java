package cn.lannenia.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page that the analytics report by name, with its properties.
 */
public interface PageTracker {

    String getPageName();

    JSONObject getPageProperties() throws JSONException;
}
