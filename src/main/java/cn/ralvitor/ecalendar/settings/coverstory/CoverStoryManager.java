/*
 * Loads pages of cover stories from a remote endpoint and keeps the last first page in the history
 * cache. It also opens a share window for a single story. loadCoverStories can report the cached
 * copy first and then makes a signed request, reporting the fresh result or onDone through the
 * callback. Parsing goes through CoverStoryList.
 */
package cn.ralvitor.ecalendar.settings.coverstory;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.remind.Callback;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.lannenia.story.R;

import java.util.Hashtable;

public class CoverStoryManager {

    public static final String cacheKey = "cover_story_cache";

    private Context context;
    private SettingsCache syncAccount;

    public CoverStoryManager(Context context) {
        this.context = context;
        syncAccount = SettingsCache.getInstance(context);
    }

    /**
     * doRequest returns the response string directly, so this call waits for the network and must
     * not run on the main thread.
     */
    public void loadCoverStories(Callback callback, int page, boolean isCache) {
        // With isCache false, the cached first page is delivered first, so the callback may get
        // onResult twice: cached, then fresh.
        if (!isCache) {
            Cursor c = HistoryCacheManager.getInstance(context).queryHistory(cacheKey);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Column 2 of the history row holds the cached response JSON.
                    String oldCache = c.getString(2);
                    if (callback != null && !TextUtils.isEmpty(oldCache)) {
                        CoverStoryList result = CoverStoryList.parse(oldCache);
                        if (result != null) {
                            callback.onResult(result);
                        }
                    }
                }
                c.close();
            }
        }
        String requestUrl = "https://pc.example/peacock/api/zhwnl/v3/coverStory";
        if (syncAccount == null) {
            syncAccount = SettingsCache.getInstance(context);
        }
        Hashtable<String, String> paramsHashtable = new Hashtable<>();
        paramsHashtable.put("acctk", syncAccount.getAccessToken());
        paramsHashtable.put("up", "ANDROID");
        paramsHashtable.put("page", "" + page);
        CommonParams.addCommonParams(context, paramsHashtable);
        // The signature is computed over every parameter already in the table, so it must be added
        // after all the others.
        paramsHashtable.put("app_sign", CommonUtils.getAppSign(paramsHashtable));
        String newCache = CommonParams.getInstance().doRequest(requestUrl, paramsHashtable);
        if (callback != null) {
            CoverStoryList result = CoverStoryList.parse(newCache);
            // Only a parsed response with status 1000 reaches onResult. A null result or any other
            // status calls onDone instead, and the cache is left as it was.
            if (result != null && result.status == 1000) {
                callback.onResult(result);
                // Only page 1 is cached; it overwrites the previous copy and is what the next
                // non-cache load shows first.
                if (page == 1) {
                    HistoryCacheManager.getInstance(context).saveHistory(cacheKey, newCache, System.currentTimeMillis());
                }
            } else {
                callback.onDone();
            }
        }
    }

    /**
     * A null item is ignored; otherwise the share window gets the story title and cover image
     * under the cover story label.
     */
    public void shareCoverStory(Activity activity, CoverStoryItem item) {
        if (item != null) {
            SharePopWindow window = new SharePopWindow(activity);
            window.setAllPlatformsEnabled();
            window.setShareContent(activity.getResources().getString(R.string.setting_cover_story), item.title, item.cover, "");
            window.show();
        }
    }
}
