/*
 * Wraps one feed or ad item in a RelativeLayout that holds its reporting parameters, sends
 * throttled view and click events through EventReporter, and opens the item by launching an
 * activity chosen from its fields. Callers set parameters first: setAdParams or
 * setAdParamsWithEvents turns reporting on and clears adItem, cardId and cardPos, so card data and
 * adItem must be set after it. Scrolling code then calls checkExposure with on-screen bounds; it
 * tests visibility, applies the ten-second per-key limits kept in ExposureUtil, and for an
 * attached adItem posts visibilityCheckTask, which calls reportShow. Clicks go through openItem,
 * which reports the click before launching anything. The layout can also clip itself and its
 * children to rounded corners.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.award.CoinTaskManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.bean.ToutiaoAdItem;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.lannenia.story.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ETADLayout extends RelativeLayout {
    /**
     * adItemId value that suppresses the item's own view event in checkExposure while still
     * allowing card view events.
     */
    public static final long DEFAULT_EVENT_ID = -10000;

    /**
     * itemPvAddType value that makes shouldReportView also record the time in
     * ExposureUtil.getViewTimes().
     */
    public static final int PV_ADD_TYPE_CACHED = 100;
    /**
     * adItemId, md, pos, args and cardId together form the throttle key in shouldReportView.
     */
    private long adItemId = -1;
    private int md = 1;
    private int isAnchor = 0;
    private String contentTag = "";
    private String pos = "";
    private String args = "";
    private String extra = "";

    private int sourceType = 0;
    private int itemPvAddType = 0;
    private String viewReportUrl = "";
    private String clickReportUrl = "";
    private boolean needTongji = false;
    /**
     * -1000 means no card; checkExposure sends card view events only for other values.
     */
    private int cardId = -1000;
    private String cardPos = "";
    private String cardExtra = "";
    private String cardEventName;
    private Context context;
    private RectF clipRect;
    private Path clipPath;
    /**
     * Held weakly so this view does not keep the callback alive; used in onDetachedFromWindow.
     */
    private WeakReference<LifeItemCallback> destroyListenerRef;
    private int roundRadius;
    /**
     * Attached ad, if any. setAdParams resets it to null, so it must be assigned afterwards. Its
     * exposed, flag and timestamp fields are read and updated here.
     */
    public AdData adItem;
    /**
     * Event names for view and click reports. setAdParams does not reset them, so names set by
     * setAdParamsWithEvents stay in use until they are changed again.
     */
    private String viewEvent = "view";
    private String clickEvent = "click";
    private boolean showShare = true;

    public ETADLayout(Context context) {
        super(context);
        attachContext(context);
    }

    public ETADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContext(context);
    }

    public ETADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachContext(context);
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Turns reporting on and clears adItem, cardId and cardPos, but leaves cardEventName,
     * cardExtra and the event names as they were.
     */
    public void setAdParams(long adItemId, int md, int isAnchor) {
        this.adItemId = adItemId;
        this.md = md;
        this.isAnchor = isAnchor;

        this.needTongji = true;

        adItem = null;

        this.cardId = -1000;
        this.cardPos = "";
    }

    ///当viewEvent clickEvent不一样的时候
    public void setAdParamsWithEvents(long adItemId, int md, int isAnchor, String viewEvent, String clickEvent) {
        this.adItemId = adItemId;
        this.md = md;
        this.isAnchor = isAnchor;
        this.viewEvent = viewEvent;
        this.clickEvent = clickEvent;
        this.needTongji = true;

        adItem = null;

        this.cardId = -1000;
        this.cardPos = "";
    }

    public void setCardParams(int cardId, String cardPos) {
        this.cardId = cardId;
        this.cardPos = cardPos;
    }

    public void setCardInfo(String cardEventName, int cardId, String cardPos, String cardExtra) {
        this.cardEventName = cardEventName;
        this.cardId = cardId;
        this.cardPos = cardPos;
        this.cardExtra = cardExtra;
    }

    /**
     * With reporting off, checkExposure and reportClick return at once.
     */
    public void setIsNeedTongji(boolean isNeedTongji) {
        this.needTongji = isNeedTongji;
    }

    public void setPosInfo(String contentTag, String pos, String args) {
        this.contentTag = contentTag;
        this.pos = pos;
        this.args = args;
    }

    public void setReportUrls(String viewReportUrl, String clickReportUrl) {
        this.viewReportUrl = viewReportUrl;
        this.clickReportUrl = clickReportUrl;
    }

    public String getPos() {
        return pos;
    }

    public void setItemPvAddType(int type) {
        itemPvAddType = type;
    }

    /**
     * With an adItem attached, a view event adds "request" from adItem.exposed and a click event
     * adds it from adItem.flag; each flag is cleared after use, so only the first such event after
     * it is set sends "1". show_ads_type is added for either event. The URL request follows the
     * event report, and an exception in either step is caught and printed.
     */
    private void reportEvent(String eventType, String url) {
        try {
            String stateArgs = args;
            if (adItem != null){
                if (viewEvent.equals(eventType)){
                    stateArgs = CommonUtils.putJsonField(stateArgs, "request", adItem.exposed ? "1" : "0");
                    adItem.exposed = false;
                }

                else if (clickEvent.equals(eventType)) {
                    stateArgs = CommonUtils.putJsonField(stateArgs, "request", adItem.flag ? "1" : "0");
                    adItem.flag = false;
                }
                stateArgs = CommonUtils.putJsonField(stateArgs, "show_ads_type", adItem.getThirdSdk());
            }
            EventReporter.report(eventType, adItemId, md, isAnchor, pos, stateArgs, contentTag, sourceType, extra);
            if (!TextUtils.isEmpty(url)) {
                requestUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a single wlkk_no_sign parameter and null as the last argument to
     * NetRequestHelper.getString.
     */
    private void requestUrl(String url){
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("wlkk_no_sign", "");
            NetRequestHelper.getString("", getContext(), url, params, null);
        }
    }

    /**
     * topBound and bottomBound are on-screen y bounds. The view counts as visible when more than
     * half its height lies between them and more than half its width is within
     * 0..AppConstants.screenWidth.
     */
    public boolean isLocationVisible(int topBound, int bottomBound) {
        try {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Example: with height 200, topBound 100 and bottomBound 1000, the top y must be
            // strictly between 0 and 900. Any exception counts as not visible.
            return location[1] > topBound - getHeight() / 2 && location[1] < bottomBound - getHeight() / 2 &&
                    (location[0] > -getWidth() / 2 && location[0] < AppConstants.screenWidth - getWidth() / 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A positive radius switches to a software layer and creates the path and rect, which onLayout
     * fills from the measured size. Zero or a negative radius removes clipping.
     */
    public void setRoundLayoutRadius(int radius) {
        if (radius > 0) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.roundRadius = radius;
            clipPath = new Path();
            clipRect = new RectF();
            postInvalidate();
        } else {
            clipPath = null;
            clipRect = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (clipPath != null && clipRect != null) {
            clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // addRoundRect adds to the path without clearing it, so the path is reset first and
            // holds only the current rectangle.
            clipPath.reset();
            clipPath.addRoundRect(clipRect, roundRadius, roundRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Clipping before super.draw applies the rounded shape to the background and the
            // children alike. A failing clip is caught, and the view is still drawn.
            if (clipPath != null && clipRect != null) {
                canvas.clipPath(clipPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.draw(canvas);
    }

    /**
     * 是否能够上报PV
     */
    public boolean shouldReportView() {
        // Key example: adItemId 12, md 1, pos "3", args "{}" and cardId -1000 give
        // "12#1#3#{}#-1000".
        String key = adItemId + "#" + md + "#" + pos + "#" + args + "#" + cardId;
        if (ExposureUtil.getStringTimes().containsKey(key)) {
            Long ol = ExposureUtil.getStringTimes().get(key);
            long l;
            if (ol != null)
                l = ol;
            else
                l = 0;
            // A key reports at most once per 10000 ms. A first call at t=0 returns true, a call at
            // t=5000 returns false, and a call at t=12000 returns true and restarts the window. A
            // null stored time counts as 0, so that check always passes.
            if (System.currentTimeMillis() - l > 10000) {
                ExposureUtil.getStringTimes().put(key, System.currentTimeMillis());
                if (itemPvAddType == PV_ADD_TYPE_CACHED) {
                    ExposureUtil.getViewTimes().put(key, System.currentTimeMillis());
                }
                return true;
            } else {
                return false;
            }
        } else {
            ExposureUtil.getStringTimes().put(key, System.currentTimeMillis());
            if (itemPvAddType == PV_ADD_TYPE_CACHED) {
                ExposureUtil.getViewTimes().put(key, System.currentTimeMillis());
            }
            return true;
        }
    }

    public boolean shouldReportCard() {
        // Same ten-second rule as shouldReportView, but keyed only by cardId, so every layout with
        // the same cardId shares one window.
        if (ExposureUtil.getIntTimes().containsKey(cardId)) {
            Long ol = ExposureUtil.getIntTimes().get(cardId);
            long l;
            if (ol != null)
                l = ol;
            else
                l = 0;
            if (System.currentTimeMillis() - l > 10000) {
                ExposureUtil.getIntTimes().put(cardId, System.currentTimeMillis());
                return true;
            } else
                return false;
        } else {
            ExposureUtil.getIntTimes().put(cardId, System.currentTimeMillis());
            return true;
        }
    }


    public void openItem(Life_ItemBean item) {
        openItem(item, null);
    }

    public void openItem(final Life_ItemBean item, final OnItemOpenListener listener) {
        // Fast repeated taps are dropped before any report, so a filtered tap sends no click
        // event.
        if (ClickFilter.isFastClick()) return;
        if (item == null) return;
        try {
            // The click is reported before any branch runs, so it is sent even when no activity is
            // launched.
            reportClick();
            // A non-empty subjectName takes precedence over actionType.
            if (!TextUtils.isEmpty(item.subjectName)) {
                Intent intent = new Intent(context, SpecialSubjectDetailActivity.class);
                intent.putExtra("id", item.itemId + "");
                context.startActivity(intent);
                return;
            }
            if (item.actionType.equals("webview")) {
                if (!TextUtils.isEmpty(item.clickUrl)) {
                    // When CommonUtils.handleScheme returns true, the URL is not opened in
                    // WebViewActivity.
                    if (CommonUtils.handleScheme(context, item.clickUrl)) {
                        return;
                    }
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", item.clickUrl);
                    intent.putExtra("requireUserid", item.requireUserId);
                    intent.putExtra("requireLoc", item.requireLoc);
                    if (!showShare) {
                        intent.putExtra("isNeedHideShareBtn", true);
                    }
                    intent.putExtra("webTitle", item.title);
                    intent.putExtra("md", md);
                    intent.putExtra("domain", item.domain);
                    intent.putExtra("ad_item_id", adItemId);
                    intent.putExtra("is_anchor", isAnchor);
                    intent.putExtra("pos", pos);
                    intent.putExtra("args", args);
                    intent.putExtra("coll_id", item.collId);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if (item.actionType.equals("post")
                    || item.actionType.equals("shopping")) {
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("md", md);
                intent.putExtra("ad_item_id", item.layout == 121 ? 0 : adItemId);
                intent.putExtra("is_anchor", isAnchor);
                intent.putExtra("tid", item.postId + "");
                intent.putExtra("pos", pos);
                intent.putExtra("args", args);
                intent.putExtra("title", item.title);
                intent.putExtra("c_m", contentTag);
                intent.putExtra("isPlayVideo", item.videoTag);
                intent.putExtra("isReadMore", item.hasDetail);
                intent.putExtra("rcmd_tag_type", item.rcmdTagType);
                intent.putExtra("contact_scheme", item.titleText != null ? item.titleText : "");
                intent.putExtra("video_view_count", item.showNum);
                intent.putExtra("go_to_url", item.goOut);
                intent.putExtra("original_id", item.originalId);
                intent.putExtra("video_origin", item.origin);
                if (item.hasCollect > 0)
                    intent.putExtra("hasAdded", true);
                intent.putExtra("coll_id", item.collId);
                // The listener sees the intent before the dislike tags and headline category are
                // added, so any values it puts under those two keys are overwritten.
                if (listener != null) {
                    listener.onIntentPrepared(intent);
                }
                TopicListBean topicListBean = new TopicListBean();
                topicListBean.name = item.sourceName;
                topicListBean.items = item.tags;
                intent.putExtra("transDislikeTags", TopicListBean.toJsonString(topicListBean));
                intent.putExtra("headline_category_id", item.hotWordType);

                context.startActivity(intent);
            } else if (item.actionType.equals("topic")) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                TopicDetailActivity.setIntentData(intent, item.topicId + "", item.title);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (item.actionType.endsWith("novelView")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webTitle", item.title);
                intent.putExtra("webUrl", item.clickUrl);
                intent.putExtra("more_url", item.moreUrl);
                intent.putExtra("nid", item.itemId);
                intent.putExtra("md", md);
                intent.putExtra("ad_item_id", adItemId);
                intent.putExtra("is_anchor", isAnchor);
                intent.putExtra("pos", pos);
                intent.putExtra("args", args);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } else if (item.actionType.equals("giftGold")) {
                // A user who is not logged in is sent to the login screen instead, with
                // direct_type 0 added when quick login is possible, and no gift request is made.
                if (!LoginHelper.isLoggedIn(context)) {
                    Intent intent = new Intent(context, RegistAndLoginActivity.class);
                    if (CoinLoginHelper.canQuickLogin(ApplicationManager.appContext))
                        intent.putExtra("direct_type", 0);
                    intent.putExtra("toast", context.getString(R.string.please_login));
                    context.startActivity(intent);
                    return;
                }

                if (TextUtils.isEmpty(item.giftId))
                    return;

                // onGiftState receives -1 before the request, then 0 on success or 1 on failure.
                // An empty giftId returns before any of these calls.
                if (listener != null) {
                    listener.onGiftState(-1);
                }
                CoinTaskManager.requestGiftGold(context, item.giftId, new CoinTaskManager.TaskCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onGiftState(0);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onGiftState(1);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires both reporting and window focus. The ad visibility check is scheduled before this
     * view's own location test, because visibilityCheckTask repeats that test when it runs. Item
     * and card view events then share one shouldReportView pass, and the card event also has its
     * own limit in shouldReportCard.
     */
    public void checkExposure(int topBound, int bottomBound) {
        if (!needTongji)
            return;
        if (!hasWindowFocus())
            return;
        scheduleVisibilityCheck(topBound, bottomBound, false);
        if (!isLocationVisible(topBound, bottomBound))
            return;
        if (shouldReportView()) {
            if (adItemId != DEFAULT_EVENT_ID) {
                reportEvent(viewEvent, viewReportUrl);
            }
            if (cardId != -1000) {
                //增加卡片view事件上报
                reportCardView();
            }
        }
    }

    /**
     * cardEventName falls back to card_view when it is empty, and isAnchor is sent as 0 for card
     * events.
     */
    private void reportCardView() {
        try {
            if (shouldReportCard()) {
                String event;
                if (TextUtils.isEmpty(cardEventName)) {
                    event = "card_view";
                } else {
                    event = cardEventName;
                }
                EventReporter.report(event, cardId,
                        md, 0, cardPos, cardExtra, contentTag);
                CommonUtils.noOpStringE("peacock---->event_type:" + event + "----card_id:" + cardId + "----pos:" + cardPos);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bounds from the latest scheduleVisibilityCheck call, read when the task runs.
     */
    private int lastTopBound, lastBottomBound;
    private Runnable visibilityCheckTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the UI thread from post, so the view must still be VISIBLE and inside the
            // saved bounds at that moment.
            if (getVisibility() == VISIBLE && isLocationVisible(lastTopBound, lastBottomBound)) {
                try {
                    ///ToutiaoAdItem 每次都上报曝光，其余广告间隔十秒以上才上报
                    if (adItem != null) {
                        boolean isAllowReport = false;
                        // Example for other ads: with timestamp 3000, a check at 12000 is only
                        // 9000 ms later and is skipped; a check at 14000 reports and sets
                        // timestamp to 14000.
                        if (adItem instanceof ToutiaoAdItem
                                || System.currentTimeMillis() - adItem.timestamp > 10000) {
                            isAllowReport = true;
                        }
                        if (isAllowReport) {
                            adItem.reportShow(ETADLayout.this);
                            adItem.timestamp = System.currentTimeMillis();
                            CommonUtils.noOpStringE("peacock---->event_type: ad --> " + adItemId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Nothing is scheduled unless an adItem is attached. Any pending run is removed first, so at
     * most one is queued. delayCheck waits 1500 ms; otherwise the task runs on the next pass of
     * the message loop.
     */
    public void scheduleVisibilityCheck(int topBound, int bottomBound, boolean delayCheck) {
        if (adItem != null) {
            lastTopBound = topBound;
            lastBottomBound = bottomBound;
            removeCallbacks(visibilityCheckTask);
            if (delayCheck) {
                postDelayed(visibilityCheckTask, 1500);
            } else {
                post(visibilityCheckTask);
            }
        }
    }

    /**
     * Called by openItem and also usable on its own. It has no time limit, unlike view events.
     */
    public void reportClick() {
        if (!needTongji)
            return;
        reportEvent(clickEvent, clickReportUrl);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Calls the callback's onRefresh before detaching, if the callback is still reachable.
        if (destroyListenerRef != null && destroyListenerRef.get() != null) {
            destroyListenerRef.get().onRefresh();
        }
        super.onDetachedFromWindow();
    }

    public void setOnDestroyListener(LifeItemCallback listener) {
        destroyListenerRef = new WeakReference<>(listener);
    }

    public int getMd() {
        return md;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    /**
     * Callbacks from openItem: onIntentPrepared for post and shopping items, and onGiftState for
     * giftGold requests.
     */
    public interface OnItemOpenListener {
        void onIntentPrepared(Intent intent);

        void onGiftState(int state);
    }
}
