/*
 * Shows one article detail page inside a host activity. It renders either inline HTML or an
 * external URL in a WebView whose height is folded and unfolded from heights the page reports
 * through "webh:" links. Praise, collect, share, related-read, ad, chat-room and reading-reward
 * panels sit around the article. Network work runs on background threads and posts message codes
 * to MessageHandler, which applies every result on the main thread. The reading countdown is
 * driven by TaskState events from EventBus together with lifecycle pauses and scroll edges.
 * EventBus registration lasts from onCreate to onDestroy, and isTeenagerMode switches most reward,
 * chat and guide features off.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.bean.LifeGroupBean;
import cn.ralvitor.ecalendar.bean.UserBehaviorTracker;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomSchemaBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.PoiLocationFailedActivity;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CommonKeys;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ActivityCallback;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.DislikeDialog;
import cn.ralvitor.ecalendar.dialog.FontSizeDialog;
import cn.ralvitor.ecalendar.dialog.LoginDetailDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidShareDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.eventbus.event.CollectRemovedEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageFileUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sign.CheckinManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.ScaleAnimHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.ralvitor.ecalendar.tools.coin.ContactRecommendActivity;
import cn.ralvitor.ecalendar.tools.coin.ReadAwardDescActivity;
import cn.ralvitor.ecalendar.tools.coin.award.CoinRules;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.coin.data.Filler;
import cn.ralvitor.ecalendar.tools.coin.data.TaskState;
import cn.ralvitor.ecalendar.tools.coin.view.ReadCountDownView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.ralvitor.ecalendar.tools.read.CollectTipDialog;
import cn.ralvitor.ecalendar.tools.share.ShareActionResources;
import cn.ralvitor.ecalendar.tools.share.ShareImageBuilder;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.ecalendar.view.slidinglayout.SlidingLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks reach onClick in two ways. Some views are matched by resource id in a switch, and others
 * are matched by reference against fields, so one listener serves the whole page.
 */
public class NewsDetailsFragment extends EBaseFragment implements View.OnClickListener {

    private EFragmentActivity activity;
    private Context appContext;
    private AppPreferences settingsManager;
    private LocationHelper locationHelper;
    private SettingsCache userInfo;
    private CheckinManager signManager;
    private TextView toastText;
    private ConstraintLayout coinLayout;
    private View dotView;

    /**
     * Set the first time either chat guide is shown, so a fragment shows at most one of them. It
     * also keeps checkHeadTopicGuide from showing the coin tray guide in that session.
     */
    private boolean guideShown = false;
    /**
     * Once true, coin animations first shrink the tray guide and wait 1500 ms before they play.
     * The reset animation brings the guide back afterwards.
     */
    private boolean headTopicGuideShown = false;
    private LinearLayout goChatLayout;
    private RelativeLayout chatGuideLayout;
    private ImageView guideDot;
    private RelativeLayout guideLine;
    private TextView chatRoomNumText;
    /**
     * Three fixed avatar slots filled in initViews; showChatRoomInfo writes into at most three of
     * them.
     */
    private ETNetworkImageView[] userAvatars;
    /**
     * Guards loadChatRoomInfo against overlapping requests; it is cleared in both onFinish and
     * onError of the request callback.
     */
    private boolean loadingChatRoom = false;
    private LinearLayout bottomLayout;
    private ETScrollView scrollView;
    /**
     * Read from arguments; chat-room info is only requested when it is true.
     */
    private boolean showBottomView = true;
    private ImageView coinIcon;
    private ImageView lightIcon;
    private TextView coinNumber;
    private TextView poiGuide;
    private TextView webHeader;
    private SlidingLayout slidingLayout;
    private ReadAwardPrefs coinManager;
    /**
     * Read in parseArguments before initViews, so every later check in the fragment sees the final
     * value.
     */
    private boolean isTeenagerMode = false;

    /**
     * Message codes for MessageHandler. The handler's cases, not these names, define the effect:
     * MSG_COLLECT_FAIL applies a successful collect toggle, MSG_WEB_RELOAD re-sends the unchanged
     * collect state after a failed toggle, MSG_SHARE_TASK injects the height script,
     * MSG_CHAT_READY marks the post collected, and MSG_WEB_FAIL waits for the page before starting
     * the countdown.
     */
    private final int TYPE_SIGN_READ = 1;
    private final int MSG_PRAISE_START = 5;
    private final int MSG_PRAISE_END = 6;
    private final int MSG_DELETED = 9;
    private final int MSG_LOAD_FINISH = 11;
    private final int MSG_RELATED_READY = 12;
    private final int MSG_CHAT_READY = 13;
    private final int MSG_SIGN_REWARD = 101;
    private final int MSG_SHARE_TASK = 102;
    private final int MSG_COLLECT_OK = 105;
    private final int MSG_COLLECT_FAIL = 106;
    private final int MSG_WEB_RELOAD = 107;
    private final int MSG_WEB_FAIL = 108;
    private final int MSG_LOAD_TIMEOUT = 109;

    private LoadingView loadingView;
    private ETWebView webView;
    private RelativeLayout noDataLayout;
    private TextView noDataText;  //无数据时的提示
    private LinearLayout webContainer;
    private LinearLayout heightMoreLayout;
    private LinearLayout zanContainer;
    private LinearLayout zanLayout;
    private LinearLayout dislikeLayout;
    private ImageView zanIcon;
    private TextView zanText;
    private LinearLayout relatedLayout;   //相关阅读信息展示
    private RelatedReadView relatedReadView;
    private LinearLayout detailAdLayout;  //详情页广告位
    private TextView readTipsText;
    private RelativeLayout readCoinLayout;
    private ReadCountDownView readCountDownView;
    private View countGuideLayout;
    private ProgressBar webProgress;
    /**
     * Set when a TaskState with coin == 1 arrives for this item. showDetail, the retry tap and
     * SyncEvent then stop calling startReadAward again.
     */
    private boolean coinAwarded = false;
    /**
     * Cleared when the daily limit is hit, when no text task id exists or when the maximum loading
     * time is not positive. Once false, resumeReadCountDown and scroll edges no longer restart the
     * countdown.
     */
    private boolean coinEnabled = true;
    /**
     * Allows exactly one requestReadAwardStart retry per fragment when a TaskState reports a
     * non-zero progress code.
     */
    private boolean coinRetried = false;
    /**
     * True from the endReadAward request in onLoadingFinished until the matching TaskState
     * arrives. It blocks a second end request and any resume of the countdown in between.
     */
    private boolean coinPending = false;
    /**
     * Becomes true when WebView progress reaches 40, or at once for adItemId == 1. MSG_WEB_FAIL
     * polls it every second before it starts the countdown.
     */
    private boolean pageReady = false;

    private String postId = null;
    private boolean isPushRead = false;
    private boolean isFromPush;
    /**
     * Static, so the value read from the last parsed arguments is shared by every instance. When
     * true, loaded URLs get "?alert=1" appended.
     */
    public static boolean hasAdded;
    /**
     * adItemId defaults to 0 from arguments, and showDetail raises it to 1 when it is not
     * positive. Most reward, praise, dislike and share-invite features require it to be above 0.
     */
    private long adItemId, lastResumeTime, collId;
    private int displayMode = 28;
    /**
     * Starts empty. setDetails can replace it before views exist, and parseDetail later merges the
     * detail (state 0) and dynamic (state 1) responses into it.
     */
    private DetailsBean detailsBean = new DetailsBean();
    private String shareTitle = "";
    private int headlineCategoryId = -1;
    /**
     * Result code handed in through setDetails. A value of 1000 together with a positive bean id
     * lets initViews render without a network load.
     */
    private int detailsStatus;
    private String argsJson = "", channelMode = "";
    private String sourcePos = "";
    private int anchorFlag = 0;
    private SharePopWindow sharePopWindow;
    private FontSizeDialog zoomDialog;
    private boolean isPraising = false;
    private boolean isReadMore = false;

    /**
     * Filled on MSG_PRAISE_START from detailsBean. onExit posts it only when its type is non-zero
     * and its id is positive, so an untouched page posts nothing.
     */
    private LifeThreadEvent eventBean = new LifeThreadEvent();
    private ObjectAnimator dotAlphaAnim;
    private ValueAnimator progressAnim;
    /**
     * Fold limits for external pages, set in onCreateView from the screen height and a stored fold
     * ratio.
     */
    private int webMinHeight, webMaxHeight;
    private RelativeLayout inviteLayout;
    private View inviteArrow;
    private TextView inviteText;

    /**
     * While true, webh: height reports are ignored and the WebView keeps its current size.
     */
    private boolean heightLocked = false;
    private boolean isExtUrl = false;   //是否为第三方链接
    private boolean contentLoaded = false;
    /**
     * pageLoaded is set one second after a finish signal. urlRedirected marks that
     * shouldOverrideUrlLoading ran since the last onPageStarted, which suppresses the load-time
     * report.
     */
    private boolean pageLoaded = false, urlRedirected = false;
    /**
     * Set when the 1500 ms fake progress animation ends. The bar is hidden only when this and
     * pageLoaded are both true, whichever comes last.
     */
    private boolean progressDone = false;
    /**
     * Rebuilt on a background thread in loadRelatedRead and read on the main thread in
     * showRelatedRead after MSG_RELATED_READY.
     */
    private ArrayList<LifeGroupBean> relatedList = new ArrayList<>();

    private long pageStartTime;

    /**
     * webPaused records that onPause paused the WebView, so onResume only resumes what it paused.
     * needReloadOnResume is set by a SyncEvent and triggers a fresh detail and dynamic load on the
     * next resume.
     */
    private boolean webPaused = false;
    private boolean needReloadOnResume = false;
    /**
     * isVisibleToUser mirrors the last user-visible hint seen after the first resume. resumed
     * stays false until onResume has run once.
     */
    private boolean isVisibleToUser;
    private boolean resumed;
    /**
     * detailReady and commentsLoaded form a rendezvous. Whichever of the detail and dynamic loads
     * finishes second sends MSG_COLLECT_OK, so its work runs only once both have arrived.
     */
    private boolean detailReady = false;
    private boolean commentsLoaded = false;
    /*首次进入页面时不刷新曝光*/
    private boolean skipFirstRefresh = true;
    /**
     * Ad JSON taken from a related-read group of type 1; while it is null, showDetailAd hides the
     * ad slot and refreshExposure skips it.
     */
    private JSONObject detailAdJson;
    private String transDislikeTags = "";
    /**
     * A value of 3 selects the invite or shopping layout. onCreateView forces it to 0 when
     * contacts have already been uploaded.
     */
    private int rcmdTagType = 0;
    private String contactScheme = "";
    /**
     * True only for EXT_URL posts with rcmdTagType 3. It suppresses the source header and keeps
     * showDetail from pushing the collect state.
     */
    private boolean shoppingMode = false;
    private ShareImageBuilder shareImageBuilder;

    /**
     * Set by tapping the "more" bar. After that, height reports taller than webMaxHeight no longer
     * fold the page again.
     */
    private boolean webExpanded = false;
    private boolean canShare = true;
    private boolean paused;
    /**
     * Script that builds an anchor whose href is "webh:" plus the body scroll height and clicks it
     * after 100 ms. The WebViewClient intercepts that navigation to read the height.
     */
    private String heightReportScript = "javascript:var a=document.createElement('a');a.href='webh:'+document.body.scrollHeight;setTimeout(function() {var e = document.createEvent('MouseEvents');e.initEvent('click', true, true);a.dispatchEvent(e);}, 100);";
    private DetailChatHistoryView chatHistoryView;
    private AnimatorSet guideAnimSet;
    private ObjectAnimator guideTranslateAnim;
    private ObjectAnimator guideAlphaAnim;
    /**
     * A value of -1 means no short report is pending. The first report below webMinHeight only
     * records its height and schedules another measurement; the second one resizes.
     */
    private int lastWebHeight = -1;


