package cn.ralvitor.ecalendar.market;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.tools.life.bean.TabBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab that the news and the video feeds open first (their label, a tab id; DEFAULT for none).
 * A label's tab is moved to the front of the feed's tabs once; after the feed has kept that
 * order (markSynced), it is left where the user puts it.
 */
public class LabelTabManager {
    private final SharedPreferences prefs;

    public LabelTabManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("label_tabs", Context.MODE_PRIVATE);
    }

    public int getDefaultLabel() {
        return prefs.getInt("news_label", NewsLabel.DEFAULT.value);
    }

    public int getVideoLabelValue() {
        return prefs.getInt("video_label", VideoLabel.DEFAULT.value);
    }

    /** Moves the label's tab to the front when it is not yet synced; true when the order changed. */
    public boolean promoteLabel(List<TabBean> tabs, boolean video) {
        int label = video ? getVideoLabelValue() : getDefaultLabel();
        if (tabs == null || label == (video ? VideoLabel.DEFAULT.value : NewsLabel.DEFAULT.value)
                || prefs.getBoolean(video ? "video_synced" : "news_synced", false)) {
            return false;
        }
        for (int i = 1; i < tabs.size(); i++) {
            if (tabs.get(i).id == label) {
                tabs.add(0, tabs.remove(i));
                return true;
            }
        }
        return false;
    }

    public boolean needsUpdate(List<TabBean> tabs, boolean video) {
        return promoteLabel(tabs, video);
    }

    /** The feed has kept the promoted order. */
    public void markSynced(List<TabBean> tabs, boolean video) {
        prefs.edit().putBoolean(video ? "video_synced" : "news_synced", true).apply();
    }

    public void uploadTabs(List<TabBean> tabs, boolean video) {
        markSynced(tabs, video);
    }

    /** The tabs as TabBean.parseFromJson reads them. */
    public static JSONArray toJsonArray(List<TabBean> tabs) throws JSONException {
        JSONArray array = new JSONArray();
        for (TabBean tab : tabs) {
            JSONObject json = new JSONObject();
            json.put("id", tab.id);
            json.put("name", tab.name);
            json.put("url", tab.url);
            json.put("sort", tab.sort);
            json.put("drag_state", tab.dragState);
            array.put(json);
        }
        return array;
    }
}
