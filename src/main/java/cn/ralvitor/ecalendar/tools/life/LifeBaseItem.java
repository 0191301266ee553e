/*
 * Shared behaviour for feed cards: the constructor wires an item-open listener, reads the app
 * version code and prunes the closed-item cache, and subclasses then call these helpers for
 * dislikes, relative time labels, tag statistics and ad logos. A dislike takes one of two paths.
 * postDislike posts an ArticleRequestEvent directly. The DeleteReasonPopup path ends in onSubmit,
 * which builds a reason code for an optional SubmitCallback and then calls reportDislike; that
 * posts the same event and sends the details on a background thread. Events read the position and
 * channelKey fields, so subclasses set position while binding, before clicks arrive. Closed items
 * are stored in HistoryCacheManager under a fixed type and count as cached for ten days.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.ExitEvent;
import cn.ralvitor.ecalendar.eventbus.event.SearchKeywordEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.settings.UserTagSettingActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LifeBaseItem implements DeleteReasonPopup.OnDeleteSubmitListener {

    /**
     * Source key copied into every ArticleRequestEvent and used as the keyword of the refresh
     * SearchKeywordEvent; it holds the main-data source until setChannelKey is called.
     */
    protected String channelKey = ArticleRequestEvent.fromMainData;

    protected boolean isRecyclerView = false;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected int paddingPx;
    protected LinearLayout preferencesLayout, lastReadLayout;
    protected TextView lastTimeView;
    protected ETADLayout.OnItemOpenListener adClickListener;
    /**
     * Card index set by subclasses while binding; listeners read it when they fire, not when they
     * are created.
     */
    protected int position;
    protected String tag = "";
    /**
     * Gates reportTagClick; false by default, so no tag statistics are kept until
     * setHasTagStat(true).
     */
    private boolean hasTagStat = false;
    protected String versionName;
    protected SettingsCache userInfo;
    /**
     * Created on the first showDislikePopup call and reused for later ones.
     */
    private DeleteReasonPopup dislikeDialog;
    /**
     * Set only by the callback overload of showDislikePopup; onSubmit passes it the reason code
     * when it is non-null.
     */
    private LifeAdCardView.SubmitCallback dislikeListener;

    public LifeBaseItem(Activity a) {
        activity = a;
        // Read once, so every intent opened from this card carries the same origin class name as
        // the hosting activity's launch intent.
        final String fromClassName = activity.getIntent().getStringExtra(LoadingActivity.FROM_CLASS_NAME);
        adClickListener = new ETADLayout.OnItemOpenListener() {

            @Override
            public void onIntentPrepared(Intent intent) {
                intent.putExtra(LoadingActivity.FROM_CLASS_NAME, fromClassName);
            }

            @Override
            public void onGiftState(int state) {
                // Only state 0 triggers a request; it uses the position and channelKey current at
                // callback time and asks for no refresh.
                if (state == 0) {
                    ArticleRequestEvent articleRequestEvent = new ArticleRequestEvent();
                    articleRequestEvent.position = position;
                    articleRequestEvent.source = channelKey;
                    articleRequestEvent.needRefresh = false;
                    EventBus.getDefault().post(articleRequestEvent);
                }
            }
        };
        inflater = LayoutInflater.from(activity);
        userInfo = SettingsCache.getInstance(activity);
        paddingPx = CommonUtils.dpToPx(activity, 4);
        try {
            // The integer versionCode is stored as a string because reportDislike sends it as a
            // request parameter; if the lookup throws, versionName stays null and
            // cleanExpiredCache is skipped.
            versionName = "" + a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
            cleanExpiredCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    protected void onPostClick() {
    }

    /**
     * Posts the removal event without the onPostClick hook or the server report that reportDislike
     * adds.
     */
    protected void postDislike(final long itemId) {
        AnalyticsUtils.reportFeedInfinite(activity, "tag", "damnClick");    //点击“不感兴趣”
        ArticleRequestEvent articleRequestEvent = new ArticleRequestEvent();
        articleRequestEvent.position = position;
        articleRequestEvent.articleId = itemId;
        articleRequestEvent.source = channelKey;
        EventBus.getDefault().post(articleRequestEvent);
    }

    /**
     * The subclass hook runs first, and its failure is caught so removal still happens. The
     * card-removal event is then posted on the calling thread. Only after that does the network
     * report start on a new thread, so the caller does not wait on it.
     */
    private void reportDislike(final long itemId, final int hadLook, final int badContent, final String source, final JSONArray tags) {
        AnalyticsUtils.reportFeedInfinite(activity, "tag", "damnClick");   //点击“不感兴趣”
        try {
            onPostClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArticleRequestEvent articleRequestEvent = new ArticleRequestEvent();
        articleRequestEvent.position = position;
        articleRequestEvent.articleId = itemId;
        articleRequestEvent.source = channelKey;
        EventBus.getDefault().post(articleRequestEvent);

        new Thread() {
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", System.currentTimeMillis() + "");
                    params.put("uid", userInfo.getUid());
                    params.put("acctk", userInfo.getAccessToken());
                    params.put("auth_token", CommonUtils.buildTokenPayload());
                    params.put("device", userInfo.getDevice());
                    params.put("local_svc_version", versionName);
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    // The signature covers every parameter gathered so far, common ones included;
                    // app_sign is added afterwards, so it is not part of its own input.
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);

                    // Dislike details travel as the JSON body, separate from the signed
                    // parameters.
                    JSONObject data = new JSONObject();
                    data.put("item_id", itemId);
                    data.put("had_look", hadLook);
                    data.put("bad_content", badContent);
                    data.put("source", source);
                    data.put("tags", tags);

                    CommonParams.getInstance().postJson("https://feed.example/peacock/api/zhwnl/v1/dislike?",
                            params, data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Returns true only when a saved row exists for this id and is at most ten days old; a missing
     * row, a null cursor or a query error returns false.
     */
    public boolean hasCachedItem(String itemId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = HistoryCacheManager.getInstance(activity).queryCloseAd(itemId, "ZiXunItem");
            if (cursor != null && cursor.moveToNext()) {
                // Column index 3 is compared with the current time in milliseconds. Ten days is
                // 864,000,000 ms, which still fits in int arithmetic. An item saved at time T
                // therefore stays cached until T + 864,000,000.
                long cacheTime = cursor.getLong(3);
                result = System.currentTimeMillis() <= cacheTime + 10 * 24 * 60 * 60 * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Throttled to one pass per day. It prunes only when more than 86,400,000 ms have passed since
     * the stored last-run time. It then deletes rows older than ten days and records the new run
     * time.
     */
    public void cleanExpiredCache() {
        AppPreferences ap = AppPreferences.getInstance(activity);
        if (System.currentTimeMillis() > ap.getDeleteMoreCacheFromCloseAd() + 24 * 60 * 60 * 1000) {
            HistoryCacheManager.getInstance(activity).deleteExpiredCloseAd(System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000, "ZiXunItem");
            ap.setDeleteMoreCacheFromCloseAd(System.currentTimeMillis());
        }
    }

    /**
     * The stored current time is the save time that hasCachedItem and cleanExpiredCache later
     * compare against.
     */
    public void cacheItem(String itemId) {
        HistoryCacheManager.getInstance(activity).saveCloseAd("" + itemId, "ZiXunItem", System.currentTimeMillis());
    }

    public void openSettings() {
        EventReporter.report("click", -2050L, 28, 0, "", "");
        Intent it = new Intent(activity, UserTagSettingActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
    }

    /**
     * Asks listeners to reload the current channel by posting channelKey as a search keyword.
     */
    public void sendRefresh() {
        SearchKeywordEvent searchKeywordEvent = new SearchKeywordEvent();
        searchKeywordEvent.keyword = channelKey;
        EventBus.getDefault().post(searchKeywordEvent);
    }

    /**
     * Example: 150 s ago gives 2 with the minutes-ago suffix, and 7,200 s gives 2 with the
     * hours-ago suffix. Anything under 60 s, in the future, or a day or more old falls through to
     * the just-now label.
     */
    public String formatTimeAgo(long time) {
        try {
            long toNow = System.currentTimeMillis() - time;
            long seconds = toNow / 1000;
            if (seconds >= 0 && seconds < 60) {
                return "刚刚";
            } else if (seconds / 60 > 0 && (seconds / 60) < 60) {
                return seconds / 60 + "分钟前";
            } else if (seconds / (60 * 60) > 0 && (seconds / (60 * 60)) < 24) {
                return seconds / (60 * 60) + "小时前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "刚刚";
    }

    /**
     * Empty here; LifeLeftPicItem overrides it to clear its images.
     */
    public void release() {

    }

    public void setIsRecyclerView(boolean isRecyclerView) {
        this.isRecyclerView = isRecyclerView;
    }


    /**
     * The listener is set again on every show, so each submission comes back to this item's
     * onSubmit.
     */
    protected void showDislikePopup(View anchor, long itemId, String source, ArrayList<Life_ItemBean.TagInfo> tags) {
        if (null == dislikeDialog) {
            dislikeDialog = new DeleteReasonPopup(activity);
        }

        dislikeDialog.setListener(this);
        dislikeDialog.show(anchor, itemId, source, tags);
    }

    /**
     * Works like the other overload but also keeps the callback that onSubmit feeds the reason
     * code to.
     */
    protected void showDislikePopup(View anchor, long itemId, String source, ArrayList<Life_ItemBean.TagInfo> tags, LifeAdCardView.SubmitCallback callback) {
        dislikeListener = callback;

        if (null == dislikeDialog) {
            dislikeDialog = new DeleteReasonPopup(activity);
        }

        dislikeDialog.setListener(this);
        dislikeDialog.show(anchor, itemId, source, tags);
    }

    @Override
    public void onSubmit(long itemId, int hadLook, int badContent, String source, JSONArray tags) {
        // Builds the reason code: hadLook 1 adds 1 and badContent 1 adds 2, joined by commas. Both
        // set gives "1,2", only badContent gives "2", and neither gives "0"; the trailing comma is
        // trimmed. The server report is sent whether or not a callback is set.
        if (null != dislikeListener) {
            String r = "";
            if (hadLook == 1) {
                r = r + "1,";
            }
            if (badContent == 1) {
                r = r + "2,";
            }
            if (TextUtils.isEmpty(r)) {
                r = "0";
            }
            if (r.endsWith(",")) {
                r = r.substring(0, r.length() - 1);
            }
            dislikeListener.onSubmit(r);
        }

        reportDislike(itemId, hadLook, badContent, source, tags);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHasTagStat(boolean hasTagStat) {
        this.hasTagStat = hasTagStat;
    }

    /**
     * Posts an ExitEvent first. When a tag is set, it clears exposure view times and records how
     * far the card position moved since the previous click on that tag.
     */
    protected void reportTagClick() {

        if (hasTagStat) {
            EventBus.getDefault().post(new ExitEvent());
            if (!TextUtils.isEmpty(tag)) {
                ExposureUtil.clearViewTimes();
                // The first click on a tag stores 0; later clicks store the absolute difference,
                // e.g. previous position 3 and current 7 give 4. The current position is then
                // saved as the baseline for the next click.
                if (!LifeMoreTagsContentFragment.tabPageViewCounts.containsKey(tag)) {
                    LifeMoreTagsContentFragment.tabClickCounts.put(tag, 0);
                } else {
                    int count = LifeMoreTagsContentFragment.tabPageViewCounts.get(tag);
                    count = Math.abs(position - count);
                    LifeMoreTagsContentFragment.tabClickCounts.put(tag, count);
                }

                LifeMoreTagsContentFragment.tabPageViewCounts.put(tag, position);
            }
        }
    }

    /**
     * Ads from the gdt and baidu SDKs show a bundled logo. Other ads show their icon URL if one is
     * set, else the view is hidden. Any exception, such as a null extra, also hides the logo.
     */
    protected void loadAdLogo(ETNetworkImageView logoView, Life_ItemBean item) {
        if (null == logoView || null == item) {
            return;
        }
        try {
            if (TextUtils.equals(item.extra.getThirdSdk(), "gdt")) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.gdt_logo);
            } else if (TextUtils.equals(item.extra.getThirdSdk(), "baidu")) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.baidu_logo);
            } else {
                if (TextUtils.isEmpty(item.extra.getIconUrl())) {
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                    logoView.loadImage(item.extra.getIconUrl(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook called for each image view as it is found; empty by default.
     */
    protected void onAdImageBound(ETNetworkImageView imageView) {

    }

    /**
     * Maps view type 6 to 4 and 3 to 2 for AdLoader.loadAd; every other type maps to 0.
     */
    public int mapLayoutType(int viewType) {
        if (viewType == 6) {
            return 4;
        } else if(viewType == 3){
            return 2;
        }
        return 0;
    }
}