    /**
     * Arguments must be set here, before the fragment attaches, because parseArguments reads them
     * in onCreateView.
     */
    public static NewsDetailsFragment newInstance(Bundle args) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Handles reward-state replies. Only events whose message equals this page's adItemId as text
     * are used, e.g. adItemId 52 matches message "52". coin == 1 means the reward went through
     * while logged in, and coin == 2 means logged out. A progress of 8403 is handled like the
     * daily limit, and any other reply restarts the countdown with the task time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskState task) {
        if (isTeenagerMode || !CommonUtils.isContextAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(task.message) && TextUtils.equals(task.message, adItemId + "")) {
            // A matching reply always ends the pending end-of-countdown request, so scroll edges
            // and resumes may restart the countdown again.
            coinPending = false;
            if (task.coin == 1) {
                coinAwarded = true;
                if (LoginHelper.isLoggedIn(appContext)) {
                    if (!paused) {
                        if (task.shareDialog != null) {
                            PoiAidShareDialog shareDialog = new PoiAidShareDialog(activity);
                            shareDialog.showShareBean(task.shareDialog);
                        }
                        // A new-comer task replaces the coin animation with its own dialog.
                        // Otherwise a positive goldCoin plays the coin animation, delayed 1500 ms
                        // when the tray guide must shrink first.
                        if (task.newComerTask == null) {
                            if (task.goldCoin > 0) {
                                if (headTopicGuideShown) {
                                    animateHeadGuide(true);
                                }
                                handler.postDelayed(() ->
                                        playCoinAnim(task.goldCoin + ""), headTopicGuideShown ? 1500 : 0);
                            }
                        } else {
                            new ReceiveCoinDialog(activity).showNewComerTask(task.newComerTask, null);
                        }
                    }
                    // The team flag is stored before the guide checks below, so hasPoiTeam already
                    // reflects this reply.
                    settingsManager.setPoiTeam(task.visible);
                    // A contributing reply shows the team guide with the server tip, or a default
                    // label when none is given. On head-topic posts the target text is blanked, so
                    // no tip line appears under the guide.
                    if ("read_contributing".equals(task.description)) {
                        if ("head_topic".equals(detailsBean.themeType)) {
                            task.targetUrl = "";
                        }
                        showPoiGuide(task.targetUrl, !TextUtils.isEmpty(task.tip) ? task.tip : "小队\n贡献中", task);
                    }
                    // Users at level 2 who have no team get the join-team variant of the same
                    // guide.
                    if (LoginHelper.isLoggedIn(appContext) && !settingsManager.hasPoiTeam()
                            && task.level == 2) {
                        showPoiGuide("", "加入\n小队", task);
                    }
                    // Shows the award text for task.count seconds, or 3 seconds when the count is
                    // not positive; e.g. count 5 hides it after 5000 ms.
                    if (!TextUtils.isEmpty(task.award) && toastText != null) {
                        toastText.setText(task.award);
                        toastText.setVisibility(View.VISIBLE);
                        EventReporter.report("view", -630, 36, 0, "", "");
                        toastText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (toastText != null) {
                                    toastText.setVisibility(View.GONE);
                                }
                            }
                        }, task.count > 0 ? task.count * 1000 : 3000);
                    }
                    // A positive amount opens an award dialog 2 seconds later, but only if the
                    // page is still attached then. Filler is posted even while paused.
                    if (task.amount > 0) {
                        if (!paused) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (CommonUtils.isContextAlive(activity) && isAdded()) {
                                        if (!TextUtils.isEmpty(task.title)) {
                                            ReadAwardUtils.showCoinAwardDialog(activity, task.amount, task.title, task.subtitle, "继续阅读");
                                        } else {
                                            ReadAwardUtils.showConsultCoinDialog(activity, task.amount, getString(R.string.read_award_other));
                                        }
                                    }
                                }
                            }, 2000L);
                        }
                        EventBus.getDefault().post(new Filler());
                    }
                    // The limit checks run in a fixed order: per-post count reached, then no text
                    // task id, then a non-positive maximum loading time. Each one fills the
                    // countdown and returns before any restart.
                    if (CoinRules.isCountReached(false, postId)) {
                        if (!task.finished) {
                            readTipsText.setVisibility(View.VISIBLE);
                            readTipsText.setText(getString(R.string.read_award_limited_tips));
                        }
                        readCountDownView.completeProgress();
                        return;
                    } else if (CoinRules.textTaskId <= 0) {
                        coinEnabled = false;
                        readCountDownView.completeProgress();
                        readTipsText.setVisibility(View.VISIBLE);
                        readTipsText.setText(getString(R.string.read_award_day_limited));
                        return;
                    }
                    if (ReadCountDownView.maxLoadingTime <= 0) {
                        MLog.d("runCoinAnim", "runCoinAnim");
                        coinEnabled = false;
                        readCountDownView.completeProgress();
                        return;
                    }
                    // While paused the countdown is left alone; resumeReadCountDown restarts it
                    // from the remaining time saved in onPause.
                    if (paused) {
                        return;
                    }
                    // A finished task marks a fresh start through MSG_WEB_FAIL once the page is
                    // ready. An unfinished one continues at once from the stored loading time.
                    readCountDownView.setLoadingTime(CoinRules.textLoadingTime);
                    if (task.finished) {
                        readCountDownView.invalidate();
                        handler.sendEmptyMessage(MSG_WEB_FAIL);
                    } else {
                        readCountDownView.startLoading(false);
                    }
                }
            } else if (task.coin == 2) {
                if (paused) {
                    return;
                }
                // For a logged-out reader of a real item, a full login dialog appears once the
                // stored tip time has expired; otherwise a two-second inline login hint is shown
                // instead.
                if (adItemId > 0 && !task.finished) {
                    if (CoinRules.isLoginTipsExpired(activity)) {
                        showLoginDialog();
                    } else {
                        readTipsText.setVisibility(View.VISIBLE);
                        readTipsText.setText("一键登录，阅读有钱赚");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                readTipsText.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                readCountDownView.setLoadingTime(CoinRules.textLoadingTime);
                if (task.finished) {
                    readCountDownView.invalidate();
                    handler.sendEmptyMessage(MSG_WEB_FAIL);
                } else {
                    readCountDownView.startLoading(false);
                }
            } else if (task.progress == 8403) {
                if (!task.finished) {
                    readTipsText.setVisibility(View.VISIBLE);
                    readTipsText.setText(getString(R.string.read_award_day_limited));
                }
                coinEnabled = false;
                readCountDownView.completeProgress();
            } else {
                if (paused) {
                    return;
                }
                // The first non-zero progress code triggers one more start request and waits for
                // its reply instead of starting the countdown.
                if (task.progress != 0 && !coinRetried) {
                    coinRetried = true;
                    ReadAwardUtils.requestReadAwardStart(appContext, false, adItemId + "", false);
                    return;
                }
                // Falls back to the task duration and starts only once the page is ready;
                // otherwise MSG_WEB_FAIL keeps polling.
                readCountDownView.setLoadingTime(CoinRules.textTaskTime);
                if (pageReady) {
                    readCountDownView.startLoading(false);
                } else {
                    handler.sendEmptyMessage(MSG_WEB_FAIL);
                }
            }
        }
    }

    /**
     * Shows the team guide label 4 seconds later, after checking that the fragment and every view
     * it touches still exist. A tap sends users without a team to a location error screen when
     * latitude or longitude is missing, or to the nearby team page otherwise. Users with a team
     * open their team chat, built from TaskState fields.
     */
    private void showPoiGuide(String tip, String text, TaskState task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isContextAlive(activity) || !isAdded()) return;
                if (settingsManager == null) return;
                if (poiGuide == null) return;
                if (readTipsText == null) return;
                if (coinIcon == null) return;
                if (appContext == null) return;
                poiGuide.setText(text);
                poiGuide.setVisibility(View.VISIBLE);
                // iconType is 1 only for contributing replies; the view is always reported with
                // it, but a click is reported only when it is 1.
                final int iconType = "read_contributing".equals(task.description) ? 1 : 0;
                EventReporter.report("view", -1050, 28, 0, "", "{\"icontype\":" + iconType + "}");
                poiGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iconType > 0) {
                            EventReporter.report("click", -1050, 28, 0, "", "{\"icontype\":" + iconType + "}");
                        }
                        if (!CommonUtils.isContextAlive(activity)) return;
                        if (settingsManager != null && !settingsManager.hasPoiTeam()) {
                            if (locationHelper != null
                                    && (TextUtils.isEmpty(locationHelper.getLatitude()) || TextUtils.isEmpty(locationHelper.getLongitude()))) {
                                Intent intent =
                                        new Intent(appContext, PoiLocationFailedActivity.class);
                                startActivity(intent);
                            } else {
                                if (!CommonUtils.handleScheme(activity, "https://h5.newsfeed.example/wlkk/nearby_squad.html?is_full_screen=1&no_share=1&color=1")) {
                                    WebViewActivity.openWebView(activity, "https://h5.newsfeed.example/wlkk/nearby_squad.html?is_full_screen=1&no_share=1&color=1");
                                }
                            }
                        } else {
                            // The team chat target is assembled from TaskState fields: taskName as
                            // the chat group id, timestamp as the group id, imageUrl as the name,
                            // buttonText as the avatar and status as the member count.
                            RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                            bean.im_group_id = task.taskName;
                            bean.group_id = task.timestamp;
                            bean.name = task.imageUrl;
                            bean.avatar = task.buttonText;
                            bean.member_num = task.status;
                            MultiChatActivity.startPoi(activity, false, bean);
                        }
                    }
                });
                // The coin icon is hidden while the guide shows. onLoadingFinished hides the guide
                // and brings the icon back when the countdown ends.
                coinIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tip)) {
                    readTipsText.setText(tip);
                    readTipsText.setVisibility(View.VISIBLE);
                } else {
                    readTipsText.setVisibility(View.GONE);
                }
            }
        }, 4000L);

    }

    /**
     * Records the display time, which isLoginDialogShownToday uses to suppress chat guides for the
     * rest of that day. One dialog instance is reused.
     */
    public void showLoginDialog() {
        if (!CommonUtils.isContextAlive(activity)) return;
        coinManager.setShowFirstAwardDialog(false);
        coinManager.setShowLoginTipsDialogTime(System.currentTimeMillis());
        if (loginDialog == null) {
            loginDialog = new LoginDetailDialog(activity);
        }
        loginDialog.show();
    }

    /**
     * Acts only while paused is still true. onResume calls it before clearing paused, so the first
     * resume, where paused starts false, does nothing.
     */
    private void resumeReadCountDown() {
        readCoinLayout.setVisibility(View.VISIBLE);
        if (paused) {
            if (CoinRules.isCountReached(false, postId) || !coinEnabled) {
                return;
            }
            if (coinPending) return;
            readCountDownView.setLoadingTime(CoinRules.textLoadingTime);
            // A fresh start time is marked before starting, so the countdown measures from this
            // resume rather than from before the pause.
            readCountDownView.markStartTime();
            if (pageReady) {
                readCountDownView.startLoading(false);
            } else {
                handler.sendEmptyMessage(MSG_WEB_FAIL);
            }
        }
    }

    /**
     * If the page's root font size is above 100px it is reset to one 7.5th of the window width,
     * e.g. 375 wide gives 50px. The script then reports the height the same way as
     * heightReportScript.
     */
    private String fontScaleScript =
            "javascript: var _html = document.getElementsByTagName('html')[0];"
                    + "if(_html.style.fontSize.replace('px','')>100) {"
                    + "_html.style.fontSize = window.innerWidth / 7.5 + 'px';}"
                    + "var a=document.createElement('a');" + "a.href='webh:'+document.body.scrollHeight;"
                    + "setTimeout(function() {"
                    + "var e = document.createEvent('MouseEvents');"
                    + "e.initEvent('click', true, true);"
                    + "a.dispatchEvent(e);" + "}, 100);";
    /**
     * Created during construction, so a no-argument Handler binds to the Looper of the thread that
     * builds the fragment.
     */
    MessageHandler handler = new MessageHandler();
    /**
     * onShareStart counts a share and reports it for real items. onResume also calls it directly
     * when ShareManager reports a return from an outside share.
     */
    private SharePopWindow.ShareCallback shareCallback = new SharePopWindow.ShareCallback() {
        @Override
        public void onShareStart() {
            detailsBean.shareCount++;
            if (adItemId > 0) {
                EventReporter.report("share_success", adItemId, displayMode, 0, sourcePos, "", channelMode);
            }
        }

        @Override
        public void onShareSuccess() {

        }

        @Override
        public void onShareFailed() {

        }
    };
    /**
     * coinFetching and coinFetched make requestPushReadAward ask for the push-read reward at most
     * once per fragment.
     */
    private boolean coinFetching = false;
    private boolean coinFetched = false;
    private Callback callback;
    private LoginDetailDialog loginDialog;

    /**
     * An empty channel reaches the default branch of share, which opens the full panel.
     */
    public void showShareMenu() {
        share("", true);
        EventReporter.report("click", -201, displayMode, 0, "", "");
    }

    /**
     * The id switch and the reference chain below both run for each click. Each view is wired to
     * one or the other, so a click does one thing.
     */
    @Override
    public void onClick(View v) {
        if (!CommonUtils.isContextAlive(activity)) return;
        switch (v.getId()) {
            case R.id.btn_back:
                // If other activities are open, a "read more" page returns home and a normal page
                // just exits. With no activities open, the launch screen is started first so the
                // app does not close to nothing.
                if (ApplicationManager.getInstance().getActivityCount() > 0) {
                    if (isReadMore) {
                        CommonUtils.backToHome(appContext, 0);
                    } else {
                        if (activity != null) {
                            activity.exitActivity();
                        }
                    }
                } else {
                    if (activity != null) {
                        startActivity(new Intent(activity, LoadingActivity.class));
                        activity.exitActivity();
                    }
                }
                break;
            // Collecting needs login; logged-out users are sent to the login screen instead of
            // toggling.
            case R.id.btn_collect:
                if (!LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                    RegistAndLoginActivity.openLoginActivity(activity, "", false);
                } else {
                    toggleCollect();
                }
                break;
            case R.id.btn_more:
                showShareMenu();
                break;
            case R.id.ll_bottom:
                if (callback != null) {
                    callback.onBottomAction(false);
                    EventReporter.report("click", -230, 28, 0, "", "");
                }
                break;
            case R.id.ll_chat_guide:
                if (chatGuideLayout != null) {
                    chatGuideLayout.setVisibility(View.GONE);
                }
                stopGuideAnim();
                break;
            case R.id.ll_go_chat:
                if (callback != null) {
                    callback.onBottomAction(true);
                    EventReporter.report("click", -231, 28, 0, "", "");
                }
                break;
            case R.id.tv_invite_friends:
                EventReporter.report("click", -204, 28, 0, "", "");
                openContactRead();
                break;
            default:
                break;
        }

        if (v == inviteLayout || v == inviteText) {
            if (v == inviteText) {
                EventReporter.report("click", -203, 28, 0, "", "");
            }
            openContactRead();
        } else if (v == zanLayout) {
            togglePraise();
            EventReporter.report("click", -1302, displayMode, 0, "", "");
        } else if (v == noDataLayout) {
            if (!coinAwarded) {
                ReadAwardUtils.startReadAward(appContext, false, adItemId + "");
            }
            noDataLayout.setVisibility(View.GONE);
            loadingView.showLoading();
            loadDetail(postId);
            loadDynamic(postId);
        } else if (v == readTipsText) {
            readTipsText.setVisibility(View.GONE);
        } else if (v == readCoinLayout) {
            readTipsText.setVisibility(View.GONE);
            if (!LoginHelper.isLoggedIn(appContext)) {
                openLogin();
            } else if (TextUtils.isEmpty(settingsManager.getReadAwardDescUrl())) {
                startActivity(new Intent(activity, ReadAwardDescActivity.class));
            } else {
                if (!CommonUtils.handleScheme(appContext, settingsManager.getReadAwardDescUrl())) {
                    WebViewActivity.openWebView(activity, settingsManager.getReadAwardDescUrl());
                }
            }
        } else if (v == countGuideLayout) {
            countGuideLayout.setVisibility(View.GONE);
        } else if (v == dislikeLayout) {
            DislikeDialog dislikeDialog = new DislikeDialog(activity);
            dislikeDialog.showDislikeItems(transDislikeTags, adItemId);
            dislikeDialog.show();
        } else if (v == heightMoreLayout) {
            EventReporter.report("click", -205, 28, 0, "", "");

            webExpanded = true;
            heightMoreLayout.setVisibility(View.GONE);
            detailAdLayout.setVisibility(View.VISIBLE);
            zanContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)
                    webContainer.getLayoutParams();
            containerParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            webContainer.setLayoutParams(containerParam);
            webContainer.requestLayout();

            if (webView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        webView.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                webView.setLayoutParams(params);
                webView.requestLayout();
            }
        }
    }

    /**
     * Picks the first available target: the recommendation screen when contacts were uploaded,
     * then the scheme from arguments, then the contact reading screen.
     */
    private void openContactRead() {
        if (!CommonUtils.isContextAlive(activity)) return;
        if (UserPrefs.getInstance(activity).getUploadContact() == 1) {
            ContactRecommendActivity.openContactRecommendActivity(activity);
        } else if (detailsBean != null && !TextUtils.isEmpty(contactScheme)) {
            CommonUtils.handleScheme(activity, contactScheme);
        } else {
            activity.startActivity(new Intent(appContext, ContactReadActivity.class));
            MLog.e("跳转scheme 为空");
        }
    }

    /**
     * Builds the chat history panel once, only for head-topic posts. It runs from MSG_COLLECT_OK,
     * after both detail and dynamic data have arrived. Exceptions are logged so a panel failure
     * does not break the page.
     */
    private void initChatHistory() {
        if (isTeenagerMode) {
            return;
        }
        try {
            if ("head_topic".equals(detailsBean.themeType)
                    && chatHistoryView == null) {
                RelativeLayout layoutChatHistoryView = rootView.findViewById(R.id.layout_chat_history);
                chatHistoryView = new DetailChatHistoryView(activity, this, layoutChatHistoryView, adItemId);
                chatHistoryView.setClickListener(new DetailChatHistoryView.ClickListener() {
                    @Override
                    public void onClick() {
                        if (callback != null) {
                            callback.onBottomAction(false);
                        }
                    }
                });
                if (callback != null) {
                    callback.onHeadTopicMode("head_topic".equals(detailsBean.themeType));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LifeDetailsActivity.DetailsListener detailsListener;

    public void setDetailsListener(LifeDetailsActivity.DetailsListener listener) {
        detailsListener = listener;
    }

    private View rootView;

    /**
     * Renders the single detail ad. The contentModel JSON gets mold_id 1 if it lacks one, or
     * becomes empty when it cannot be parsed. The layout code then picks the card class. Any other
     * layout clears the slot and adds nothing.
     */
    private void showDetailAd() {
        if (isTeenagerMode) {
            return;
        }
        if (CommonUtils.isSpecialRom()) {
            detailAdLayout.setVisibility(View.GONE);
            return;
        }
        if (detailAdJson != null) {
            Life_ItemBean item = new Life_ItemBean();
            item.parseJson(detailAdJson, activity);
            TextUtils.equals(item.actionType, "gdt");
            JSONObject extra = new JSONObject();
            try {
                extra.put("mold_id", 1);
                extra.put("md", 12);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contentModel;
            try {
                JSONObject modelJson = new JSONObject(item.contentModel);
                if (!modelJson.has("mold_id")) {
                    modelJson.put("mold_id", 1);
                }
                contentModel = modelJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
                contentModel = "";
            }
            detailAdLayout.removeAllViews();
            if (item.layout == 100
                    || item.layout == 112
                    || item.layout == 111) {
                LifeAdViewHolder holder;
                // Layout 111 builds its holder with first argument 0; layouts 100 and 112 use 1.
                if (item.layout == 111) {
                    holder = new LifeAdViewHolder(activity, 0, 6);
                } else {
                    holder = new LifeAdViewHolder(activity, 1, 6);
                }
                holder.bindItem(item, 0, 12);
                holder.loadAd(contentModel + "", "1.1.0", "");
                detailAdLayout.addView(holder.getRootView());
            } else if (item.layout == 101) {
                if (item.actionType.equals("gdt")) {
                    LifeAdCardView gdtWrapper = new LifeAdCardView(activity, 6);
                    gdtWrapper.bindItem(item, 0, 12);
                    gdtWrapper.bindAdText(contentModel + "", "1.1.0", "");
                    gdtWrapper.setStatisticsEnabled(item.itemId > 0);
                    detailAdLayout.addView(gdtWrapper.getCardView());
                } else {
                    LifeOnePictureCard leftPictureCard = new LifeOnePictureCard(activity, 6);
                    leftPictureCard.bindItem(item, 0, 12);
                    leftPictureCard.bindAdData(contentModel + "", "1.1.0", "");
                    leftPictureCard.setNeedStatistics(item.itemId > 0);
                    detailAdLayout.addView(leftPictureCard.getCardView());
                }
            } else if (item.layout == 114) {
                LifeLeftPicItem leftPicItem = new LifeLeftPicItem(activity, 6);
                leftPicItem.bindItem(item, 0, 12);
                leftPicItem.fillAdData(contentModel + "", "1.1.0", "");
                leftPicItem.setNeedStatistics(item.itemId > 0);
                detailAdLayout.addView(leftPicItem.getRootView());
            } else if (item.layout == 102) {
                if (item.actionType.equals("gdt")) {
                    LifeAdCardView gdtWrapper = new LifeAdCardView(activity, 6);
                    gdtWrapper.bindItem(item, 0, 12);
                    gdtWrapper.bindAdText(contentModel + "", "1.1.0", "");
                    gdtWrapper.setStatisticsEnabled(item.itemId > 0);
                    detailAdLayout.addView(gdtWrapper.getCardView());
                } else {
                    LifeMorePictureCard morePictureCard =
                            new LifeMorePictureCard(activity);
                    morePictureCard.bindData(item, 0, 12);
                    morePictureCard.setAdInfo(contentModel + "", "1.1.0", "");
                    morePictureCard.setNeedTongji(item.itemId > 0);
                    detailAdLayout.addView(morePictureCard.getView());
                }
            } else if (item.layout == 113) {
                if (item.actionType.equals("gdt")) {
                    LifeAdCardView gdtWrapper = new LifeAdCardView(activity, 6);
                    gdtWrapper.bindItem(item, 0, 12);
                    gdtWrapper.bindAdText(contentModel + "", "1.1.0", "");
                    gdtWrapper.setStatisticsEnabled(item.itemId > 0);
                    detailAdLayout.addView(gdtWrapper.getCardView());
                } else {
                    LifeUserReadCard userReadCard = new LifeUserReadCard(activity);
                    userReadCard.bind(item, 12);
                    userReadCard.setAdData(contentModel + "", "1.1.0", "");
                    userReadCard.setNeedStatistics(item.itemId > 0);
                    detailAdLayout.addView(userReadCard.getItemView());
                }
            }
        } else {
            detailAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the read task only while the page is visible and the task is allowed. A positive
     * credit count shows a toast 3 seconds later through MSG_SIGN_REWARD, with the credits in arg1
     * and the task name in obj. A status of 1000 records the completion time.
     */
    private void uploadReadTask() {
        if (isTeenagerMode) {
            return;
        }
        if (!isVisibleToUser || !signManager.canDoTask("ZHWNL_READ")) return;
        signManager.upTask("ZHWNL_READ", new CheckinManager.TaskCallback() {
            @Override
            public void onTask(String result, boolean success) {
                if (success) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String task_name = data.optString("task_name");
                            int credits = data.optInt("credits");
                            if (credits > 0) {
                                Message msg = handler.obtainMessage(MSG_SIGN_REWARD, credits, credits, task_name);
                                handler.sendMessageDelayed(msg, 3000);
                                CheckinManager.sDebug = true;
                            }
                        }
                        if (json.optInt("status") == 1000) {
                            signManager.recordTask("ZHWNL_READ", System.currentTimeMillis());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, postId);
    }

    /**
     * An empty list hides the section. Otherwise the one RelatedReadView is rebound and re-added
     * after clearing the layout, so repeated calls do not stack copies.
     */
    private void showRelatedRead() {
        if (isTeenagerMode) {
            return;
        }
        if (relatedList.size() == 0) {
            relatedLayout.setVisibility(View.GONE);
        } else {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedLayout.removeAllViews();
            if (relatedReadView == null) {
                relatedReadView = new RelatedReadView(activity, false);
            }
            relatedReadView.bindData(relatedList, postId, adItemId);
            relatedLayout.addView(relatedReadView.getContainer(),
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Opens the login screen in its plain form, or with direct_type 0 when quick login is
     * possible.
     */
    private void openLogin() {
        if (!CoinLoginHelper.canQuickLogin(ApplicationManager.appContext)) {
            RegistAndLoginActivity.openLoginActivity(activity, "");
        } else {
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            activity.startActivity(intent);
        }

    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Collect state reaches the host only through its onPanelVisible callback.
     */
    private void notifyCollectState(boolean favor) {
        if (callback != null) {
            callback.onPanelVisible(favor);
        }
    }

    /**
     * Tells the host the new state right away, e.g. uncollected (0) reports true. A background
     * thread then posts to the add or cancel endpoint, chosen by the current collectStatus. A
     * status of 1000 sends MSG_COLLECT_FAIL, whose case flips collectStatus and updates the local
     * database. Any other result, an empty reply or bad JSON sends MSG_WEB_RELOAD, which
     * re-reports the unchanged state so the panel reverts.
     */
    private void toggleCollect() {
        if (isTeenagerMode || detailsBean == null) {
            return;
        }
        notifyCollectState(detailsBean.collectStatus == 0);
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> header = new Hashtable<>();
                CommonParams.addCommonParams(appContext, header);
                header.put("app_sign", CommonUtils.signParams(header));

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "post");
                    jsonObject.put("value", adItemId + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url;
                if (detailsBean.collectStatus == 0) {
                    url = "https://pc.newsfeed.example/peacock/api/zhwnl/v1/colls";
                } else {
                    url = "https://pc.newsfeed.example/peacock/api/zhwnl/v1/colls/cancel";
                }

                String result = CommonParams.getInstance().postJson(url, header, jsonObject + "");
                CommonUtils.noOpStringE("result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.optInt("status") == 1000) {
                            handler.sendEmptyMessage(MSG_COLLECT_FAIL);
                        } else {
                            handler.sendEmptyMessage(MSG_WEB_RELOAD);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_WEB_RELOAD);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_WEB_RELOAD);
                }
            }
        });
    }

    /**
     * Defaults apply for missing keys. Fields with their own default keep it when the key is
     * absent, e.g. displayMode stays 28 without "md".
     */
    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromPush = arguments.getBoolean("isIntentFromPush", false);
            postId = arguments.getString("tid", "");
            displayMode = arguments.getInt("md", displayMode);
            isPushRead = arguments.getBoolean("isPushRead", isPushRead);
            adItemId = arguments.getLong("ad_item_id", 0);
            anchorFlag = arguments.getInt("is_anchor", anchorFlag);
            hasAdded = arguments.getBoolean("hasAdded", false);
            isReadMore = arguments.getBoolean("isReadMore", false);
            collId = arguments.getLong("coll_id", -1);
            canShare = arguments.getBoolean("can_share", true);
            rcmdTagType = arguments.getInt("rcmd_tag_type", 0);
            contactScheme = arguments.getString("contact_scheme");
            sourcePos = arguments.getString("pos", "");
            argsJson = arguments.getString("args", "");
            channelMode = arguments.getString("c_m", "");
            transDislikeTags = arguments.getString("transDislikeTags");
            headlineCategoryId = arguments.getInt("headline_category_id", -1);
            showBottomView = arguments.getBoolean("showBottomView", true);
            isTeenagerMode = arguments.getBoolean("isTeenagerMode", false);
        }
    }

    /**
     * Registering here pairs with the unregister in onDestroy. The activity and singleton helpers
     * are taken once and used for the whole fragment lifetime.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        activity = (EFragmentActivity) getActivity();
        appContext = getContext().getApplicationContext();
        settingsManager = AppPreferences.getInstance(appContext);
        locationHelper = LocationHelper.getInstance(appContext);
        userInfo = SettingsCache.getInstance(appContext);
        signManager = CheckinManager.getInstance(appContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the application context and no parent; the container is not used.
        rootView = LayoutInflater.from(appContext).inflate(R.layout.layout_fragment_news_details, null);
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Clears any share return flag left from earlier, so the next onResume only counts a share
        // started from this page.
        ShareManager.shareReturned = false;
        coinManager = ReadAwardPrefs.getInstance(appContext);
        // The fold limits are derived from screenHeight. For example, screenHeight = 1800 with a fold ratio of
        // 0.8 gives min = 1200 and max = 1440.
        webMinHeight = AppConstants.screenHeight * 2 / 3;
        webMaxHeight = (int) (AppConstants.screenHeight * settingsManager.getWebFoldRatio());

        // Arguments must be parsed before initViews, which already relies on isTeenagerMode,
        // rcmdTagType, adItemId and showBottomView.
        parseArguments();
        if (UserPrefs.getInstance(appContext).getUploadContact() == 1) {
            rcmdTagType = 0;
        }
        initViews();

        if (!isTeenagerMode) {
            UserBehaviorTracker.onArticleRead();
        }
        if (adItemId > 0) {
            com.android.elves.b.a(appContext).a();
        }

        return rootView;
    }

    /**
     * Ignored until the first onResume. After that each hint change starts or ends the page view,
     * so time and exposure follow what the pager shows.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!resumed)
            return;

        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onPageStart();
        } else {
            this.isVisibleToUser = false;
            onPageEnd();
        }
    }

    /**
     * The first resume always starts the page view; later ones only do so when visible.
     * resumeReadCountDown runs before paused is cleared because it only acts while paused is true.
     * The WebView is resumed by reflection, and only if onPause paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser || !resumed) {
            onPageStart();
        }
        resumed = true;
        if (!isTeenagerMode && adItemId > 0) {
            resumeReadCountDown();
            requestPushReadAward();
        }
        if (!isTeenagerMode && ShareManager.shareReturned) {
            ShareManager.shareReturned = false;
            uploadShareTask();
            shareCallback.onShareStart();
        }
        paused = false;
        try {
            if (webView != null && webPaused) {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set by a SyncEvent, e.g. after login, so the detail and dynamic data reload with the new
        // account.
        if (needReloadOnResume) {
            needReloadOnResume = false;
            loadDetail(postId);
            loadDynamic(postId);
        }
    }

    /**
     * The first call skips the exposure refresh, since loading triggers its own. Later calls
     * refresh after 500 ms. A push-opened page reports its content id. Other pages report the
     * "args" argument extended with the online count, item id, and theme "1" for head-topic or "2"
     * otherwise.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        lastResumeTime = System.currentTimeMillis();
        if (skipFirstRefresh) {
            skipFirstRefresh = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshExposure();
                }
            }, 500);
        }

        if (isFromPush) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("content_id", postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -6, 28, 0, "", extra.toString());
        } else {
            JSONObject args = null;
            try {
                // A missing or malformed "args" string throws here and is replaced by an empty
                // object, so the report still goes out.
                args = new JSONObject(argsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (args == null) {
                args = new JSONObject();
            }
            try {
                if (callback != null && callback.getOnlineCount() > 0) {
                    args.put("online", callback.getOnlineCount() + "");
                }
                args.put("item_id", adItemId + "");
                if (detailsBean != null) {
                    args.put("theme", "head_topic".equals(detailsBean.themeType) ? "1" :
                            "2");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -2, displayMode, 0, sourcePos, args.toString());
        }
    }

    /**
     * Ends the page view and marks the page paused. For reward items it closes coin dialogs,
     * pauses the countdown and saves the remaining time in CoinRules.textLoadingTime so a later
     * start continues from there. The WebView is paused by reflection and webPaused is recorded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isVisibleToUser || resumed) {
            onPageEnd();
        }
        paused = true;

        if (!isTeenagerMode && adItemId > 0) {
            ReadAwardUtils.dismissCoinDialogs();
            readCountDownView.pauseLoading();
            CoinRules.textLoadingTime = readCountDownView.remainingTime;
        }

        try {
            if (webView != null) {
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                webPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the time since the last onPageStart, e.g. a start at t and an end at t+12000 reports
     * "12000". The start time is then reset to 0, so a second end without a new start reports
     * nothing.
     */
    @Override
    public void onPageEnd() {
        super.onPageEnd();
        if (lastResumeTime > 0) {
            long delta = System.currentTimeMillis() - lastResumeTime;
            if (delta > 0) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("use_time_ms", delta + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit", adItemId, displayMode, 0, sourcePos, extra.toString(), channelMode);
            }
            lastResumeTime = 0;
        }
    }

    /**
     * Returns true only when it actually hid a visible countdown guide.
     */
    public boolean hideCountGuide() {
        if (countGuideLayout != null && countGuideLayout.getVisibility() == View.VISIBLE) {
            countGuideLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Shrinks the coin icon 1 to 0.2 to 0.3 around its left-centre pivot while the amount pops in
     * 0 to 1.2 to 1, all over 1000 ms. A light then sweeps across the countdown width in 800 ms.
     * When the set ends the light hides and the reset animation runs.
     */
    @SuppressLint("SetTextI18n")
    private void playCoinAnim(String coin) {
        if (coinNumber != null && coinIcon != null && readCountDownView != null) {
            coinIcon.setImageResource(R.drawable.icon_jinbi_daojishi);
            coinNumber.setText("+" + coin);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(coinIcon, "scaleX", 1f, 0.2f, 0.3f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(coinIcon, "scaleY", 1f, 0.2f, 0.3f);
            ObjectAnimator lightAnim =
                    ObjectAnimator.ofFloat(lightIcon, "translationX", 0, readCountDownView.getWidth());
            ObjectAnimator coinAnimX = ObjectAnimator.ofFloat(coinNumber, "scaleX", 0f, 1.2f, 1f);
            ObjectAnimator coinAnimY = ObjectAnimator.ofFloat(coinNumber, "scaleY", 0f, 1.2f, 1f);

            scaleXAnim.setDuration(1000);
            scaleYAnim.setDuration(1000);
            coinAnimX.setDuration(1000);
            coinAnimY.setDuration(1000);
            lightAnim.setDuration(800);


            scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            coinAnimX.setInterpolator(new AccelerateDecelerateInterpolator());
            coinAnimY.setInterpolator(new AccelerateDecelerateInterpolator());
            lightAnim.setInterpolator(new LinearInterpolator());

            animatorSet.play(scaleXAnim).with(scaleYAnim).with(coinAnimX).with(coinAnimY).before(lightAnim);

            coinIcon.setPivotX(0);
            // The pivot sits at half the icon height, e.g. a 48px icon pivots at 24px, so it
            // shrinks toward its left edge centre.
            coinIcon.setPivotY(coinIcon.getHeight() >> 1);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lightIcon.setVisibility(View.GONE);
                    playCoinResetAnim();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    coinNumber.setVisibility(View.VISIBLE);
                    lightIcon.setVisibility(View.VISIBLE);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * After a 1000 ms start delay the icon grows back from 0.3 to 1 over 800 ms, and the amount
     * shrinks away over 500 ms. At the end the default icon returns, and the tray guide is
     * re-shown 500 ms later if it was hidden for the coins.
     */
    private void playCoinResetAnim() {
        if (coinIcon != null && coinNumber != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(coinIcon, "scaleX", 0.3f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(coinIcon, "scaleY", 0.3f, 1f);
            ObjectAnimator coinAnimX = ObjectAnimator.ofFloat(coinNumber, "scaleX", 1f, 0f);
            ObjectAnimator coinAnimY = ObjectAnimator.ofFloat(coinNumber, "scaleY", 1f, 0f);

            scaleXAnim.setDuration(800);
            scaleYAnim.setDuration(800);
            coinAnimX.setDuration(500);
            coinAnimY.setDuration(500);

            animatorSet.play(scaleXAnim).with(scaleYAnim).with(coinAnimX).with(coinAnimY);
            coinIcon.setPivotX(0);
            coinIcon.setPivotY((coinIcon.getHeight() >> 1));
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setStartDelay(1000);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (coinIcon != null) {
                        coinIcon.setImageResource(R.drawable.news_icon_default);
                    }
                    if (headTopicGuideShown && coinIcon != null) {
                        coinIcon.postDelayed(() -> animateHeadGuide(false), 500);
                    }
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Joins a number part and a label part into one span. It returns null without an activity,
     * which showChatRoomInfo treats as no count label.
     */
    private Spannable buildCountSpan(String high, String low) {
        if (activity == null) return null;
        SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
        builder.append(high);
        builder.setBold().setFontSize(15, true);
        builder.append(low);
        return builder.create();
    }


    /**
     * Repeated stats with the same online and total counts return early. Online 3 or more shows
     * the online count; otherwise a total above 3 shows the total, capped at "9999+"; otherwise a
     * positive online count shows it; else the count stays hidden. E.g. online 2, total 10 shows
     * "10人参与"; total 12000 shows "9999+". Null data still shows the bottom bar.
     */
    private void showChatRoomInfo(ChatRoomSchemaBean.ChatRoomSchemaData chatRoomCount) {
        if (isTeenagerMode) {
            return;
        }
        if (chatRoomNumText == null || dotView == null || userAvatars == null || bottomLayout == null) {
            return;
        }
        Spannable span = null;
        boolean isShow = true;
        if (chatRoomCount != null) {
            if (stats == null) {
                stats = chatRoomCount.stats;
            } else {
                if (chatRoomCount.stats != null
                        && chatRoomCount.stats.online_count == stats.online_count
                        && chatRoomCount.stats.total_count == stats.total_count) {
                    return;
                }
                stats = chatRoomCount.stats;
            }
            if (stats != null) {
                if (stats.online_count >= 3) {
                    span = buildCountSpan(stats.online_count + "", "在线");
                } else if (stats.total_count > 3) {
                    span = buildCountSpan((stats.total_count > 9999 ? "9999+" : stats.total_count + ""), "人参与");
                } else if (stats.online_count > 0) {
                    span = buildCountSpan(stats.online_count + "", "在线");
                } else {
                    isShow = false;
                }
            }
            // Fills up to three avatar slots; with two images only the first two are loaded and
            // made visible.
            if (isShow && chatRoomCount.user_images != null && chatRoomCount.user_images.size() > 0) {
                int len = 3;
                if (chatRoomCount.user_images.size() <= 3) {
                    len = chatRoomCount.user_images.size();
                }
                for (int i = 0; i < len; i++) {
                    userAvatars[i].loadImage(chatRoomCount.user_images.get(i), R.drawable.person_default);
                    userAvatars[i].setVisibility(View.VISIBLE);
                }
            }

            if (span != null) {
                chatRoomNumText.setText(span);
                chatRoomNumText.setVisibility(View.VISIBLE);
                dotView.setVisibility(View.VISIBLE);
                startDotAnim();
                EventReporter.report("view", -230, 28, 0, "", "");
            } else {
                dotView.setVisibility(View.GONE);
                chatRoomNumText.setVisibility(View.GONE);
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        EventReporter.report("view", -231, 28, 0, "", "");
    }

    /**
     * Last stats shown, kept only to skip redrawing identical counts.
     */
    private ChatRoomSchemaBean.StatsBean stats;

    /**
     * Pulses the dot's alpha between 0 and 1, reversing every 500 ms without end. The animator is
     * created once and reused until stopDotAnim clears it.
     */
    private void startDotAnim() {
        if (dotView != null) {
            if (dotAlphaAnim == null) {
                dotAlphaAnim = ObjectAnimator.ofFloat(dotView, "alpha", 0, 1);
                dotAlphaAnim.setDuration(500);
                dotAlphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
                dotAlphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
            }
            dotAlphaAnim.start();
        }
    }

    /**
     * Ends then cancels the pulse and drops it, so the next start builds a fresh animator.
     */
    private void stopDotAnim() {
        if (dotAlphaAnim != null) {
            dotAlphaAnim.end();
            dotAlphaAnim.cancel();
            dotAlphaAnim = null;
        }
    }

    /**
     * Slides the dot from the line's right end to its left end, e.g. a 300px line and a 20px dot
     * move by -280px. It fades in on each 1000 ms loop. The distance is taken from the widths when
     * the animator is first built.
     */
    private void startGuideAnim() {
        if (guideDot != null && guideLine != null) {
            float transX = guideLine.getWidth() - guideDot.getWidth();
            if (guideTranslateAnim == null) {
                guideTranslateAnim = ObjectAnimator.ofFloat(guideDot, "translationX", 0, -transX);
                guideTranslateAnim.setDuration(1000);
                guideTranslateAnim.setRepeatCount(ObjectAnimator.INFINITE);
                guideTranslateAnim.setRepeatMode(ObjectAnimator.RESTART);
            }
            if (guideAlphaAnim == null) {
                guideAlphaAnim = ObjectAnimator.ofFloat(guideDot, "alpha", 0, 1);
                guideAlphaAnim.setRepeatMode(ObjectAnimator.RESTART);
                guideAlphaAnim.setDuration(1000);
                guideAlphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
            }

            if (guideAnimSet == null) {
                guideAnimSet = new AnimatorSet();
            }
            guideAnimSet.play(guideTranslateAnim).with(guideAlphaAnim);
            guideAnimSet.start();
        }
    }

    /**
     * Dropping the set lets the next startGuideAnim create a new one around the kept animators.
     */
    private void stopGuideAnim() {
        if (guideAnimSet != null) {
            guideAnimSet.end();
            guideAnimSet.cancel();
            guideAnimSet = null;
        }
    }

    /**
     * Binds every view, wires scroll and countdown listeners, and shows the first-time guides. It
     * then starts loading. A preset bean with a positive id and status 1000 renders at once;
     * otherwise any go_to_url opens first and the detail is requested. Dynamic data is always
     * requested, and chat info only when the bottom bar is allowed.
     */
    private void initViews() {
        toastText = rootView.findViewById(R.id.tv_toast);
        coinLayout = rootView.findViewById(R.id.cl_read_coin);

        dotView = rootView.findViewById(R.id.view_dot);
        chatGuideLayout = rootView.findViewById(R.id.ll_chat_guide);
        guideDot = rootView.findViewById(R.id.iv_guide_dot);
        guideLine = rootView.findViewById(R.id.rl_guide_line);
        chatRoomNumText = rootView.findViewById(R.id.tv_chat_room_num);
        userAvatars = new ETNetworkImageView[3];
        userAvatars[0] = rootView.findViewById(R.id.iv_user_avatar1);
        userAvatars[1] = rootView.findViewById(R.id.iv_user_avatar2);
        userAvatars[2] = rootView.findViewById(R.id.iv_user_avatar3);
        userAvatars[0].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        userAvatars[0].setBorder(Color.WHITE, CommonUtils.dpToPx(activity, 1.0f));
        userAvatars[1].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        userAvatars[1].setBorder(Color.WHITE, CommonUtils.dpToPx(activity, 1.0f));
        userAvatars[2].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        userAvatars[2].setBorder(Color.WHITE, CommonUtils.dpToPx(activity, 1.0f));
        goChatLayout = rootView.findViewById(R.id.ll_go_chat);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        scrollView = rootView.findViewById(R.id.scrollview);

        // A finger lift re-checks the head-topic guide. Returning false leaves the touch to the
        // scroll view so scrolling still works.
        scrollView.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                checkHeadTopicGuide();
            }
            return false;
        });
        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollEdge(int edge) {
                // Each scroll edge refreshes exposure and resumes the countdown if the page is
                // ready, the per-post limit is not reached, rewards are enabled and no end request
                // is pending. It reports the swipe with orient 4 for edge 0 and 3 otherwise.
                refreshExposure();
                if (pageReady && readCountDownView != null && !CoinRules.isCountReached(false, postId)
                        && coinEnabled && !coinPending) {
                    readCountDownView.resumeLoading();
                }
                JSONObject extra = new JSONObject();
                try {
                    extra.put("path", "cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity");
                    extra.put("orient", edge == 0 ? 4 : 3);
                    extra.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonUtils.noOpStringE("peacock---->args:" + extra);
                EventReporter.report("scr-swipe", extra);
            }

            @Override
            public void onScrollThreshold() {
                if (isLoginDialogShownToday()) {
                    return;
                }
                if ("head_topic".equals(detailsBean.themeType)) {
                    showHeadTopicChatGuide();
                } else if (!"shopping".equals(detailsBean.themeType)) {
                    showChatGuide();
                }
            }

            @Override
            public void onScrollPosition(int l, int t, int oldl, int oldt, int pos) {
            }
        });
        coinIcon = rootView.findViewById(R.id.iv_coin);
        poiGuide = rootView.findViewById(R.id.tv_poi_guide);
        lightIcon = rootView.findViewById(R.id.iv_light);
        coinNumber = rootView.findViewById(R.id.tv_coin_number);
        webHeader = rootView.findViewById(R.id.tv_web_header);
        slidingLayout = rootView.findViewById(R.id.slidingLayout);

        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model) && model.toLowerCase().startsWith("mi 2")) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  //小米2机型使用软件绘制
        }

        readCoinLayout = rootView.findViewById(R.id.rl_read_coin);
        readTipsText = rootView.findViewById(R.id.tv_read_tips);
        countGuideLayout = rootView.findViewById(R.id.rl_count_guide);
        readCountDownView = rootView.findViewById(R.id.cd_view);

        noDataLayout = rootView.findViewById(R.id.rl_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        loadingView = rootView.findViewById(R.id.loadingView1);
        webContainer = rootView.findViewById(R.id.linearLayout_webview);
        webProgress = rootView.findViewById(R.id.pb_webView);
        inviteLayout =
                (RelativeLayout) rootView.findViewById(R.id.ll_invite);
        inviteLayout.setOnClickListener(this);
        inviteArrow = rootView.findViewById(R.id.iv_invite_arrow);
        inviteText = rootView.findViewById(R.id.tv_invite_friends_2);
        inviteText.setOnClickListener(this);

        heightMoreLayout = rootView.findViewById(R.id.ll_height_more);
        heightMoreLayout.setOnClickListener(this);
        zanLayout = rootView.findViewById(R.id.ll_center_zan);
        zanLayout.setOnClickListener(this);
        dislikeLayout = rootView.findViewById(R.id.ll_center_dislike);
        dislikeLayout.setOnClickListener(this);

        zanText = rootView.findViewById(R.id.tv_center_zan);
        zanIcon = rootView.findViewById(R.id.iv_center_zan);
        zanContainer = rootView.findViewById(R.id.rl_center_zan_layout);

        relatedLayout = rootView.findViewById(R.id.ll_related);
        detailAdLayout = rootView.findViewById(R.id.ll_detail_ad);

        if (!isTeenagerMode) {
            this.chatGuideLayout.setOnClickListener(this);
            goChatLayout.setOnClickListener(this);
            bottomLayout.setOnClickListener(this);
            readCoinLayout.setOnClickListener(this);
            readTipsText.setOnClickListener(this);
            countGuideLayout.setOnClickListener(this);
            // When the countdown completes it hides the team guide and restores the coin icon. A
            // logged-in reader adds 30 seconds to the reading total. Unless the per-post limit is
            // reached, one end request is sent, and coinPending blocks repeats until its TaskState
            // arrives.
            readCountDownView.setOnLoadingFinishListener(new ReadCountDownView.LoadingFinishListener() {
                @Override
                public void onLoadingFinished() {
                    if (poiGuide != null && poiGuide.getVisibility() == View.VISIBLE) {
                        if (readTipsText != null) {
                            readTipsText.setVisibility(View.GONE);
                        }
                        poiGuide.setVisibility(View.GONE);
                    }
                    if (coinIcon != null) {
                        coinIcon.setVisibility(View.VISIBLE);
                    }
                    if (LoginHelper.isLoggedIn(appContext)) {
                        ReadDurationStats.totalReadSeconds += 30;
                    }
                    if (!CoinRules.isCountReached(false, postId) && !coinPending) {
                        coinPending = true;
                        ReadAwardUtils.endReadAward(appContext, false, adItemId + "", postId);
                    }
                }
            });

            coinIcon.setVisibility(View.VISIBLE);
            poiGuide.setVisibility(View.GONE);
            if (!coinAwarded && adItemId > 0) {
                // The countdown guide shows once ever, never for adItemId 1, and hides itself
                // after 5 seconds. Otherwise a logged-out reader sees the login tip once ever.
                if (!coinManager.isHadReadCountDownGuideShow() && adItemId != 1) {
                    countGuideLayout.setVisibility(View.VISIBLE);
                    coinManager.setHadReadCountDownGuideShow(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countGuideLayout.setVisibility(View.GONE);
                        }
                    }, 5000);
                } else if (!LoginHelper.isLoggedIn(appContext) && !coinManager.isHadReadTaskLoginTips()) {
                    readTipsText.setVisibility(View.VISIBLE);
                    readTipsText.setText(getString(R.string.read_award_login_tips3));
                    coinManager.setHadReadTaskLoginTips(true);
                }
            }


            if (rcmdTagType == 3) {
                setInviteBackground();
                inviteLayout.setVisibility(View.VISIBLE);
            } else {
                inviteLayout.setVisibility(View.GONE);
            }
        } else {
            chatGuideLayout.setVisibility(View.GONE);
            countGuideLayout.setVisibility(View.GONE);
            coinLayout.setVisibility(View.GONE);
        }

        // A bean handed in through setDetails is rendered straight away, skipping the detail
        // request. Dynamic data below is still fetched.
        if (detailsBean != null && detailsBean.id > 0 && detailsStatus == 1000) {
            handleDetailStatus(detailsStatus);
        } else {
            loadGoToUrl();
            loadDetail(postId);
        }
        loadDynamic(postId);

        if (showBottomView) {
            loadChatRoomInfo();
        }

        if (adItemId <= 0) {
            zanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the go_to_url argument as an external page before the detail arrives; showDetail later
     * skips reloading the same URL.
     */
    void loadGoToUrl() {
        Bundle args = getArguments();
        if (args != null) {
            String go_to_url = args.getString("go_to_url", "");
            if (!TextUtils.isEmpty(go_to_url)) {
                loadExtUrl(LifeDetailsActivity.dealWithBaiduUrl(getContext(), go_to_url));
            }
        }
    }

    /**
     * Shows the coin tray guide once, for head-topic posts only. The page must be unfolded,
     * related reads visible, no chat guide shown now, and the head-topic chat guide already shown
     * at least twice. It appears once the related-read item's bottom on screen reaches above the
     * scroll view's bottom.
     */
    private void checkHeadTopicGuide() {
        if (isTeenagerMode) {
            return;
        }
        if (!headTopicGuideShown
                && "head_topic".equals(detailsBean.themeType)
                && heightMoreLayout.getVisibility() == View.GONE
                && relatedLayout.getVisibility() == View.VISIBLE
                && !guideShown && coinManager != null
                && coinManager.getTopicChatGuideShow() >= 2) {
            View gdtView = relatedReadView.getGdtView();
            if (gdtView != null) {
                int[] location = new int[2];
                gdtView.getLocationOnScreen(location);
                int slotHeight = scrollView.getBottom();
                if (location[1] + gdtView.getMeasuredHeight() <= slotHeight) {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("item_id", adItemId + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("view", -241, 28, 0, "", extra.toString());
                    headTopicGuideShown = true;
                    final View guideView = rootView.findViewById(R.id.iv_guide_head_topic);
                    final TextView headGuideText = rootView.findViewById(R.id.tv_guide_head_topic);
                    final View sanjiaoView = rootView.findViewById(R.id.iv_sanjiao);
                    guideView.setOnClickListener(v -> {
                        EventReporter.report("click", -241, 28, 0, "", extra.toString());
                        if (callback != null) {
                            callback.onBottomAction(false);
                        }
                    });
                    guideView.setVisibility(View.VISIBLE);
                    animateHeadGuide(false);
                    // Animates the guide text appearing on API 19 and above; older devices just
                    // switch it visible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
                    }
                    headGuideText.setText(LotteryHelper.getCoinTrayTips(activity));
                    headGuideText.setVisibility(View.VISIBLE);
                    sanjiaoView.setVisibility(View.VISIBLE);
                    headGuideText.postDelayed(() -> {
                        headGuideText.setVisibility(View.GONE);
                        sanjiaoView.setVisibility(View.GONE);
                    }, 3000);
                }
            }
        }
    }

    /**
     * Hiding sets the guide GONE at once and scales 1 to 0.7. Showing makes it visible and scales
     * 1 to 1.7 with overshoot. Both run for 1000 ms.
     */
    private void animateHeadGuide(boolean shouldHide) {
        if (isTeenagerMode) {
            return;
        }
        View guideView = rootView.findViewById(R.id.iv_guide_head_topic);
        if (guideView == null) {
            return;
        }
        float[] scales;
        if (shouldHide) {
            scales = new float[]{1, 0.7f};
        } else {
            scales = new float[]{1, 1.7f};
        }
        guideView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideView, "scaleX", scales);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideView, "scaleY", scales);
        if (!shouldHide) {
            scaleX.setInterpolator(new OvershootInterpolator());
            scaleY.setInterpolator(new OvershootInterpolator());
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.play(scaleX).with(scaleY);
        set.start();
    }

    /**
     * Errors from the history view are logged so a bad batch does not crash the page.
     */
    public void appendChatMessages(List<ChatRoomMessage> data) {
        if (chatHistoryView != null) {
            try {
                chatHistoryView.appendMessages(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses the caller's list in place before handing it over, so the caller sees its list
     * reversed afterwards.
     */
    public void addHistoryMessages(List<ChatRoomMessage> data) {
        if (chatHistoryView != null) {
            try {
                Collections.reverse(data);
                chatHistoryView.setMessages(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshChatHistory() {
        if (chatHistoryView != null) {
            chatHistoryView.reportViewIfVisible();
        }
    }

    /**
     * Requests the chat-room schema once at a time. A failed response is cast to the schema type
     * and shown as null data, which still reveals the bottom bar.
     */
    public void loadChatRoomInfo() {
        if (isTeenagerMode) {
            return;
        }
        if (activity ==
                null || loadingChatRoom) {
            return;
        }
        loadingChatRoom = true;
        ChatRoomApi.getChatRoomSchema(adItemId + "", new ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleEmptySchema((ChatRoomSchemaBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSchema((ChatRoomSchemaBean) response);
            }

            public void handleSchema(@NonNull ChatRoomSchemaBean schemaBean) {
                if (schemaBean.data != null) {
                    showChatRoomInfo(schemaBean.data);
                }
            }

            public void handleEmptySchema(@NonNull ChatRoomSchemaBean schemaBean) {
                showChatRoomInfo((ChatRoomSchemaBean.ChatRoomSchemaData) null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingChatRoom = false;
            }

            @Override
            public void onError(VolleyError error) {
                loadingChatRoom = false;
            }
        });
    }

    /**
     * Shown only while the stored head-topic guide count is below 2, and each showing raises it.
     * The guide slides in from the screen's right over 600 ms after 1200 ms, and the dot animation
     * starts at 2000 ms.
     */
    private void showHeadTopicChatGuide() {
        if (isTeenagerMode) {
            return;
        }
        if (!guideShown && coinManager != null
                && coinManager.getTopicChatGuideShow() < 2 && chatGuideLayout != null) {
            guideShown = true;
            int viewedHeads = coinManager.getTopicChatGuideShow();
            viewedHeads++;
            coinManager.setTopicChatGuideShow(viewedHeads);
            if (callback != null) {
                callback.onGuideShown();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatGuideLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(chatGuideLayout,
                            "translationX", AppConstants.screenWidth, 0);
                    animator.setDuration(600);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                    animator.start();
                }
            }, 1200);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGuideAnim();
                }
            }, 2000);
        }
    }

    /**
     * Only hides the guide this fragment showed and that is still visible, stopping its dot
     * animation too.
     */
    public void hideChatGuide() {
        if (isTeenagerMode) {
            return;
        }
        if (guideShown && chatGuideLayout != null && chatGuideLayout.getVisibility() == View.VISIBLE) {
            chatGuideLayout.setVisibility(View.GONE);
            stopGuideAnim();
        }
    }

    /**
     * Shown at most three times ever, counted in stored preferences, and once per fragment through
     * guideShown.
     */
    private void showChatGuide() {
        if (isTeenagerMode) {
            return;
        }
        if (guideShown || coinManager == null ||
                coinManager.getChatGuideShow() >= 3 || chatGuideLayout == null) {
            return;
        }
        guideShown = true;
        chatGuideLayout.setVisibility(View.VISIBLE);
        int times = coinManager.getChatGuideShow();
        times++;
        coinManager.setChatGuideShow(times);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startGuideAnim();
            }
        }, 500);
    }

    /**
     * True when the stored login tip time falls on today; a stored 0 counts as not today.
     */
    private boolean isLoginDialogShownToday() {
        long lastTime = coinManager.getShowLoginTipsDialogTime();
        return !CommonUtils.isNotToday(lastTime);
    }

    /**
     * RTEXT posts load the body as inline HTML and EXT_URL posts load their URL. Both raise a
     * non-positive adItemId to 1. The common tail shows reward, dislike, praise and collect
     * controls. adItemId 1 marks the page ready at once, so the countdown does not wait for
     * progress.
     */
    private void showDetail() {
        isExtUrl = false;

        if (detailsBean.type.equals("RTEXT")) {
            if (adItemId <= 0) adItemId = 1;
            if (detailsBean.sourceFlag == -1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWebHeader();
                    }
                }, 300);
            }
            webContainer.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.GONE);

            initWebView();
            if (webView != null) {
                webView.hasNavigated = false;
                webView.touched = false;
                webView.clearReloadCounts();
                String body = detailsBean.content;
                // Wraps the body with a device-width viewport and scales images to fit. On load
                // the script replaces each br with a 4px div, always taking index 0, because the
                // element list is live and shrinks after each replacement.
                webView.loadDataWithBaseURL("LifeDetalisActivity", "<html><head><meta " +
                        "name=\"viewport\" content=\"initial-scale=1.0,width=device-width\" " +
                        "/>" +
                        "<style>img{max-width:100%;height:auto !important;}</style></head><body>" +
                        body +
                        "<script>\n" +
                        "        var old = window.onload;\n" +
                        "        window.onload = function() {\n" +
                        "            var br_col = document.getElementsByTagName('br');\n" +
                        "            for (var i = 0, len = br_col.length; i < len; i++) {\n" +
                        "                br_col[0].outerHTML = '<div class=\"br\" " +
                        "style=\"height:4px;\"></div>';\n" +
                        "            }\n" +
                        "            old && old();\n" +
                        "        }\n" +
                        "    </script></body></html>", "text/html", "UTF-8", null);
            }
            loadingView.setVisibility(View.GONE);
        } else if (detailsBean.type.equals("EXT_URL")) {
            if (adItemId <= 0) adItemId = 1;
            // Skips reloading when the WebView already shows this URL, e.g. one opened earlier
            // through loadGoToUrl.
            if (webView == null
                    || !TextUtils.equals(webView.getOriginalUrl(), detailsBean.url)) {
                loadExtUrl(detailsBean.url);
            }
            // rcmdTagType 3 switches to shopping mode: no sliding header, the invite bar shows and
            // its arrow starts bouncing 500 ms later. Other values show the source header instead.
            if (rcmdTagType != 3) {
                shoppingMode = false;
                showWebHeader();
                inviteLayout.setVisibility(View.GONE);
            } else {
                shoppingMode = true;
                inviteLayout.setVisibility(View.VISIBLE);
                EventReporter.report("view", -203, 28, 0, "", "");
                slidingLayout.setSlidingDistance(0);
                inviteArrow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startInviteArrowAnim();
                    }
                }, 500);
            }
            expandForShopping();
        }
        if (adItemId > 0) {
            readCoinLayout.setVisibility(View.VISIBLE);
        }
        if (adItemId == 1) {
            pageReady = true;
        }
        if (!coinAwarded && adItemId > 0) {
            ReadAwardUtils.startReadAward(appContext, false, adItemId + "");
        }
        if (adItemId > 0) {
            dislikeLayout.setVisibility(View.VISIBLE);
        } else {
            dislikeLayout.setVisibility(View.GONE);
        }

        updatePraiseView();

        // The local database decides the collect state; shopping pages do not push it to the host.
        if (adItemId != 0) {
            loadCollectState();
        }

        if (!shoppingMode) {
            updateCollectState();
        }
    }

    /**
     * Marks the page external, so the loading spinner may show, and folds the container to
     * webMaxHeight with the "more" bar visible. Height reports then adjust the size. The WebView's
     * navigation and reload state is cleared before the load.
     */
    private void loadExtUrl(String url) {
        isExtUrl = true;
        webContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)
                webContainer.getLayoutParams();
        containerParam.height = webMaxHeight;
        webContainer.setLayoutParams(containerParam);
        webContainer.requestLayout();

        heightMoreLayout.setVisibility(View.VISIBLE);
        EventReporter.report("view", -205, 28, 0, "", "");
        initWebView();
        if (webView != null) {
            webView.hasNavigated = false;
            webView.touched = false;
            webView.clearReloadCounts();
            if (hasAdded) {
                webView.loadUrl(url + "?alert=1");
            } else {
                webView.loadUrl(url);
            }

        }
    }

    /**
     * Shopping posts are always shown unfolded. This runs after every height report, undoing any
     * fold that report applied.
     */
    private void expandForShopping() {
        if (detailsBean != null
                && TextUtils.equals(detailsBean.themeType, "shopping")) {
            heightMoreLayout.setVisibility(View.GONE);
            detailAdLayout.setVisibility(View.VISIBLE);
            zanContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            webContainer.setLayoutParams(containerParams);
            if (webView != null) {
                LinearLayout.LayoutParams webViewParams = (LinearLayout.LayoutParams)
                        webView.getLayoutParams();
                webViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                webView.setLayoutParams(webViewParams);
            }
        }
    }

    private void setInviteBackground() {
        int color = appContext.getResources().getColor(R.color.color_efefef);
        inviteLayout.setBackgroundColor(CommonUtils.applyAlphaScale(color, 1.0f));
    }

    /**
     * Moves the arrow 6dp down in 200 ms, holds 200 ms, moves back in 200 ms and holds again. The
     * holds are target-less ValueAnimators used as pauses. The set restarts when it ends, unless
     * it was cancelled or the activity is gone.
     */
    private void startInviteArrowAnim() {
        float originPos = inviteArrow.getY();
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(inviteArrow, "Y", originPos,
                originPos + CommonUtils.dpToPx(appContext, 6));
        upAnim.setDuration(200);
        ValueAnimator pauseAnim1 = ValueAnimator.ofInt(0, 100);
        pauseAnim1.setDuration(200);
        ObjectAnimator dwonAnim = ObjectAnimator.ofFloat(inviteArrow, "Y",
                originPos + CommonUtils.dpToPx(appContext, 6), originPos);
        dwonAnim.setDuration(200);
        ValueAnimator pauseAnim2 = ValueAnimator.ofInt(0, 100);
        pauseAnim2.setDuration(200);
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(upAnim, pauseAnim1, dwonAnim, pauseAnim2);
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && CommonUtils.isContextAlive(activity)) {
                    set.start();
                }
            }
        });
        set.start();
    }

    /**
     * Creates the WebView once and adds it to the container; later loads reuse it until
     * onDestroyView destroys it. The container's minimum height is webMinHeight, and text zoom
     * comes from the stored preference.
     */
    private void initWebView() {    //创建webview
        if (webView == null) {
            try {
                webView = new ETWebView(activity);
                webView.setIsNeedReceive(true);
                webContainer.setMinimumHeight(webMinHeight);
                webView.bindActivity(activity, true);
                webView.setBackgroundResource(R.color.white);
                webView.setScrollContainer(false);
                // An external page first gets a very tall fixed height (10 × screenHeight) so it can lay
                // out before the webh: report resizes it. Inline content starts at WRAP_CONTENT.
                int webHeight = isExtUrl ? AppConstants.screenHeight * 10 : LinearLayout.LayoutParams
                        .WRAP_CONTENT;
                webContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webHeight));
                WebSettings settings = webView.getSettings();
                settings.setTextZoom(AppPreferences.getInstance(appContext).getWebViewSize());

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        urlRedirected = true;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.contains("zhwnl://tools/share")) {
                                String shareChannel = "";
                                if (url.contains("=")) {
                                    shareChannel = TextUtils.substring(url, TextUtils.indexOf(url, "=") + 1, url.length());
                                }
                                share(shareChannel, false);
                                return true;
                            } else if (url.startsWith("webh:")) {
                                // 页面通过 webh: 链接回传内容高度
                                try {
                                    // The reported height is treated as dp and converted to
                                    // pixels. Any report first unfolds the page and shows the ad
                                    // and praise rows.
                                    if (heightLocked) return true;
                                    int height = Integer.valueOf(url.trim().replace("webh:", ""));
                                    height = CommonUtils.dpToPx(appContext, height);

                                    heightMoreLayout.setVisibility(View.GONE);
                                    detailAdLayout.setVisibility(View.VISIBLE);
                                    zanContainer.setVisibility(View.VISIBLE);

                                    // With webMinHeight 1200, a first report of 800 only schedules
                                    // a fresh measurement 500 ms later. A second 800 sets the
                                    // height to 800, and a second 100 is raised to 1200 because it
                                    // is below 150.
                                    if (height < webMinHeight) {
                                        if (lastWebHeight == -1) {
                                            if (handler.hasMessages(MSG_SHARE_TASK)) {
                                                handler.removeMessages(MSG_SHARE_TASK);
                                            }
                                            handler.sendEmptyMessageDelayed(MSG_SHARE_TASK, 500);
                                        } else {
                                            if (height < 150) {
                                                height = webMinHeight;
                                            }
                                            LinearLayout.LayoutParams params = (LinearLayout
                                                    .LayoutParams)
                                                    webView.getLayoutParams();
                                            params.height = height;
                                            webView.setLayoutParams(params);
                                            webContainer.setMinimumHeight(height);
                                            webView.requestLayout();
                                        }

                                        lastWebHeight = height;
                                    } else {
                                        // Taller than webMaxHeight on an unexpanded page: the view
                                        // is fixed at webMaxHeight, the "more" bar returns, and
                                        // the ad and praise rows hide again.
                                        if (height > webMaxHeight && webMaxHeight > 0) {
                                            if (!webExpanded) {
                                                LinearLayout.LayoutParams params = (LinearLayout
                                                        .LayoutParams)
                                                        webView.getLayoutParams();
                                                params.height = webMaxHeight;
                                                webView.setLayoutParams(params);
                                                webContainer.setMinimumHeight(webMaxHeight);
                                                webView.requestLayout();
                                                heightMoreLayout.setVisibility(View.VISIBLE);
                                                EventReporter.report("view", -205, 28, 0, "", "");

                                                detailAdLayout.setVisibility(View.GONE);
                                                zanContainer.setVisibility(View.GONE);
                                            }
                                        } else if (lastWebHeight != -1 && height > lastWebHeight + 30) {
                                            // After a short report, a report more than 30px taller
                                            // switches back to WRAP_CONTENT, keeping at least half
                                            // the new height.
                                            LinearLayout.LayoutParams params = (LinearLayout
                                                    .LayoutParams)
                                                    webView.getLayoutParams();
                                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            webView.setLayoutParams(params);
                                            webView.setMinimumHeight(height / 2);
                                            webView.requestLayout();
                                        }

                                        lastWebHeight = -1;
                                    }
                                    expandForShopping();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            } else if (url.startsWith(CommonUtils.shareBaseUrl)) {
                                if (CommonUtils.openLifeDetailLink(activity, url, adItemId)) {
                                    return true;
                                }
                            }

                            // After the reader has navigated, links no longer load in place. They
                            // go to the scheme handler or open in a new WebViewActivity, and
                            // add-data links on real items are reported as reminders.
                            if (webView.hasNavigated) {
                                if (url.startsWith("zhwnl://main/adddata") && adItemId > 0) {
                                    EventReporter.report("remind", adItemId, 1, 0, "", "");
                                }
                                if (!CommonUtils.handleScheme(activity, url)) {
                                    Intent intent = new Intent(activity, WebViewActivity.class);
                                    intent.putExtra("webUrl", url);
                                    startActivity(intent);
                                }
                                return true;
                            }
                            view.loadUrl(url);
                        }

                        // Shortcut to hide the bar when both the load and the fake animation have
                        // already finished.
                        if (pageLoaded && progressDone) {
                            webProgress.setProgress(100);
                            webProgress.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        pageStartTime = System.currentTimeMillis();
                        pageLoaded = false;
                        urlRedirected = false;
                        webProgress.setProgress(0);
                        webProgress.setVisibility(View.VISIBLE);
                        if (progressAnim != null) {
                            progressAnim.cancel();
                        }
                        startProgressAnim();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!urlRedirected) {
                            if (detailsListener != null && pageStartTime > 0) {
                                detailsListener.onCdnLoaded(System.currentTimeMillis() - pageStartTime);
                            }
                            pageStartTime = System.currentTimeMillis();
                        }

                        if (webView != null && !webView.hasNavigated) {
                            if (handler.hasMessages(MSG_SHARE_TASK)) {
                                handler.removeMessages(MSG_SHARE_TASK);
                            }
                            handler.sendEmptyMessageDelayed(MSG_SHARE_TASK, 800);
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDone) {
                                    webProgress.setProgress(100);
                                    webProgress.setVisibility(View.GONE);
                                }
                                pageLoaded = true;
                                if (isNotFoundPage(view.getUrl(), view.getTitle())) {
                                    reportNotFoundPage();
                                }
                            }
                        }, 1000);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if (errorCode != WebViewClient.ERROR_HOST_LOOKUP
                                && errorCode != 404) {
                            handler.obtainMessage(MSG_LOAD_TIMEOUT).sendToTarget();
                        } else {
                            handler.obtainMessage(MSG_DELETED, 1).sendToTarget();
                        }
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    // Progress 60 hides the spinner, and external pages below 60 show it. Progress
                    // 40 marks the page ready for the countdown. Inline content at 100 marks
                    // itself loaded one second later, since it does not rely on onPageFinished.
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress >= 60) {
                            loadingView.setVisibility(View.GONE);
                        } else if (isExtUrl) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        if (newProgress >= 40) {
                            pageReady = true;
                        }
                        if (!isExtUrl && newProgress == 100) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDone) {
                                        webProgress.setProgress(100);
                                        webProgress.setVisibility(View.GONE);
                                    }
                                    pageLoaded = true;
                                }
                            }, 1000);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //是否为无法找到页面
    private boolean isNotFoundPage(String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return false;
        }

        try {
            List<InitInfoBean.NotFoundDetect> list = AppPreferences.getInstance(appContext).getNotFoundDetect();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    InitInfoBean.NotFoundDetect detect = list.get(i);
                    if (url.contains(detect.url)) {
                        if (TextUtils.isEmpty(detect.text) || title.contains(detect.text)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 无法找到页面回传服务器
     */
    private void reportNotFoundPage() {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final Hashtable<String, String> header = new Hashtable<String, String>();
                    JSONObject json = new JSONObject();

                    CommonParams.addCommonParams(ApplicationManager.appContext, header);
                    header.put("app_sign", CommonUtils.signParams(header));

                    json.put("item_id", adItemId);
                    json.put("post_id", postId);
                    CommonParams.getInstance().postJson("https://pc" +
                            ".newsfeed.example/peacock/api/zhwnl/headline/disable", header, json
                            .toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the bar to 90% over 1500 ms, e.g. animated value 0.5 sets 45. The final 100 and hiding
     * happen only once pageLoaded is also true, from whichever side finishes last.
     */
    private void startProgressAnim() {
        progressAnim = ValueAnimator.ofFloat(0, 1);
        progressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnim.setDuration(1500);
        progressAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressDone = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressDone = true;
                if (pageLoaded) {
                    webProgress.setProgress(100);
                    webProgress.setVisibility(View.GONE);
                }
            }
        });
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                webProgress.setProgress((int) (percent * 90));
            }
        });
        progressAnim.start();
    }

    /**
     * A count below 1 shows the bare label; otherwise the count is formatted before it. The liked
     * state picks both the icon and the theme text colour.
     */
    private void updatePraiseView() {
        if (detailsBean == null) {
            return;
        }
        if (detailsBean.likeCount < 1) {
            zanText.setText("赞");
        } else {
            zanText.setText(CommonUtils.formatWan((long) detailsBean.likeCount) + "赞");
        }
        int image;
        if (detailsBean.isLike == 0) {
            image = R.drawable.feed_icon_zan4;
        } else {
            image = R.drawable.feed_icon_zan3;
        }
        zanIcon.setImageResource(image);
        zanText.setTextColor(detailsBean.isLike == 0
                ? getResources().getColor(R.color.color_333333)
                : AppConstants.THEME_COLOR);
    }

    /**
     * Reports collected as any non-zero status; it is skipped without a bean or for item 0.
     */
    private void updateCollectState() {    //文章收藏状态变化
        if (isTeenagerMode) {
            return;
        }
        if (detailsBean == null || adItemId == 0) {
            return;
        }
        notifyCollectState(detailsBean.collectStatus != 0);
    }

    /**
     * The local database, not the server, is the source here; MSG_COLLECT_FAIL and MSG_CHAT_READY
     * update the bean afterwards.
     */
    private void loadCollectState() {    //获得收藏状态
        if (isTeenagerMode) {
            return;
        }
        if (CalendarDatabaseManager.getInstance(appContext).isCollected("post", adItemId + "")) {
            detailsBean.collectStatus = 1;
        } else {
            detailsBean.collectStatus = 0;
        }
    }

    /**
     * Called from the main thread for detail replies (state 0) and from a worker thread for
     * dynamic replies (state 1). Both merge into the same bean. The share title is refreshed and
     * the URL normalised on every merge.
     */
    private void parseDetail(int state, String json) {
        if (detailsBean == null) {
            detailsBean = new DetailsBean();
        }
        detailsBean.fromJsonMerge(state, json);
        shareTitle = detailsBean.title;

        detailsBean.url = LifeDetailsActivity.dealWithBaiduUrl(getContext(), detailsBean.url);
    }

    /**
     * A status of 1000 with data merges it. Any reply, even unparsable, then goes through
     * handleDetailStatus with the status read so far, 0 by default. A network error shows a toast
     * and takes the failure path.
     */
    private void loadDetail(String tid) {
        PostInteractionManager.loadPostDetail(getContext(), tid, new ActivityCallback(getActivity()) {
            @Override
            public void onSuccess(@NonNull String response) {
                int status = 0;
                try {
                    final JSONObject json = new JSONObject(response);
                    status = json.optInt("status", 0);
                    if (status == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            parseDetail(0, data.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleDetailStatus(status);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                handleDetailStatus(0);
            }

            @Override
            public void onEmpty() {

            }
        });

    }

    /**
     * Must be called before onCreateView for initViews to skip the network load.
     */
    public void setDetails(int result, DetailsBean bean) {
        detailsBean = bean;
        detailsStatus = result;
    }

    /**
     * 4010 sends MSG_DELETED without obj, which shows the publish-error text and keeps retry. 1000
     * renders the page. Anything else shows the load-failed state unless content is already on
     * screen.
     */
    private void handleDetailStatus(int status) {
        if (handler == null) {
            return;
        }
        if (status == 4010) {
            detailReady = false;
            Message message = handler.obtainMessage();
            message.what = MSG_DELETED;
            handler.sendMessage(message);
        } else if (status == 1000) {
            Message message = handler.obtainMessage();
            message.what = TYPE_SIGN_READ;
            handler.sendMessage(message);
        } else {
            detailReady = false;
            handler.sendEmptyMessage(MSG_LOAD_FINISH);
        }
    }

    /**
     * Fetches counts and state on a plain thread with a signed header. The auth token encodes the
     * access token, platform and device. A 1000 reply merges as state 1 and sets commentsLoaded,
     * and if the detail is already shown it sends MSG_COLLECT_OK. It runs again after every praise
     * attempt.
     */
    private void loadDynamic(final String postId) {
        new Thread() {
            @Override
            public void run() {
                int result = 0;
                try {
                    JSONObject object = new JSONObject();
                    object.put("acctk", userInfo.getAccessToken());
                    object.put("up", "ANDROID");
                    object.put("device", userInfo.getDevice());
                    String token = EncryptUtil.encode(object.toString().getBytes());

                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo
                            (appContext.getPackageName(), 0);
                    String localVer = packageInfo.versionCode + "";
                    Hashtable<String, String> header = new Hashtable<String, String>();
                    header.put("app_key", "YOUR_APP_KEY");
                    header.put("app_ts", System.currentTimeMillis() + "");
                    header.put("devid", CommonUtils.deviceMd5Full());
                    header.put("local_svc_version", localVer);
                    header.put("auth_token", token);
                    header.put("uid", userInfo.getUid());
                    header.put("post_id", postId);
                    if (adItemId != 0) {
                        header.put("item_id", adItemId + "");
                    } else {
                        header.put("item_id", "");
                    }
                    header.put("locale", "zh_CN");
                    header.put("model", Build.MODEL);
                    header.put("brand", Build.MANUFACTURER);
                    header.put("imei_idfa", locationHelper.getImei());
                    header.put("vercode", new DeviceInfo(appContext).getVersionCode() + "");

                    CommonParams.addCommonParams(ApplicationManager.appContext, header);
                    header.put("app_sign", CommonUtils.signParams(header));

                    String url = ("https://client-api.newsfeed.example/lizhi/api/post/detail/dynamic");
                    String result_json = CommonParams.getInstance().doGet(url, header);

                    JSONObject json = new JSONObject(result_json);
                    result = json.optInt("status", 0);
                    CommonUtils.noOpStringE("details desc=" + json.optString("desc"));
                    if (result == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            parseDetail(1, data.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == 1000) {
                    commentsLoaded = true;
                    if (detailReady) {
                        handler.sendEmptyMessage(MSG_COLLECT_OK);
                    }
                }
            }
        }.start();
    }

    /**
     * Checks the network, then works on a thread. isPraising drops taps while one is in flight.
     * The bean changes before the request, and liking also clears an unlike. A failure reverts it:
     * e.g. 10 likes become 11, then 10 again, with any unlike restored. Both outcomes end in
     * MSG_PRAISE_START to refresh and record the event.
     */
    private void togglePraise() {
        if (!CommonParams.isNetworkAvailable(appContext)) {
            CommonUtils.showToastCompat(appContext, appContext.getString(R.string.checknet));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean praise;
                int result = 0;
                if (isPraising) return;
                isPraising = true;
                if (detailsBean.isLike == 0) {
                    praise = true;
                } else {
                    praise = false;
                }
                int sBuryStatus = detailsBean.isUnlike;
                if (praise) {
                    ScaleAnimHelper.getInstance().playScaleAnimation(zanIcon);
                    detailsBean.isLike = 1;
                    detailsBean.likeCount++;
                    if (detailsBean.isUnlike == 1) {
                        detailsBean.isUnlike = 0;
                        detailsBean.unlikeCount--;
                    }
                } else {
                    detailsBean.isLike = 0;
                    detailsBean.likeCount--;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsBean == null) return;
                        try {
                            updatePraiseView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                try {
                    String returnString =
                            PostInteractionManager.getInstance().praisePost(appContext, detailsBean.id + "", praise, adItemId, true);
                    if (!TextUtils.isEmpty(returnString)
                            && new JSONObject(returnString).optInt("status", 0) == 1000) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                if (result != 0) {
                    handler.sendEmptyMessage(MSG_PRAISE_START);
                } else {
                    Message message;
                    if (praise) {
                        message = handler.obtainMessage();
                        message.what = MSG_PRAISE_END;
                        message.obj = appContext.getString(R.string.praise_failed);
                        handler.sendMessage(message);
                        detailsBean.isLike = 0;
                        detailsBean.likeCount--;
                        if (sBuryStatus == 1) {  //恢复原来的踩状态
                            detailsBean.isUnlike = 1;
                            detailsBean.unlikeCount++;
                        }
                    } else {
                        message = handler.obtainMessage();
                        message.what = MSG_PRAISE_END;
                        message.obj = appContext.getString(R.string.unpraise_failed);
                        handler.sendMessage(message);
                        detailsBean.isLike = 1;
                        detailsBean.likeCount++;
                    }
                    handler.sendEmptyMessage(MSG_PRAISE_START);
                }
                isPraising = false;
            }
        }.start();
    }

    /**
     * Maps the reply status to a toast text: 1000, 1005 and 4010 have their own messages, and any
     * other value, including no reply, shows the failure text.
     */
    private void report(final int type, final String text) {
        new Thread() {
            @Override
            public void run() {
                int result = 0;
                try {
                    String returnString = PostInteractionManager.getInstance().reportPost(appContext, detailsBean.id + "", type, text);
                    if (!TextUtils.isEmpty(returnString)) {
                        JSONObject jsonBean = new JSONObject(returnString);
                        result = jsonBean.optInt("status", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                message.what = MSG_PRAISE_END;
                switch (result) {
                    case 1000:
                        message.obj = appContext.getString(R.string.jubao_success);
                        break;
                    case 1005:
                        message.obj = appContext.getString(R.string.jubao_exist);
                        break;
                    case 4010:
                        message.obj = appContext.getString(R.string.jubao_thread_delete);
                        break;
                    default:
                        message.obj = appContext.getString(R.string.jubao_failed);
                        break;
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Only asks the server when the post is not yet collected; a 1000 reply marks it collected
     * through MSG_CHAT_READY.
     */
    private void onCollectAction() {
        if (detailsBean.collectStatus == 0) {
            loadCollectStats();
        }
    }

    /**
     * Removes every pending message and delayed runnable so none fires after destruction, then
     * unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    /**
     * Detaches the WebView before destroying it and clears its clients, so no callback reaches the
     * fragment afterwards. Nulling it lets initWebView build a new one if views are recreated.
     */
    @Override
    public void onDestroyView() {
        try {
            if (webView != null) {
                ((LinearLayout) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    /**
     * Saves the per-post reward count and posts the praise snapshot when one was recorded. A page
     * opened from a collection (collId > 0) that is now uncollected posts a removal event. It also
     * stops the dot, guide and chat polling.
     */
    public void onExit() {
        if (CoinRules.taskCounts.containsKey(postId)) {
            CalendarDatabaseManager.getInstance(appContext).saveReadAward(postId,
                    CoinRules.taskCounts.get(postId).intValue());
        }
        if (eventBean.type != 0 && eventBean.id > 0) {
            EventBus.getDefault().post(eventBean);
        }
        if (collId > 0 && detailsBean != null && detailsBean.collectStatus == 0) {
            EventBus.getDefault().post(new CollectRemovedEvent(collId));
        }
        try {
            stopDotAnim();
            stopGuideAnim();
            if (chatHistoryView != null) {
                chatHistoryView.stopPolling();
                chatHistoryView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as uploadReadTask for the share task, except that the reward toast is sent at once
     * and no post id is passed.
     */
    private void uploadShareTask() {
        if (!signManager.canDoTask("ZHWNL_SHARE")) return;
        signManager.upTask("ZHWNL_SHARE", new CheckinManager.TaskCallback() {
            @Override
            public void onTask(String result, boolean success) {
                MLog.e(CommonKeys.creditTaskRelativeKey, "分享-->" + success);
                if (success) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            int credits = data.optInt("credits");
                            String task_name = data.optString("task_name");
                            if (credits > 0) {
                                handler.obtainMessage(MSG_SIGN_REWARD, credits, credits, task_name)
                                        .sendToTarget();
                            }
                        }
                        if (json.optInt("status") == 1000) {
                            signManager.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "");
    }

    /**
     * 检查广告位和相关阅读的曝光
     */
    public void refreshExposure() {
        try {
            // The top limit for exposure is twice the status bar height plus 48 dp. The bottom
            // limit is 50 dp above screenHeight.
            int minT =
                    CommonUtils.getStatusBarHeight(activity) + CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx
                            (activity, 48);
            // With a 1920px screen and 50dp at density 3, the bottom limit is 1770px. The ad is
            // checked only when ad JSON exists.
            int maxB = AppConstants.screenHeight - CommonUtils.dpToPx(activity, 50);
            if (detailAdJson != null) {
                ExposureUtil.reportExposure(detailAdLayout, minT, maxB);
            }
            ExposureUtil.reportExposure(relatedLayout, minT, maxB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches related-read groups on the shared pool. On status 1000 the list is cleared and
     * rebuilt. MSG_RELATED_READY is only sent for a non-empty array, so an empty reply leaves the
     * old views. Groups of type 1 may also carry the detail ad JSON.
     */
    private void loadRelatedRead() {
        if (isTeenagerMode) {
            return;
        }
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("acctk", userInfo.getAccessToken());
                    object.put("up", "ANDROID");
                    object.put("device", userInfo.getDevice());
                    String token = EncryptUtil.encode(object.toString().getBytes());
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo
                            (appContext.getPackageName(), 0);
                    String localVer = packageInfo.versionCode + "";
                    Hashtable<String, String> header = new Hashtable<String, String>();
                    header.put("app_key", "YOUR_APP_KEY");
                    header.put("app_ts", System.currentTimeMillis() + "");
                    header.put("devid", CommonUtils.deviceMd5Full());
                    header.put("local_svc_version", localVer);
                    header.put("auth_token", token);
                    header.put("uid", userInfo.getUid());
                    if (adItemId != 0) {
                        header.put("item_id", adItemId + "");
                    } else {
                        header.put("item_id", "");
                    }
                    header.put("post_id", postId);
                    header.put("channel", DeviceInfo.getChannel(ApplicationManager.appContext));
                    header.put("platform", "ANDROID");
                    header.put("locale", "zh_CN");
                    header.put("vercode", new DeviceInfo(appContext.getApplicationContext()).getVersionCode() + "");
                    header.put("os_version", CommonUtils.getAndroidVersionCode() + "");
                    CommonParams.addCommonParams(ApplicationManager.appContext, header);
                    header.put("app_sign", CommonUtils.signParams(header));
                    String remoteUrl = "https://pc.newsfeed.example/peacock/api/zhwnl/v3/getRelatedRead";
                    String result_json = CommonParams.getInstance().doGet(remoteUrl, header);
                    if (!TextUtils.isEmpty(result_json)) {
                        try {
                            JSONObject json = new JSONObject(result_json);
                            int result = json.optInt("status");
                            if (result == 1000) {
                                JSONArray dataArray = json.optJSONArray("data");
                                relatedList.clear();
                                if (dataArray != null && dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject itemJsonObject = dataArray.optJSONObject(i);
                                        LifeGroupBean group = new LifeGroupBean();
                                        group.expanded = itemJsonObject.optInt("hasMore", 0) == 1;
                                        group.type = itemJsonObject.optInt("mold_id");
                                        group.title = itemJsonObject.optString("mold_name");

                                        JSONArray array = itemJsonObject.optJSONArray("list");
                                        if (array != null && array.length() > 0) {
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject obj = array.optJSONObject(j);
                                                Life_ItemBean item = new Life_ItemBean();
                                                item.parseJson(obj, activity);
                                                // These items are dropped on special ROMs, matching
                                                // showDetailAd hiding the ad slot there.
                                                if (item.actionType.equals("gdt")) {
                                                    if (CommonUtils.isSpecialRom()) {
                                                        continue;
                                                    }
                                                    group.items.add(item);
                                                } else {
                                                    group.items.add(item);
                                                }
                                                // Items are flagged after being added; the list
                                                // holds the same objects, so the flag still applies.
                                                if (adItemId > 0) {
                                                    item.hasDetail = true;
                                                }
                                            }
                                        }
                                        if (group.type == 1) {
                                            try {
                                                if (itemJsonObject.has("detail_ad")) {
                                                    detailAdJson = itemJsonObject.getJSONObject("detail_ad");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        relatedList.add(group);
                                    }
                                    handler.obtainMessage(MSG_RELATED_READY).sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ApplicationManager.getInstance().executeInCachedPool(action);
    }

    /**
     * The device id hashes IMEI, MAC and serial together. A 1000 reply sends MSG_CHAT_READY, which
     * marks the post collected and refreshes.
     */
    private void loadCollectStats() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("acctk", userInfo.getAccessToken());
                    json.put("up", "ANDROID");
                    json.put("device", userInfo.getDevice());
                    String token = EncryptUtil.encode(json.toString().getBytes());

                    String imei = locationHelper.getImei();
                    String mac = locationHelper.getMac();
                    String unn = locationHelper.getDeviceSerial();
                    String devid = CommonUtils.hashBytesHex((imei + mac + unn).getBytes());

                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo
                            (appContext.getPackageName(), 0);
                    String localVer = packageInfo.versionCode + "";
                    Hashtable<String, String> header = new Hashtable<String, String>();
                    header.put("app_key", "YOUR_APP_KEY");
                    header.put("app_ts", System.currentTimeMillis() + "");
                    header.put("devid", devid);
                    header.put("local_svc_version", localVer);
                    header.put("auth_token", token);
                    header.put("uid", userInfo.getUid());
                    header.put("post_id", postId);
                    header.put("locale", "zh_CN");
                    header.put("vercode", new DeviceInfo(appContext.getApplicationContext()).getVersionCode() + "");
                    CommonParams.addCommonParams(ApplicationManager.appContext, header);
                    header.put("app_sign", CommonUtils.signParams(header));
                    String remoteUrl =
                            "https://client-api.newsfeed.example/lizhi/api/post/collectStats";
                    String result = CommonParams.getInstance().doPost(remoteUrl, header);
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status") == 1000) {
                        handler.obtainMessage(MSG_CHAT_READY).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Builds a new share window each time. The thumbnail size is a third of the screen width minus
     * 36dp; e.g. 1080px minus 108px at density 3 gives 324px. Non-photo posts may use the coin
     * share link and append the invite code placeholder to the title. A known channel shares at
     * once; any other channel opens the panel.
     */
    public void share(String channel, boolean hasPanel) {
        if (isTeenagerMode) {
            return;
        }
        try {
            if (!canShare) {
                CommonUtils.showToast("暂时不能分享此动态");
                return;
            }

            if (!CommonUtils.isContextAlive(activity)) return;
            sharePopWindow = new SharePopWindow(activity);
            sharePopWindow.setShareCallback(shareCallback);
            sharePopWindow.setShareTypeAndRefresh("ShareCommon", postId, 0);
            sharePopWindow.setLifeCircleMode(true);
            sharePopWindow.setItemInfo(adItemId, detailsBean.shareExtraId, headlineCategoryId);
            boolean shouldRefreshInvite = adItemId > 0;
            if (shouldRefreshInvite)
                sharePopWindow.setShareMode(0);
            sharePopWindow.initShareStrategies();

            sharePopWindow.dismiss();
            sharePopWindow.resetShareState();
            sharePopWindow.setStatsParams("share", detailsBean.id, displayMode);

            int cropSize = (AppConstants.screenWidth - CommonUtils.dpToPx
                    (appContext, 36)) / 3;
            String shareImg = "";
            String img = "";
            if (detailsBean.imgs != null && detailsBean.imgs.length > 0) {
                shareImg = detailsBean.imgs[0];
                img = ImageLoaderManager.getInstance(appContext).getCropUrl((detailsBean.imgs[0]), cropSize);
            } else if (!TextUtils.isEmpty(detailsBean.imageUrl)) {
                shareImg = detailsBean.imageUrl;
                img = ImageLoaderManager.getInstance(appContext).getCropUrl(detailsBean.imageUrl, cropSize);
            }
            // Photo posts share with a fixed title and fall back to a built-in image when no
            // picture URL exists.
            if (!detailsBean.type.equals("PHOTO")) {
                String shareHeader = shareTitle;
                String shareLink = detailsBean.shareImage;
                if (shouldRefreshInvite && !TextUtils.isEmpty(detailsBean.shareCoinLink)) {
                    shareLink = CommonUtils.appendUserParam(appContext, detailsBean.shareCoinLink);
                }
                if (shouldRefreshInvite && !TextUtils.isEmpty(UserPrefs.getInstance(appContext).getInviteCode())) {
                    shareHeader += " $invite_code$";
                }
                sharePopWindow.setShareContentWithExtra(shareHeader, "", img, shareLink, detailsBean.shareSourceLink);

                sharePopWindow.setWeiboText(shareHeader + getString(R.string.share_from_zhwnl));
                if (shouldRefreshInvite) {
                    Executors.newCachedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageFileUtils.copyFileToShare(sharePopWindow.shareManager.getImagePath());
                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(img)) {
                    sharePopWindow.setShareContent(getString(R.string.share_from_lifecircle), shareTitle,
                            img, detailsBean.shareImage);
                } else {
                    sharePopWindow.setShareContentWithUrl(getString(R.string.share_from_lifecircle), shareTitle,
                            R.drawable.share_comment, detailsBean.shareImage);
                }

                sharePopWindow.setWeiboText(shareTitle);
            }

            if (!TextUtils.isEmpty(shareImg)) {
                sharePopWindow.shareManager.setShareImage(shareImg);
            }

            sharePopWindow.initShareStrategies();
            setShareActions(hasPanel);
            // On real items the first two channels go through the coin helper. The second one
            // first renders a share image asynchronously and shares its saved file.
            switch (channel) {
                case "wx":
                    if (shouldRefreshInvite) {
                        CoinLoginHelper.shareToWechat((Activity) activity, (File) null, sharePopWindow.shareManager.linkUrl);
                    } else {
                        sharePopWindow.shareManager.shareTo("wx");
                    }
                    break;
                case "pyq":
                    if (shouldRefreshInvite) {
                        if (shareImageBuilder == null) {
                            shareImageBuilder = new ShareImageBuilder(activity);
                        }
                        shareImageBuilder.createShareImage(sharePopWindow.shareManager.title,
                                sharePopWindow.shareManager.imageUrl, sharePopWindow.shareManager.linkUrl, new ShareImageBuilder
                                        .ImageCallback() {
                                    @Override
                                    public void onImageSaved(String path) {
                                        File imageFile = new File(path);
                                        CoinLoginHelper.shareToMoments(activity, imageFile, sharePopWindow.shareManager.linkUrl);
                                    }
                                });
                    } else {
                        sharePopWindow.shareManager.shareTo("pyq");
                    }
                    break;
                case "weibo":
                    sharePopWindow.shareManager.shareTo("weibo");
                    break;
                case "qq":
                    sharePopWindow.shareManager.shareTo("qq");
                    break;
                case "qzone":
                    sharePopWindow.shareManager.shareTo("qq_zone");
                    break;
                case "copy":
                    sharePopWindow.shareManager.shareTo("cpty_2_clip");
                    break;
                default:
                    sharePopWindow.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the extra panel buttons: shareType 1 gets {12, 2}, real items {11, 12, 1, 10}, other
     * items {12, 1}, and a direct share only {12}. The listener handles codes 1, 3, 10 and 11;
     * other codes do nothing here.
     */
    private void setShareActions(boolean hasPanel) {
        int[] actions = null;
        if (hasPanel) {
            if (detailsBean != null) {
                if (detailsBean.shareType == 1) {
                    actions = new int[]{12, 2};
                } else {
                    if (adItemId > 0) {
                        actions = new int[]{11, 12, 1, 10};
                    } else {
                        actions = new int[]{12, 1};
                    }
                }
            }
        } else {
            actions = new int[]{12};
        }
        sharePopWindow.showOtherOptions(actions, new ShareActionResources.ActionClickListener() {
            @Override
            public void onActionClick(View v, int action) {
                switch (action) {
                    case 1:
                        ReportReasonDialog dialog = new ReportReasonDialog(activity, new ReportReasonDialog.ReportListener() {
                            @Override
                            public void submit(String des, int type, String info) {
                                report(type, des);
                            }
                        });
                        dialog.show();
                        break;
                    case 3:
                        onCollectAction();
                        break;
                    case 10:
                        sharePopWindow.shareManager.shareTo("other_share_type");
                        break;
                    case 11:
                        if (zoomDialog == null) {
                            // A size change applies to the live WebView and is stored, so
                            // initWebView uses it on later pages.
                            zoomDialog = new FontSizeDialog(activity, new FontSizeDialog.OnFontSizeChangedListener() {
                                @Override
                                public void onFontSizeChanged(int newSize) {
                                    if (webView != null) {
                                        WebSettings settings = webView.getSettings();
                                        settings.setSupportZoom(true);
                                        settings.setTextZoom(newSize);
                                        AppPreferences.getInstance(appContext).setWebViewSize(newSize);
                                    }
                                }
                            });
                        }
                        if (webView != null) {
                            WebSettings settings = webView.getSettings();
                            zoomDialog.showWithFontSize(settings.getTextZoom());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Any sync event reloads the page on the next resume. Types 0 and 3 also hide the tip, restart
     * the reading reward when not yet granted, and ask for the login reward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncEvent event) {
        if (isTeenagerMode) {
            return;
        }
        if (event != null) {
            needReloadOnResume = true;
            if (event.type == 0 || event.type == 3) {
                readTipsText.setVisibility(View.GONE);
                if (!coinAwarded && adItemId > 0) {
                    readCountDownView.pauseLoading();
                    ReadAwardUtils.startReadAward(appContext, false, adItemId + "");
                }
                requestLoginAward();
            }
        }
    }

    /**
     * Only for real items. A positive award shows its tip and a coin dialog on the UI thread.
     */
    private void requestLoginAward() {
        if (adItemId <= 0) return;
        ReadAwardUtils.startLoginAward(appContext, new ReadAwardUtils.AwardCallback() {
            @Override
            public void onAward(final int award, int state, final String tip) {
                if (award > 0
                        && CommonUtils.isContextAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(tip)) {
                                CommonUtils.showToastCompat(activity, tip);
                            }
                            if (award > 0) {
                                ReadAwardUtils.showVideoCoinDialog(activity, award, getString(R.string.read_award_login_tips));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Nothing changes without a source name. Missing URLs or the app's own post host get no
     * header. Other hosts show a 55dp header naming the host, cut to 40 characters plus "...".
     * Shopping mode removes the header.
     */
    private void showWebHeader() {
        if (!TextUtils.isEmpty(detailsBean.sourceName)) {
            if (TextUtils.isEmpty(detailsBean.url)
                    || detailsBean.url.startsWith("http://posts.almanac.example")) {
                slidingLayout.setSlidingDistance(0);
            } else {
                slidingLayout.setSlidingDistance(CommonUtils.dpToPx(appContext, 55));
                String host = CommonUtils.getUrlHost(detailsBean.url);
                if (host.length() > 40) {
                    host = host.substring(0, 40) + "...";
                }
                webHeader.setText(String.format("网页由 %1$s 提供", host));
                webHeader.setBackgroundResource(R.color.color_f4f4f4);
            }
            if (shoppingMode) {
                slidingLayout.setSlidingDistance(0);
                webHeader.setText("");
            }
        }
    }

    /**
     * For push-opened reads of real items, requests the push reward 2 seconds after resume, once
     * per fragment. A positive amount plays the coin animation, waiting 1500 ms if the tray guide
     * must shrink first.
     */
    private void requestPushReadAward() {
        if (isTeenagerMode || coinFetching || coinFetched) {
            return;
        }
        if (isPushRead && adItemId > 0) {
            coinFetching = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReadAwardUtils.startReadPushAwardTask(activity, adItemId + "",
                            new ReadAwardUtils.AwardCallback() {
                                @Override
                                public void onAward(final int amount, int type, String message) {
                                    coinFetching = false;
                                    coinFetched = true;
                                    if (amount > 0
                                            && CommonUtils.isContextAlive(activity)) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (headTopicGuideShown) {
                                                    animateHeadGuide(true);
                                                }
                                                handler.postDelayed(() ->
                                                        playCoinAnim(amount + ""), headTopicGuideShown ? 1500 : 0);
                                                EventBus.getDefault().post(new Filler());
                                            }
                                        });
                                    }
                                }
                            });
                }
            }, 2000);
        }
    }

    /**
     * Host hooks: guide shown, detail loaded, collect state, online count for reports, bottom-bar
     * taps (true opens chat) and head-topic mode.
     */
    interface Callback {
        void onGuideShown();

        void onDetailsLoaded(DetailsBean bean);

        void onPanelVisible(boolean visible);

        long getOnlineCount();

        void onBottomAction(boolean enterChat);

        void onHeadTopicMode(boolean isHeadTopic);
    }

    /**
     * Runs every network result on the main thread. Messages are dropped once the activity is no
     * longer alive, so no view is touched after it closes.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
                // Detail loaded: marks it ready and sends MSG_COLLECT_OK if dynamic data came
                // first. It then renders, loads related reads unless relatedFlag is set, reports
                // the read task, and refreshes exposure after 500 ms.
                case TYPE_SIGN_READ:
                    detailReady = true;
                    if (commentsLoaded) {
                        sendEmptyMessage(MSG_COLLECT_OK);
                    }
                    if (callback != null) {
                        callback.onDetailsLoaded(detailsBean);
                    }
                    contentLoaded = true;
                    noDataLayout.setVisibility(View.GONE);
                    showDetail();
                    if (detailsBean.relatedFlag == 0) {
                        loadRelatedRead();
                    }
                    uploadReadTask();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshExposure();
                        }
                    }, 500);
                    break;
                case MSG_DELETED:
                    if (detailsListener != null) {
                        detailsListener.onLoadFailed("post_deleted");
                    }
                    // A non-null obj comes from a WebView host or 404 error and shows the deleted
                    // text with retry turned off; a null obj shows the publish-error text and
                    // keeps retry.
                    if (msg.obj != null) {
                        noDataText.setText(R.string.article_deleted);
                        noDataLayout.setOnClickListener(null);
                        CommonUtils.showResToastCompat(activity, R.string.article_deleted);
                    } else {
                        noDataText.setText(R.string.life_publish_error_6);
                        CommonUtils.showResToastCompat(activity, R.string.life_publish_error_6);
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
                // Reloads dynamic data and copies the bean's counts and states into eventBean,
                // which onExit posts.
                case MSG_PRAISE_START:
                    loadDynamic(postId);
                    eventBean.type = 1;
                    eventBean.id = detailsBean.id;
                    eventBean.praiseStatus = detailsBean.isLike;
                    eventBean.treadStatus = detailsBean.isUnlike;
                    eventBean.praiseCount = detailsBean.likeCount;
                    eventBean.treadCount = detailsBean.unlikeCount;
                    eventBean.replyCount = detailsBean.commentCount;
                    eventBean.collectStatus = detailsBean.collectStatus;
                    break;
                case MSG_PRAISE_END:
                    try {
                        String result = (String) msg.obj;
                        CommonUtils.showToastCompat(appContext, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_LOAD_FINISH:
                    // Only an empty page switches to the failure state; content already shown
                    // stays, but the listener still hears the failure.
                    if (!contentLoaded) {
                        noDataText.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        readCoinLayout.setVisibility(View.GONE);
                    }
                    if (detailsListener != null) {
                        detailsListener.onLoadFailed("cdn_fail");
                    }
                    break;
                case MSG_RELATED_READY:
                    showDetailAd();
                    showRelatedRead();
                    break;
                case MSG_CHAT_READY:
                    detailsBean.collectStatus = 1;
                    updateCollectState();
                    sendEmptyMessage(MSG_PRAISE_START);
                    break;
                case MSG_SIGN_REWARD:
                    CommonUtils.showToastCompat(appContext, msg.obj +
                            getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
                    break;
                // Posts from the partner host checked here get the font-scaling script; all others
                // get the plain height report.
                case MSG_SHARE_TASK:
                    if (webView != null) {
                        if (detailsBean != null && !TextUtils.isEmpty(detailsBean.url)
                                && detailsBean.url.contains("partner-news.example")) {
                            webView.loadUrl(fontScaleScript);
                        } else {
                            webView.loadUrl(heightReportScript);
                        }
                    }
                    break;
                // Reloads the post URL in the WebView, with the alert suffix when hasAdded is set.
                case 103:
                    if (hasAdded) {
                        webView.loadUrl(detailsBean.url + "?alert=1");
                    } else {
                        webView.loadUrl(detailsBean.url);
                    }
                    break;
                // Runs once both detail and dynamic data are in: copies the extra data, refreshes
                // praise and builds the chat history.
                case MSG_COLLECT_OK:
                    eventBean.extra = detailsBean.extra;
                    updatePraiseView();
                    initChatHistory();
                    break;
                case MSG_COLLECT_FAIL:
                    if (detailsBean != null) {
                        // Flips the collect state: collecting shows a tip dialog or a toast and
                        // saves the post locally; uncollecting shows a toast and deletes it.
                        if (detailsBean.collectStatus == 0) {  //收藏
                            detailsBean.collectStatus = 1;
                            if (settingsManager.isNeedShowCollectSuccessDialog()) {
                                (new CollectTipDialog(activity)).show();
                            } else {
                                CommonUtils.showResToastCompat(appContext, R.string.collect_success);
                            }
                            CalendarDatabaseManager.getInstance(appContext).saveCollect("post",
                                    adItemId
                                            + "", "");
                        } else {  //取消收藏
                            detailsBean.collectStatus = 0;
                            CommonUtils.showResToastCompat(appContext, R.string
                                    .cancel_collect_success);
                            CalendarDatabaseManager.getInstance(appContext).deleteCollect("post",
                                    adItemId +
                                            "");
                        }
                    }
                    break;
                case MSG_WEB_RELOAD:
                    if (detailsBean != null) {
                        notifyCollectState(detailsBean.collectStatus != 0);
                    }
                    break;
                case MSG_WEB_FAIL:
                    if (isTeenagerMode) {
                        return;
                    }
                    // Polls every second until pageReady, then marks a fresh start and begins the
                    // countdown.
                    if (pageReady) {
                        readCountDownView.markStartTime();
                        readCountDownView.startLoading(false);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_WEB_FAIL, 1000);
                    }
                    break;
                case MSG_LOAD_TIMEOUT:
                    if (detailsListener != null) {
                        detailsListener.onLoadFailed("page_fail");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
