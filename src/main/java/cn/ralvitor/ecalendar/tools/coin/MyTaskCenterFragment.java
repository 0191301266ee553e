/*
 * Builds a personal task-center page: a header with login state, coin and change totals, sign-in
 * and treasure-box status, a banner carousel and a notice strip, above a list of coin tasks. At
 * creation it renders any cached task JSON, then calls CoinTaskApi.loadGoldTasks. Each result is
 * stored in goldTaskResult and drawn by refreshGoldPanel and refreshTaskList, and EventBus
 * subscribers later change that same object in place and redraw it. A task button stores
 * pendingTaskKey and pendingTaskPosition before leaving for another screen, and onResume or a
 * later bus event reads them back to confirm the task or claim its reward. A weak handler runs
 * delayed exposure reports and the withdraw-icon shake loop, while two CountDownTimers drive the
 * box and notice countdowns and are cancelled in onDestroy.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.UserBehaviorTracker;
import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldDoneTaskResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldTaskManagerResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.BannerEvent;
import cn.ralvitor.ecalendar.eventbus.event.DismissEvent;
import cn.ralvitor.ecalendar.eventbus.event.DownloadStateEvent;
import cn.ralvitor.ecalendar.eventbus.event.KeywordEvent;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.eventbus.event.UserInfoUpdateEvent;
import cn.ralvitor.ecalendar.eventbus.event.WelfareEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.play.PlayListActivity;
import cn.ralvitor.ecalendar.play.util.PlayTaskReporter;
import cn.ralvitor.ecalendar.search.SearchingViewActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.BindWeixinActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.RewardRefreshEvent;
import cn.ralvitor.ecalendar.sync.event.SessionInfo;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.ralvitor.ecalendar.sync.event.SyncMarker;
import cn.ralvitor.ecalendar.sync.event.SyncState;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.coin.api.WelfareNetUnit;
import cn.ralvitor.ecalendar.tools.coin.data.Flag;
import cn.ralvitor.ecalendar.tools.coin.data.GiftGoldHolder;
import cn.ralvitor.ecalendar.tools.coin.data.OpenWechatEvent;
import cn.ralvitor.ecalendar.tools.coin.data.TaskListRefreshEvent;
import cn.ralvitor.ecalendar.tools.coin.data.TaskState;
import cn.ralvitor.ecalendar.tools.coin.data.TreasureBoxHolder;
import cn.ralvitor.ecalendar.tools.coin.data.WithdrawRewardEvent;
import cn.ralvitor.ecalendar.tools.coin.view.PersonalCenterFriendCardView;
import cn.ralvitor.ecalendar.tools.coin.view.ShakeAnimation;
import cn.ralvitor.ecalendar.tools.coin.view.VideoGuideTaskActivity;
import cn.ralvitor.ecalendar.tools.guide.GuideManager;
import cn.ralvitor.ecalendar.tools.guide.model.GuideConfig;
import cn.ralvitor.ecalendar.tools.guide.model.HighLight;
import cn.ralvitor.ecalendar.tools.guide.model.HighLightConfig;
import cn.ralvitor.ecalendar.tools.guide.model.RelativeGuide;
import cn.ralvitor.ecalendar.tools.history.HelpActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.utils.TimeFormatter;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.ralvitor.ecalendar.view.TeenagerModeView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on its header views itself through onClick, and receives its handler messages
 * through onMessage; it is registered on the default EventBus for its whole life, from onCreate to
 * onDestroy, including while hidden.
 */
public class MyTaskCenterFragment extends EBaseFragment implements OnClickListener, HandlerUtils.MessageCallback {
    /**
     * The new-person tasks followed by the daily tasks, rebuilt from scratch on every
     * refreshTaskList; TaskAdapter reads this field directly, and pendingTaskPosition is an index
     * into it, so a reload can move the task an old index points at.
     */
    private ArrayList<GoldTaskManagerResultBean.TaskBean> taskList;
    private TaskAdapter taskAdapter;

    /**
     * boxState holds one of these two values once refreshGoldPanel or updateBoxCountDown has run,
     * and -1 before that; the box click only proceeds when it equals BOX_STATE_OPEN.
     */
    private static final int BOX_STATE_LOCKED = 4;
    private static final int BOX_STATE_OPEN = 5;

    /**
     * What each code does is decided in onMessage: MSG_REFRESH_TASKS reports list exposure,
     * MSG_PRESERVED shakes the withdraw icon and re-posts itself every 5 s, and
     * MSG_SKIP_GUIDE_PREPARATION hides the withdraw guide image.
     */
    private static final int MSG_REFRESH_TASKS = 9;
    private static final int MSG_PRESERVED = 8;
    private static final int MSG_SKIP_GUIDE_PREPARATION = 10;

    /**
     * Created in initViews with this fragment as the callback, so every message sent through it
     * ends up in onMessage.
     */
    private HandlerUtils.WeakHandler handler;
    private RelativeLayout loginLayout;
    private LinearLayout notLoginLayout;

    private RelativeLayout moneyLayout;
    private TextView todayCoinText;
    private TextView totalChangeText;
    private TextView residueChangeText;

    private FrameLayout teenageModeLayout;
    private LinearLayout teenageModeContainer;
    private ETNetworkImageView teenageAvatar;
    private ImageView teenageGenderIcon;
    private TextView teenageNameText;
    private ETNetworkImageView teenageLevelIcon;

    private ImageView genderIcon;
    private ETNetworkImageView medalIcon;
    private ETNetworkImageView levelIcon;

    private ImageView tomorrowIcon;

    private LinearLayout nameContainer;

    /**
     * Set to true only when the avatar image has finished loading; while it is true,
     * refreshUserInfoView loads the avatar again on the next page start even if the user and the
     * logo URL have not changed.
     */
    private boolean avatarLoaded;
    /**
     * hiddenState copies the last onHiddenChanged value so onResume and onPause do nothing for a
     * hidden fragment; pageVisible is true between onPageStart and onPageEnd and gates banner
     * exposure, the exchange-money guide and the popup.
     */
    private boolean hiddenState, pageVisible;
    /**
     * Snapshot of the uid and avatar URL taken by the last refreshUserInfoView; both are reset to
     * empty when logged out, and a uid that differs from SettingsCache makes onPageStart reload
     * the task list.
     */
    private String lastUserId = "";
    private String lastAvatarUrl = "";

    private PersonalCenterFriendCardView friendCardView;
    private CardView friendCardContainer;

    private ImageView withdrawCashImage;
    private ShakeAnimation shakeAnimation;

    private TextView activityText;
    private ETNetworkImageView activityIcon;

    private RelativeLayout navBarBackground;

    private View rootView;
    private ETListView listView;
    private Activity attachedActivity;

    private GoldTaskManagerResultBean goldTaskResult;
    private View headerView;

    private ETADLayout userProfileEntry;
    private ETADLayout loginEntry;
    private ETADLayout canBoxLayout;
    private ETADLayout notSignLayout;

    private ETNetworkImageView userAvatar;
    private TextView userNameText;
    private ETADLayout withdrawCashLayout;
    private ImageView guideImage;
    private ETADLayout todayCoinLayout, totalChangeLayout, residueChangeLayout;
    private ImageView settingIcon, helpIcon;

    private TextView nextBoxTimeText;

    private ETNetworkImageView adIcon;
    private CustomCircleView msgRedPoint;
    private ETADLayout msgLayout;
    private LoadingView loadingView, loadingViewNet;
    /**
     * Key and list index of the task whose action was last started; the share, bind and contact
     * flows read them when the user comes back, and each request that consumes the key resets it
     * to empty before sending.
     */
    private String pendingTaskKey = "";
    private int pendingTaskPosition = -1;
    /**
     * Remaining box countdown in milliseconds; -1 means no countdown is active, which makes
     * updateBoxCountDown return at once.
     */
    private long boxCountDownMillis = -1;
    private AppPreferences userConfig;
    private UserPrefs userInfoManager;
    /**
     * pageStartTime is the time of the last onPageStart and drives the single exit report;
     * firstResume keeps the very first onPageStart from reloading tasks that onCreate already
     * requested.
     */
    private long pageStartTime = 0;
    private EmptyView emptyView;
    private boolean firstResume = true;
    /**
     * Task keys whose rows show a progress bar computed from progressing and total_progress;
     * filled once in initData.
     */
    private ArrayList<String> videoGuideTaskKeys = new ArrayList<>();
    /**
     * Makes the withdraw guide and shake loop start at most once per fragment instance, however
     * often the gold account is refreshed.
     */
    private boolean hasShownGuide = false;
    private View bannerContainer;
    private LinearLayout indicatorLayout;
    private ETBannerView bannerView;
    /**
     * Row key under which HistoryCacheManager stores the cached task JSON that loadCachedTaskData
     * reads back.
     */
    private final String pageKey = "GoldTaskManagerActivity";
    private TextView hasSignText;
    private LinearLayout boxLayout;
    private ImageView backgroundImage;
    private ETADLayout bannerLayout;
    private CardView newsBannerLayout;
    private TextView newsText;
    /**
     * Kept index for index in step with the images passed to bannerView, so a carousel position
     * maps straight to its banner entry; rebuilt on each BannerEvent.
     */
    private List<MyTaskBannerBean.BannerBean> bannerList;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * Last banner payload received on the bus; when it is non-null, onPageStart shows the MINE_TAB
     * popup again.
     */
    private MyTaskBannerBean.BannerDataBean mineTabBanner;
    /**
     * Drives the invite-reward countdown text; only one may run, so every new start,
     * hideNewsBanner and onDestroy cancel it first.
     */
    private CountDownTimer newsCountDownTimer;

    public static MyTaskCenterFragment newInstance() {
        return new MyTaskCenterFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored because the whole view tree is built in onCreate, before any view exists, and
        // every later call uses this reference as its context.
        attachedActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated once here rather than in onCreateView, so header, list and adapter
        // state survive if the fragment's view is destroyed and created again.
        rootView = LayoutInflater.from(attachedActivity).inflate(R.layout.layout_my_task_center, null);
        // Registration happens before loadCachedData starts any request, so replies that post
        // events back to this fragment always find it subscribed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initData();
        initViews();
        // The banner request is skipped on the very first app open; in that case onHiddenChanged
        // sends it each time the page is shown.
        requestCheckIn(userConfig.getAppOpenCount() > 1);
        EventReporter.report("view", -113L, 32, 0, "", "");
    }

    /**
     * Loads the preference singletons that later code assumes are non-null and lists the task keys
     * that get progress bars.
     */
    private void initData() {
        userConfig = AppPreferences.getInstance(attachedActivity);
        userInfoManager = UserPrefs.getInstance(attachedActivity);
        // 阅读资讯、观看视频、阅读推送文章、支付宝提现
        videoGuideTaskKeys.add("read_consult");
        videoGuideTaskKeys.add("watch_video");
        videoGuideTaskKeys.add("read_push_article");
        videoGuideTaskKeys.add("withdraw_alipay");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same rootView is returned on every call; if it is still attached to an earlier
        // container it must be removed first, because Android throws IllegalStateException when a
        // view that already has a parent is added again.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup root = (ViewGroup) rootView.getParent();
            root.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The null check lets this public method be called safely before initViews has found the red
     * point.
     */
    public void updateMsgRedPoint() {
        if (msgRedPoint != null) {
            if (userConfig.hasNewMsg()) {
                msgRedPoint.setVisibility(View.VISIBLE);
            } else {
                msgRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not reload any data: it only asks ExposureUtil, through adjustGuideLayout, to report
     * the list rows now on screen below the nav bar.
     */
    public void refreshTasks() {
        adjustGuideLayout(listView);
    }

    /**
     * Views come from two trees: the page chrome from rootView and the header from a separately
     * inflated layout that is then added to listView. The list's header views are added here,
     * before refreshTaskList sets the adapter.
     */
    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        shakeAnimation = new ShakeAnimation();
        shakeAnimation.setDuration(1200L);
        shakeAnimation.setInterpolator(new AccelerateInterpolator());
        handler = new HandlerUtils.WeakHandler(this);
        adIcon = rootView.findViewById(R.id.iv_game);
        settingIcon = rootView.findViewById(R.id.iv_setting);
        helpIcon = rootView.findViewById(R.id.iv_help);
        helpIcon.setOnClickListener(this);

        msgLayout = rootView.findViewById(R.id.rl_msg);
        msgRedPoint = rootView.findViewById(R.id.msg_red_point);
        msgLayout.setOnClickListener(this);

        settingIcon.setOnClickListener(this);

        backgroundImage = rootView.findViewById(R.id.iv_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The background spans the full screen width and two thirds of the screen height, e.g.
        // 1920 px tall gives 1280 px.
        layoutParams.width = AppConstants.screenWidth;
        layoutParams.height = AppConstants.screenHeight * 2 / 3;
        backgroundImage.setLayoutParams(layoutParams);

        navBarBackground = rootView.findViewById(R.id.rl_navbar_bg);
        RelativeLayout navBar = rootView.findViewById(R.id.rl_navbar);
        // From Lollipop on, the nav bar is pushed down by the status bar height and its background
        // covers both; for example, if 46 dp is 138 px and the status bar is 72 px, the background
        // is 210 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = CommonUtils.dpToPx(attachedActivity, 46);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            layoutParams1.topMargin = CommonUtils.getStatusBarHeight(attachedActivity);
            navBar.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(attachedActivity, 46) + CommonUtils.getStatusBarHeight(attachedActivity));
            navBarBackground.setLayoutParams(layoutParams2);
        }

        // The nav background starts fully transparent; listScrollListener fades it in as the
        // header scrolls under the top bar.
        ViewHelper.setAlpha(navBarBackground, 0.0F);

        refreshLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        listView = rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.loadingView);
        // 使用EmptyView
        loadingView.setEmptyView(emptyView);
        loadingViewNet = rootView.findViewById(R.id.loadingViewNet);
        // This second overlay blocks the page during sign-in and task requests; it starts hidden
        // and is clicked through onClick like the header views.
        loadingViewNet.setVisibility(View.GONE);

        teenageModeLayout = rootView.findViewById(R.id.fl_teenage_mode);
        teenageModeContainer = rootView.findViewById(R.id.ll_teenage_mode);
        teenageAvatar = rootView.findViewById(R.id.iv_teenage_user_avatar);
        teenageAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        teenageGenderIcon = rootView.findViewById(R.id.iv_teenage_gender);
        teenageNameText = rootView.findViewById(R.id.tv_teenage_user_name);
        teenageLevelIcon = rootView.findViewById(R.id.iv_teenage_level_icon);

        headerView = LayoutInflater.from(attachedActivity).inflate(R.layout.view_my_center_header, null);
        activityText = headerView.findViewById(R.id.tv_view_activity);
        activityIcon = headerView.findViewById(R.id.iv_activity_icon);

        genderIcon = headerView.findViewById(R.id.iv_gender);
        nameContainer = headerView.findViewById(R.id.ll_name_container);
        medalIcon = headerView.findViewById(R.id.iv_medal_icon);
        levelIcon = headerView.findViewById(R.id.iv_level_icon);
        levelIcon.setOnClickListener(this);
        friendCardView = headerView.findViewById(R.id.view_friend);
        friendCardView.setOwnerActivity(attachedActivity);
        // The WeChat entry shares the user's own share code, or the built share text when there is
        // no code; the Moments entry first saves an invite image and only shares it if the file
        // exists, else shows a toast.
        friendCardView.setCallback(new PersonalCenterFriendCardView.Callback() {
            @Override
            public void onWechatClick() {
                UserPrefs prefs = UserPrefs.getInstance(attachedActivity);
                String code = prefs.getUserShareCode();
                if (TextUtils.isEmpty(code)) {
                    code = ShareHelper.buildShareText(attachedActivity);
                }
                CoinLoginHelper.shareToWechat(attachedActivity, (File) null, code);
            }

            @Override
            public void onPyqClick() {
                ShareHelper.shareInviteImage(attachedActivity, new ScreenShot.SaveCallback() {
                    @Override
                    public void onSaved(File file) {
                        if (file != null && file.exists()) {
                            CoinLoginHelper.shareToMoments(attachedActivity, file, ShareHelper.buildShareText(attachedActivity));
                        } else {
                            CommonUtils.showResToastCompat(attachedActivity, R.string.share_fail);
                        }
                    }
                });
            }
        });

        loginLayout = headerView.findViewById(R.id.ll_login);
        notLoginLayout = headerView.findViewById(R.id.ll_un_login);
        loginEntry = headerView.findViewById(R.id.et_login);

        boxLayout = headerView.findViewById(R.id.ll_box);
        canBoxLayout = headerView.findViewById(R.id.ll_can_box);
        cannotBoxLayout = headerView.findViewById(R.id.ll_can_not_box);
        notSignLayout = headerView.findViewById(R.id.ll_not_sign);
        nextBoxTimeText = headerView.findViewById(R.id.tv_next_time);
        hasSignText = headerView.findViewById(R.id.tv_has_sign);

        moneyLayout = headerView.findViewById(R.id.ll_money);

        friendCardContainer = headerView.findViewById(R.id.cv_friend);
        bannerLayout = headerView.findViewById(R.id.et_layout);
        bannerView = headerView.findViewById(R.id.bannerView);
        indicatorLayout = headerView.findViewById(R.id.ll_indicator);
        bannerContainer = headerView.findViewById(R.id.view_banner);

        userAvatar = headerView.findViewById(R.id.iv_user_avatar);
        userAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        userNameText = headerView.findViewById(R.id.tv_user_name);
        userProfileEntry = headerView.findViewById(R.id.ll_user);
        userProfileEntry.setOnClickListener(this);

        todayCoinLayout = headerView.findViewById(R.id.ll_today_coin);
        todayCoinLayout.setOnClickListener(this);
        totalChangeLayout = headerView.findViewById(R.id.ll_total_change);
        totalChangeLayout.setOnClickListener(this);
        residueChangeLayout = headerView.findViewById(R.id.ll_residue_change);
        residueChangeLayout.setOnClickListener(this);
        withdrawCashLayout = headerView.findViewById(R.id.ll_withdraw_cash);
        withdrawCashLayout.setOnClickListener(this);
        guideImage = headerView.findViewById(R.id.img_guide);
        withdrawCashImage = headerView.findViewById(R.id.img_withdraw_cash);
        todayCoinText = headerView.findViewById(R.id.text_today_coin);
        tomorrowIcon = headerView.findViewById(R.id.iv_tomorrow);
        totalChangeText = headerView.findViewById(R.id.text_total_change);
        residueChangeText = headerView.findViewById(R.id.text_residue_change);

        newsBannerLayout = headerView.findViewById(R.id.cv_mine_news_tips);
        newsText = headerView.findViewById(R.id.tv_news_right);

        // The banner height keeps the 375:82 ratio to the screen width, e.g. 1080 * 82 / 375 = 236
        // px with integer division.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        params.weight = AppConstants.screenWidth;
        params.height = AppConstants.screenWidth * 82 / 375;
        bannerLayout.setLayoutParams(params);

        bannerView.setADLongTime(3000L);
        try {
            // A failure while attaching the carousel to the list is only logged, so the rest of
            // the page still gets built.
            bannerView.attachToListView((ViewGroup) headerView, listView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bannerView.setIndicatorListener(new ETBannerView.IndicatorListener() {
            @Override
            public void onIndicatorChanged(int position) {
                // Highlights the dot for the current position and stops at the first missing dot;
                // ad params and exposure are set only while the page is visible, with a 1-based
                // position, e.g. position 2 gives "-1.1.3".
                try {
                    if (bannerList == null || position >= bannerList.size()) {
                        return;
                    }
                    for (int j = 0; j < bannerList.size(); j++) {
                        ImageView v = (ImageView) indicatorLayout.getChildAt(j);
                        if (v == null) {
                            break;
                        } else {
                            if (j == position) {
                                v.setImageResource(R.drawable.banner_point_g_sel);
                            } else {
                                v.setImageResource(R.drawable.banner_point_g_bg);
                            }
                        }
                    }
                    if (pageVisible) {
                        bannerLayout.setAdParams(bannerList.get(position).id, 32, 0);
                        bannerLayout.setPosInfo("", "-1.1." + (position + 1), "");
                        adjustGuideLayout(bannerLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(int position) {
                try {
                    if (position >= bannerList.size()) {
                        return;
                    }
                    if (bannerList.get(position).need_login && !LoginHelper.isLoggedIn(attachedActivity)) {
                        openLoginPage();
                        return;
                    }
                    if (!CommonUtils.handleScheme(attachedActivity, bannerList.get(position).url)) {
                        Intent intent = new Intent(attachedActivity, WebViewActivity.class);
                        intent.putExtra("webUrl", bannerList.get(position).url);
                        attachedActivity.startActivity(intent);
                    }

                    bannerLayout.reportClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The box entry joins onClick, where it only acts after login and when boxState is open.
        canBoxLayout.setOnClickListener(this);
        // 高度为0的占位header
        TextView header_holder = new TextView(attachedActivity);
        // A zero-height placeholder goes in first, so headerView is the second header. Both
        // headers are added here, before refreshTaskList calls setAdapter, which list views before
        // KitKat require.
        header_holder.setHeight(0);
        listView.addHeaderView(header_holder);
        listView.addHeaderView(headerView);

        TextView footer_holder = new TextView(attachedActivity);
        // A 5 dp grey strip closes the list below the last task.
        footer_holder.setHeight(CommonUtils.dpToPx(attachedActivity, 5));
        footer_holder.setBackgroundColor(attachedActivity.getResources().getColor(R.color.color_efefef));
        listView.addFooterView(footer_holder);

        refreshLayout.setListView(listView);
        refreshLayout.setTextColorType(1);
        notSignLayout.setOnClickListener(this);
        loginEntry.setOnClickListener(this);
        loadingViewNet.setOnClickListener(this);
        emptyView.setOnErrorCLickListener(() -> {
            // Retry from the error view shows the full loading spinner; pull-to-refresh below
            // passes false instead, because its own header already shows progress. Banners are
            // requested again when the carousel is showing or the app has been opened more than
            // once.
            requestCheckIn(bannerLayout.getVisibility() == View.VISIBLE || userConfig.getAppOpenCount() > 1);
            loadTaskData(true);
            syncUserData();
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onPullCancelled() {
            }

            @Override
            public void onRefresh() {
                requestCheckIn(bannerLayout.getVisibility() == View.VISIBLE || userConfig.getAppOpenCount() > 1);
                loadTaskData(false);
                syncUserData();
            }
        });
        listView.setOnScrollListener(listScrollListener);

        // Gives each header entry its fixed ad id once, so later reportClick calls and exposure
        // reports carry the right id.
        reportAdExposure();
        updateTeenageMode();
        loadCachedData();
        // The first page-start report and login layout are sent at creation, and firstResume stops
        // this first call from reloading tasks again.
        onPageStart();
    }

    /**
     * 更新青少年模式选项卡
     */
    private void updateTeenageMode() {
        if (userInfoManager.isTeenageMode()) {
            teenageModeLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            if (teenageModeContainer.getChildCount() == 0) {
                TeenagerModeView teenageModeHolder = new TeenagerModeView(attachedActivity);
                teenageModeContainer.addView(teenageModeHolder.getRootView());
            }
        } else {
            teenageModeLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadCachedData() {
        // With a cached result the page is drawn right away and refreshed silently; with none, the
        // full loading view is shown until the network answers.
        GoldTaskManagerResultBean cachedResult = loadCachedTaskData();
        if (cachedResult != null) {
            goldTaskResult = cachedResult;
            refreshGoldPanel(goldTaskResult);
            refreshTaskList(goldTaskResult);

            if (LoginHelper.isLoggedIn(attachedActivity)) {
                friendCardContainer.setVisibility(View.VISIBLE);
                friendCardView.setVisibility(View.VISIBLE);
            } else {
                friendCardContainer.setVisibility(View.GONE);
                friendCardView.setVisibility(View.GONE);
            }
            friendCardView.setFriendCardData(cachedResult.invite_info);

            loadTaskData(false);
        } else {
            friendCardContainer.setVisibility(View.GONE);
            friendCardView.setVisibility(View.GONE);
            loadTaskData(true);
        }
    }

    /**
     * Only starts an account sync for a logged-in user while the activity is alive; both callbacks
     * are empty, so nothing on this page is updated directly from its result.
     */
    private void syncUserData() {
        if (CommonUtils.isContextAlive(attachedActivity) && userInfoManager != null) {
            if (LoginHelper.isLoggedIn(attachedActivity)) {
                AccountManager.syncUserData(userInfoManager.getUserUid(), userInfoManager.getUserAcctk(), new AccountManager.LoginCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                }, attachedActivity);
            }
        }
    }

    /**
     * Numeric ids here are passed unchanged to ETADLayout together with 32 and 0; reportClick on
     * each layout reports under these ids.
     */
    private void reportAdExposure() {
        loginEntry.setAdParams(-102L, 32, 0);
        userProfileEntry.setAdParams(-103L, 32, 0);
        todayCoinLayout.setAdParams(-104L, 32, 0);
        totalChangeLayout.setAdParams(-105L, 32, 0);
        residueChangeLayout.setAdParams(-106L, 32, 0);
        withdrawCashLayout.setAdParams(-110L, 32, 0);
        notSignLayout.setAdParams(-901L, 32, 0);
        canBoxLayout.setAdParams(-902L, 32, 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hiddenState = hidden;
        if (hiddenState) {
            onPageEnd();
        } else {
            // When the app has been opened only once, onCreate skipped the banner request, so it
            // is made every time the page becomes visible.
            if (userConfig.getAppOpenCount() == 1) {

                requestCheckIn(true);
            }
            onPageStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hiddenState) {
            return;
        }
        if (LoginHelper.isLoggedIn(attachedActivity)) {
            loginLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            if (pendingTaskKey.equals("shared_wechatgroup_apprentice") || pendingTaskKey.equals("shared_moments_apprentice")) {
                try {
                    // 分享二次确认
                    requestDoneTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingTaskKey.equals("read_push_article")) {
                pendingTaskKey = "";
                taskAdapter.notifyDataSetChanged();
            }
        }
        onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hiddenState) {
            return;
        }
        onPageEnd();
    }

    private long pageViewTime = 0;

    @Override
    public void onPageStart() {
        super.onPageStart();
        pageVisible = true;
        pageStartTime = System.currentTimeMillis();
        pageViewTime = System.currentTimeMillis();
        EventReporter.report("page_view", -1L, 32, 0, "", "");
        boolean isLogin = LoginHelper.isLoggedIn(attachedActivity);

        // A uid change since the last snapshot, e.g. after switching account elsewhere, reloads
        // the tasks with a spinner; the check is skipped on the first start because onCreate has
        // just loaded them.
        if (!TextUtils.equals(SettingsCache.getInstance(attachedActivity).getUid(), lastUserId) && !firstResume) {
            loadTaskData(true);
        }
        if (firstResume) firstResume = false;

        if (isLogin) {
            loginLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
        } else {
            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
            updateNotice(null);
        }
        refreshUserInfoView();
        // The MINE_TAB popup is shown again on each page start once a banner payload has arrived.
        if (mineTabBanner != null) {
            showPopup("MINE_TAB");
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        pageVisible = false;
        if (pageViewTime > 0) {
            UserBehaviorTracker.addMineTime(System.currentTimeMillis() - pageViewTime);
        }
        if (pageStartTime > 0) {
            long usedTime = System.currentTimeMillis() - pageStartTime;
            if (usedTime > 0) {
                JSONObject object = new JSONObject();
                try {
                    object.put("use_time_ms", usedTime + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit", -1L, 32, 0, "", object.toString());
            }
            pageStartTime = 0;
        }
    }

    /**
     * showLoading decides only whether the full loading view appears; every reply hides it again,
     * on success, error or finish.
     */
    private void loadTaskData(boolean showLoading) {
        if (showLoading) {
            loadingView.showLoading();
        }
        CoinTaskApi.loadGoldTasks(attachedActivity, handler, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            public void onFinish() {
                loadingView.hideLoading();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                loadingView.hideLoading();
                GoldTaskManagerResultBean result = (GoldTaskManagerResultBean) data;
                // A null result is treated like an empty page: the empty view is stopped and
                // nothing is redrawn.
                if (result == null) {
                    emptyView.onStop();
                    return;
                }
                emptyView.onDestroy();
                // The server's box data is wrapped as a TreasureBoxResultBean and posted on the
                // bus before goldTaskResult is replaced, so subscribers see the new box state
                // right away.
                if (result.box != null) {
                    TreasureBoxResultBean resultBean = new TreasureBoxResultBean();
                    resultBean.data = result.box;
                    TreasureBoxHolder holder = new TreasureBoxHolder();
                    holder.treasureBox = resultBean;
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                // The new result replaces the shared state before any redraw, because
                // refreshGoldPanel reads the gold account from goldTaskResult rather than from its
                // argument.
                goldTaskResult = result;
                refreshGoldPanel(result);
                refreshTaskList(result);
                updateInviteActivity(result.inviteActivity);
                if (LoginHelper.isLoggedIn(attachedActivity)) {
                    friendCardContainer.setVisibility(View.VISIBLE);
                    friendCardView.setVisibility(View.VISIBLE);
                } else {
                    friendCardContainer.setVisibility(View.GONE);
                    friendCardView.setVisibility(View.GONE);
                }
                friendCardView.setFriendCardData(result.invite_info);
                // Exposure is reported 500 ms later through onMessage, after the new rows have had
                // time to lay out.
                handler.sendEmptyMessageDelayed(MSG_REFRESH_TASKS, 500);
            }

            @Override
            public void onError(Object data) {
                loadingView.hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                // A failed load keeps old content on screen if there was any; only a page that
                // never had data falls back to the empty view.
                if (goldTaskResult != null) {
                    emptyView.onDestroy();
                } else {
                    emptyView.onStop();
                }
            }
        });
    }

    /**
     * On idle, list exposure is reported; while scrolling, the header's position on screen drives
     * the fade of the nav bar and its icons.
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                refreshTasks();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 标题栏
            if (headerView != null) {
                // The fade region is the top bar: 45 dp, plus the status bar from KitKat on, where
                // content can draw behind it.
                int topBarHeight = CommonUtils.dpToPx(attachedActivity, 45);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    topBarHeight += CommonUtils.getStatusBarHeight(attachedActivity);
                }

                int loc[] = new int[2];
                headerView.getLocationOnScreen(loc);

                float num = 1;
                // Inside the region, alpha is 1 minus the header's y divided by 100 dp and rounded
                // to one decimal, e.g. y 150 px with 100 dp = 300 px gives 0.5; once the header's
                // top is above the screen, alpha stays 1.
                if (loc[1] <= topBarHeight) {
                    if (loc[1] >= 0) {
                        BigDecimal y = new BigDecimal(Integer.toString(loc[1]));
                        BigDecimal x = new BigDecimal(Double.toString((double) (CommonUtils.dpToPx(attachedActivity, 100))));
                        float ratio = y.divide(x, 1, BigDecimal.ROUND_HALF_UP).floatValue();
                        if (ratio < 1) num = 1 - ratio;
                    }

                    helpIcon.setImageResource(R.drawable.icon_kefu_black);
                    settingIcon.setImageResource(R.drawable.icon_setting_black);

                    ViewHelper.setAlpha(helpIcon, num);
                    ViewHelper.setAlpha(settingIcon, num);
                } else {
                    helpIcon.setImageResource(R.drawable.icon_kefu_white);
                    settingIcon.setImageResource(R.drawable.icon_setting_white);

                    ViewHelper.setAlpha(helpIcon, 1);
                    ViewHelper.setAlpha(settingIcon, 1);

                    num = 0;
                }

                ViewHelper.setAlpha(navBarBackground, num);
            }
        }
    };

    /**
     * Shows the notice banner's title and click target. A null banner or empty title hides the
     * strip only if the invite-reward banner is not the one showing; a real title replaces the
     * invite banner and its countdown.
     */
    private void updateNotice(final MyTaskBannerBean.BannerBean banner) {
        if (newsBannerLayout == null || newsText == null) {
            return;
        }
        if (banner == null) {
            if (!isNewsBannerShown()) {
                newsBannerLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (TextUtils.isEmpty(banner.title)) {
            if (!isNewsBannerShown()) {
                newsBannerLayout.setVisibility(View.GONE);
            }
            newsText.setSelected(false);
        } else {
            // 更新公告
            hideNewsBanner();
            newsBannerLayout.setVisibility(View.VISIBLE);
            newsText.setText(banner.title);
            newsBannerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A notice marked need_login sends users without a uid to login; otherwise the
                    // URL goes to handleScheme, and to the web view only when that returns false.
                    if (banner.need_login && TextUtils.isEmpty(SettingsCache.getInstance(attachedActivity).getUid())) {
                        RegistAndLoginActivity.openLoginActivity(attachedActivity, attachedActivity.getString(R.string.please_login));
                    } else {
                        if (!CommonUtils.handleScheme(attachedActivity, banner.url)) {
                            WebViewActivity.openWebView(attachedActivity, banner.url);
                        }
                    }
                }
            });
            newsText.setSelected(true);
            // Each time a titled notice is shown, one view event is reported with the notice's id.
            EventReporter.report("view", banner.id, 32, 0, "", "");
        }
    }

    /**
     * The cached JSON comes from column 2 of the first cursor row; an empty string, bad JSON or a
     * uid that differs from the current account all end in null, so one account never sees
     * another's cached tasks.
     */
    private GoldTaskManagerResultBean loadCachedTaskData() {
        String strJson = "";
        try {
            Cursor cursor = HistoryCacheManager.getInstance(attachedActivity).queryHistory(pageKey);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    strJson = cursor.getString(2);
                }
                cursor.close();
            }
            JSONObject obj = new JSONObject(strJson);
            SettingsCache setting = SettingsCache.getInstance(attachedActivity);
            if (!obj.optString("uid", "").equals(setting.getUid()))
                return null;

            GoldTaskManagerResultBean result = new GoldTaskManagerResultBean();
            // A parsed cache is given status 1000 before data is parsed into it.
            result.status = 1000;
            result.parseJson(obj.optJSONObject("data"));
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * In the sign-in card, an unchecked day shows only the sign button. A checked day shows
     * tomorrow's amount and either the open box or a locked box with a countdown, and the box row
     * is hidden when no next box time is given. Failures such as a missing box are logged and
     * leave the panel partly drawn.
     */
    private void refreshGoldPanel(GoldTaskManagerResultBean o) {
        if (o == null) return;
        if (o.gold_account != null) {
            refreshGoldAccount(goldTaskResult.gold_account);
        }
        if (o.sign_in_schedule == null) return;

        try {
            if (o.sign_in_schedule.today.checked != 0) { // 已签到
                hasSignText.setText(String.format(attachedActivity.getString(R.string.str_today_has_sign_tomorrow), o.sign_in_schedule.today.tomorrow_amount + ""));
                notSignLayout.setVisibility(View.GONE);
                boxLayout.setVisibility(View.VISIBLE);
                if (o.box.can_open_box) {
                    boxState = BOX_STATE_OPEN;
                    canBoxLayout.setVisibility(View.VISIBLE);
                    cannotBoxLayout.setVisibility(View.GONE);
                } else {
                    boxState = BOX_STATE_LOCKED;
                    canBoxLayout.setVisibility(View.GONE);
                    cannotBoxLayout.setVisibility(View.VISIBLE);
                    if (o.box.next_box_seconds > 0) {
                        startBoxCountDown(o.box.next_box_seconds);
                    } else {
                        boxLayout.setVisibility(View.GONE);
                    }
                    // A locked box still opens the sign-task page when tapped, unlike the open-box
                    // entry handled in onClick.
                    cannotBoxLayout.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(attachedActivity, MySignTaskActivity.class));
                        }
                    });
                }
            } else {
                hasSignText.setText("");
                boxLayout.setVisibility(View.GONE);
                notSignLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTaskList(GoldTaskManagerResultBean o) {
        try {
            // Only the first task of each group is tagged, flag 1 for new-person and flag 2 for
            // daily, so getView draws one section title per group; e.g. 3 new-person and 4 daily
            // tasks tag indexes 0 and 3.
            taskList = new ArrayList<GoldTaskManagerResultBean.TaskBean>();
            if (o.new_person_task_list != null && o.new_person_task_list.size() > 0) {
                taskList.addAll(o.new_person_task_list);
                taskList.get(0).flag = 1;
            }
            if (o.daily_task_list != null && o.daily_task_list.size() > 0) {
                int pos = taskList.size();
                taskList.addAll(o.daily_task_list);
                taskList.get(pos).flag = 2;
            }
            // The adapter is created on the first result and set only then, after the header views
            // were added; later results only notify it, since it reads the taskList field
            // directly.
            if (taskAdapter == null) {
                taskAdapter = new TaskAdapter();
                listView.setAdapter(taskAdapter);
            } else {
                taskAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates to whole seconds, e.g. 3723999 ms gives 3723 s, and joins the three parts from
     * TimeFormatter.splitDuration; any other shape gives an empty string.
     */
    public String formatCountDown(long millseconds) {
        int sec = (int) (millseconds / 1000);
        String[] divides = TimeFormatter.splitDuration(sec);
        if (divides == null || divides.length != 3) return "";

        return divides[0] + "" + divides[1] + "" + divides[2] + "";
    }

    /**
     * Nothing changes while a notice from updateNotice fills the strip, so a notice always wins
     * over the invite banner. A joined activity with a reward and more than 1000 ms left shows the
     * reward with a live countdown, otherwise its desc; with no activity at all the strip is
     * cleared.
     */
    private void updateInviteActivity(GoldTaskManagerResultBean.InviteActivity activity) {
        if (activity != null) {
            if (!isNewsRewardHidden()) {
                SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
                // join为1表示已参与活动
                if (activity.join == 1) {
                    // reward>0且expire_time>1000时显示倒计时
                    if (activity.reward > 0 && activity.expire_time > 1000) {
                        builder.append(activity.reward + "").
                                append("" + formatCountDown(activity.expire_time) + "").setForegroundColor(CommonUtils.getAppResources().getColor(R.color.color_666666));
                        showInviteActivityBanner(activity, builder.create(), true);
                    } else if (!TextUtils.isEmpty(activity.desc)) {
                        showInviteActivityBanner(activity, activity.desc, false);
                    }
                } else {
                    if (!TextUtils.isEmpty(activity.desc)) {
                        showInviteActivityBanner(activity, activity.desc, false);
                    }
                }
            }
        } else {
            if (!isNewsRewardHidden()) {
                hideNewsBanner();
                if (newsBannerLayout != null) {
                    newsBannerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any earlier countdown is cancelled before a new one starts, so only one timer writes to
     * newsText. The timer runs for expire_time ms and refreshes the text every second, and hides
     * the strip at the end unless a notice has taken it over meanwhile.
     */
    private void showInviteActivityBanner(final GoldTaskManagerResultBean.InviteActivity activity, CharSequence text, boolean showTimer) {
        if (activityText == null || newsBannerLayout == null) {
            return;
        }
        if (activityIcon == null || newsText == null) {
            return;
        }
        // The type field in this JSON separates timed banners (1) from plain ones (0) in both the
        // view and the click reports.
        JSONObject object = new JSONObject();
        if (showTimer) {
            try {
                object.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (newsCountDownTimer != null) {
                newsCountDownTimer.cancel();
                newsCountDownTimer = null;
            }
            newsCountDownTimer = new CountDownTimer(activity.expire_time, 1000) {
                @Override
                public void onTick(long l) {
                    if (isNewsRewardHidden() || newsText == null) {
                        return;
                    }
                    SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
                    builder.append(activity.reward + "").
                            append("" + formatCountDown(l) + "").setForegroundColor(CommonUtils.getAppResources().getColor(R.color.color_666666));
                    newsText.setText(builder.create());
                }

                @Override
                public void onFinish() {
                    if (!isNewsRewardHidden()) {
                        newsBannerLayout.setVisibility(View.GONE);
                    }
                }
            };
            newsCountDownTimer.start();
        } else {
            try {
                object.put("type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventReporter.report("view", -130L, 32, 0, "", object.toString());
        newsBannerLayout.setVisibility(View.VISIBLE);
        newsText.setText(text);
        activityText.setVisibility(View.VISIBLE);
        activityIcon.setVisibility(View.VISIBLE);
        // The icon image loads 100 ms after being made visible, and the runnable checks for null
        // first.
        activityIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityIcon == null || activity == null) {
                    return;
                }
                activityIcon.loadImage(activity.image_url, R.drawable.news_icon_redbag_big);
            }
        }, 100);
        newsBannerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a uid the click opens login; otherwise it reports the click and follows
                // jump_url, with the web view used only when handleScheme returns false.
                if (TextUtils.isEmpty(SettingsCache.getInstance(attachedActivity).getUid())) {
                    RegistAndLoginActivity.openLoginActivity(attachedActivity, attachedActivity.getString(R.string.please_login));
                } else {
                    EventReporter.report("click", -130L, 32, 0, "", object.toString());
                    if (!CommonUtils.handleScheme(attachedActivity, activity.jump_url)) {
                        WebViewActivity.openWebView(attachedActivity, activity.jump_url);
                    }
                }
            }
        });
    }

    /**
     * Hides only the invite-specific icon and text and stops the countdown; whether the whole
     * strip stays visible is left to the caller.
     */
    private void hideNewsBanner() {
        if (activityIcon != null) {
            activityIcon.setVisibility(View.GONE);
        }
        if (activityText != null) {
            activityText.setVisibility(View.GONE);
        }
        if (newsCountDownTimer != null) {
            newsCountDownTimer.cancel();
            newsCountDownTimer = null;
        }
    }

    /**
     * The strip has two states told apart by activityText: visible with activityText shown is the
     * invite banner, and visible with activityText gone is a notice, which isNewsRewardHidden
     * detects.
     */
    private boolean isNewsBannerShown() {
        if (newsBannerLayout != null && newsBannerLayout.getVisibility() == View.VISIBLE &&
                activityText != null && activityText.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private boolean isNewsRewardHidden() {
        if (newsBannerLayout != null && newsBannerLayout.getVisibility() == View.VISIBLE &&
                activityText != null && activityText.getVisibility() == View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * Logged out, it only clears the snapshot and leaves the header text as it was. Logged in, it
     * reloads the avatar when the snapshot is empty or out of date or the last load succeeded,
     * sets both gender icons (1 male, 0 female, any other value hides them), then saves a new
     * snapshot.
     */
    private void refreshUserInfoView() {
        boolean isLogin = LoginHelper.isLoggedIn(attachedActivity);
        if (!isLogin) {
            lastUserId = "";
            lastAvatarUrl = "";
            return;
        } else {
            if (TextUtils.isEmpty(lastUserId) || TextUtils.isEmpty(lastAvatarUrl) || !TextUtils.equals(SettingsCache.getInstance(attachedActivity).getUid(), lastUserId) ||
                    !TextUtils.equals(userInfoManager.getUserLogo(), lastAvatarUrl) || avatarLoaded) {
                loadAvatar();
            }
            if (userInfoManager.getUserSex() == 1) {
                genderIcon.setVisibility(View.VISIBLE);
                teenageGenderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_male);
                teenageGenderIcon.setImageResource(R.drawable.icon_sex_male);
            } else if (userInfoManager.getUserSex() == 0) {
                genderIcon.setVisibility(View.VISIBLE);
                teenageGenderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_female);
                teenageGenderIcon.setImageResource(R.drawable.icon_sex_female);
            } else {
                genderIcon.setVisibility(View.GONE);
                teenageGenderIcon.setVisibility(View.GONE);
            }
            lastUserId = SettingsCache.getInstance(attachedActivity).getUid();
            lastAvatarUrl = userInfoManager.getUserLogo();
        }
        userNameText.setText(LoginHelper.isLoggedIn(attachedActivity) ?
                userInfoManager.getUserNick() : attachedActivity.getResources().getString(R.string.notice_loginNow));
        teenageNameText.setText(userInfoManager.getUserNick());

        refreshLevelIcons();
    }

    /**
     * The level icon is shown in both the normal and teenager headers, the medal only in the
     * normal one; an empty URL hides the icon instead of loading it.
     */
    private void refreshLevelIcons() {
        if (levelIcon == null || medalIcon == null || teenageLevelIcon == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfoManager.getLvIcon())) {
            levelIcon.setVisibility(View.VISIBLE);
            teenageLevelIcon.setVisibility(View.VISIBLE);
            levelIcon.loadImage(userInfoManager.getLvIcon(), 0);
            teenageLevelIcon.loadImage(userInfoManager.getLvIcon(), 0);
        } else {
            levelIcon.setVisibility(View.GONE);
            teenageLevelIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfoManager.getMedalIcon())) {
            medalIcon.setVisibility(View.VISIBLE);
            medalIcon.loadImage(userInfoManager.getMedalIcon(), 0);
        } else {
            medalIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the money panel from the given account and runs two one-time guides. A failure
     * anywhere outside the inner try blocks hides the whole money panel rather than showing
     * partial values.
     */
    private void refreshGoldAccount(GoldTaskManagerResultBean.GoldAccountBean info) {
        try {
            // 新手引导
            if (!userConfig.isExchangeMoneyGuideShow() && pageVisible && LoginHelper.isLoggedIn(attachedActivity) && !userInfoManager.isTeenageMode()) {
                userConfig.setExchangeMoneyGuideShow(true);
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
                // The highlight starts 150 ms after the scroll to the top is requested, and only
                // if the activity is still alive and the views still exist.
                handler.postDelayed(() -> {
                    if (CommonUtils.isContextAlive(activity) && refreshLayout != null) {
                        GuideManager.getInstance(activity).target("ll_exchange_money").setCancelable(true)
                                .addHighLight(HighLightConfig.builder().setHighLight(moneyLayout, HighLight.Shape.RECTANGLE, 0, 0,
                                        new GuideConfig.Builder().setGuide(new RelativeGuide(R.layout.layout_guide_exchange_money, Gravity.BOTTOM)).build())).show();
                    }
                }, 150L);
            }
            moneyLayout.setVisibility(View.VISIBLE);
            todayCoinText.setText(info.today_gold + "");
            totalChangeText.setText(info.total_money_income);
            residueChangeText.setText(info.money_balance);

            try {
                // The tomorrow icon shows while total income is zero or less; if the income string
                // cannot be parsed, the icon is hidden.
                if (Double.valueOf(info.total_money_income) <= 0) {
                    tomorrowIcon.setVisibility(View.VISIBLE);
                } else {
                    tomorrowIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tomorrowIcon.setVisibility(View.GONE);
            }

            try {
                Calendar calendar = Calendar.getInstance();
                String today = calendar.get(Calendar.YEAR) + "" + (calendar.get(Calendar.MONTH) + 1) + ""
                        + calendar.get(Calendar.DAY_OF_MONTH);
                float moneyBalance = Float.parseFloat(info.money_balance);
                // A balance of at least 1 starts the shake loop, unless the withdraw entry was
                // ever clicked; the guide image itself appears at most once per stored day string
                // and hides itself 3 s later.
                if (!hasShownGuide && moneyBalance >= 1) {
                    hasShownGuide = true;
                    if (!userConfig.isWithdrawClicked()) {
                        handler.sendEmptyMessage(MSG_PRESERVED);
                        if (!userConfig.getWithdrawGuideDate().equals(today)) {
                            userConfig.setWithdrawGuideDate(today);
                            handler.sendEmptyMessageDelayed(MSG_SKIP_GUIDE_PREPARATION, 3000);
                            guideImage.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) guideImage
                                    .getLayoutParams();
                            lp.topMargin = CommonUtils.dpToPx(attachedActivity, 17);
                            // The guide image sits an eighth of the screen width plus 22 dp from
                            // the right, e.g. 1080 / 8 = 135 px plus 22 dp.
                            lp.rightMargin = (AppConstants.screenWidth / 8) + CommonUtils.dpToPx(attachedActivity, 22);
                            guideImage.setLayoutParams(lp);
                        } else {
                            handler.removeMessages(MSG_SKIP_GUIDE_PREPARATION);
                            guideImage.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                handler.removeMessages(MSG_SKIP_GUIDE_PREPARATION);
                handler.removeMessages(MSG_PRESERVED);
                guideImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            moneyLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * avatarLoaded is cleared first so only a fresh successful load sets it again. With no logo
     * URL, the saved default resource is used when it is not -1, otherwise person_default; the
     * teenager avatar mirrors the same choice.
     */
    private void loadAvatar() {
        avatarLoaded = false;
        boolean isLogin = LoginHelper.isLoggedIn(attachedActivity);
        if (!isLogin) {
            userAvatar.setVisibility(View.GONE);
            userAvatar.setImageResource(R.drawable.trans);
        } else {
            userAvatar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(UserPrefs.getInstance(attachedActivity).getUserLogo())) {
                if (UserPrefs.getInstance(attachedActivity).getDefaultAvatarRes() != -1) {
                    userAvatar.setImageResource(UserPrefs.getInstance(attachedActivity).getDefaultAvatarRes());
                    teenageAvatar.setImageResource(UserPrefs.getInstance(attachedActivity).getDefaultAvatarRes());
                } else {
                    userAvatar.setImageResource(R.drawable.person_default);
                    teenageAvatar.setImageResource(R.drawable.person_default);
                }
            } else {
                userAvatar.loadImageWithListener(UserPrefs.getInstance(attachedActivity).getUserLogo(), R.drawable.trans, new ETNetImageView.ImageLoadListener() {

                    @Override
                    public void onLoadSuccess(ETNetImageView e) {
                        avatarLoaded = true;
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView e, String message) {
                    }
                });
                teenageAvatar.loadImage(UserPrefs.getInstance(attachedActivity).getUserLogo(), R.drawable.trans);
            }
        }
    }

    /**
     * Runs on the thread of the weak handler. MSG_PRESERVED removes any queued copy before
     * shaking, so at most one shake message is pending at a time.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.what == MSG_REFRESH_TASKS) {
            adjustGuideLayout(listView);
        } else if (msg.what == MSG_PRESERVED) {
            // 每5秒震动一次提现图标
            handler.removeMessages(MSG_PRESERVED);
            withdrawCashImage.startAnimation(shakeAnimation);
            handler.sendEmptyMessageDelayed(MSG_PRESERVED, 5000);
        } else if (msg.what == MSG_SKIP_GUIDE_PREPARATION) {
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reports exposure of the group's children using the area from below the status bar plus the
     * 46 dp nav bar down to the screen height; any failure is only logged.
     */
    private void adjustGuideLayout(ViewGroup parent) {
        try {
            ExposureUtil.reportExposure(parent, CommonUtils.getStatusBarHeight(attachedActivity) + CommonUtils.dpToPx(attachedActivity, 46), AppConstants.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running box timer with one that ticks every second, e.g. 90 s gives 90000 ms.
     */
    private void startBoxCountDown(int sec) {
        try {
            if (boxCountDownTimer != null) boxCountDownTimer.cancel();
            boxCountDownMillis = sec * 1000;
            boxCountDownTimer = new BoxCountDownTimer(boxCountDownMillis, 1000);
            boxCountDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown as minutes and seconds through CommonUtils.getLunarName, e.g. 125 s gives parts 2 and
     * 5. Integer seconds reach 0 during the last tick (999 ms / 1000 = 0), so the box opens before
     * onFinish. Returns early with no box, an already open box, or no active countdown.
     */
    public void updateBoxCountDown() {
        try {
            if (goldTaskResult.box == null || goldTaskResult.box.can_open_box || boxCountDownMillis < 0) {
                return;
            }
            int sec = (int) (boxCountDownMillis / 1000);
            if (sec != 0) {
                canBoxLayout.setVisibility(View.GONE);
                cannotBoxLayout.setVisibility(View.VISIBLE);

                String countDown = CommonUtils.getLunarName(sec / 60) + ":" + CommonUtils.getLunarName(sec % 60);
                nextBoxTimeText.setText(countDown);
            } else {
                boxState = BOX_STATE_OPEN;
                canBoxLayout.setVisibility(View.VISIBLE);
                cannotBoxLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int boxState = -1;
    private LinearLayout cannotBoxLayout;
    private BoxCountDownTimer boxCountDownTimer;

    /**
     * Dispatches on view identity; any exception in a branch is only logged, so a failed click
     * never crashes the page.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == notSignLayout) {
                // 签到
                notSignLayout.reportClick();
                // The overlay blocks the page until the sign-in answer arrives; each callback
                // checks the activity is still alive before touching views.
                loadingViewNet.setVisibility(View.VISIBLE);
                CoinTaskApi.checkInToday(attachedActivity, new NetRequestHelper.NetCallback<CheckInTodayResultBean>() {
                    @Override
                    public void onCache(CheckInTodayResultBean response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!CommonUtils.isContextAlive(attachedActivity)) {
                            return;
                        }
                        loadingViewNet.setVisibility(View.GONE);
						CommonUtils.showResToastCompat(attachedActivity, R.string.netException);
                    }

                    @Override
                    public void onSuccess(CheckInTodayResultBean response) {
                        super.onSuccess(response);
                        if (!CommonUtils.isContextAlive(attachedActivity)) {
                            return;
                        }
                        loadingViewNet.setVisibility(View.GONE);
                        // Status 1000 posts Flag(true), which this fragment's own Flag subscriber
                        // turns into a silent task reload. Status 8105 with a desc shows a dialog
                        // that opens main tab 0; any other answer opens the sign-task page.
                        if (response.status == 1000) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Flag(true));
                        } else if (response.status == 8105 && !TextUtils.isEmpty(response.desc)) {
                            NoticeDialog dialog = new NoticeDialog(attachedActivity);
                            dialog.setTitleText(attachedActivity.getResources().getString(R.string.wenxintishi));
                            dialog.setMessage(response.desc);
                            dialog.setPositiveButton("", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CommonUtils.startMainTab(attachedActivity, 0);
                                }
                            });
                            dialog.show();
                        } else {
                            Intent intent = new Intent(attachedActivity, MySignTaskActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (v == canBoxLayout) {
                // 是否已登录
                if (!LoginHelper.isLoggedIn(attachedActivity)) {
                    openLoginPage();
                    return;
                }
                // Taps on a box that is not open yet are ignored without a click report.
                if (boxState != BOX_STATE_OPEN) {
                    return;
                }
                canBoxLayout.reportClick();
                startActivity(new Intent(attachedActivity, MySignTaskActivity.class));
            } else if (loginEntry == v) {
                // 登录/立即登录
                openLoginPage();
                loginEntry.reportClick();

            } else if (v == userProfileEntry) {
                if (LoginHelper.isLoggedIn(attachedActivity)) {
                    startActivity(new Intent(attachedActivity, UserProfileActivity.class));
                } else {
                    openLoginPage();
                }
                userProfileEntry.reportClick();
            } else if (v == todayCoinLayout) {
                Intent intent = new Intent(attachedActivity, MyCoinBalanceActivity.class);
                intent.putExtra("select_tab", 0);
                attachedActivity.startActivity(intent);
                todayCoinLayout.reportClick();
            } else if (v == residueChangeLayout || v == totalChangeLayout) {
                // 累计零钱 和 剩余零钱点击
                Intent intent = new Intent(attachedActivity, MyCoinBalanceActivity.class);
                intent.putExtra("select_tab", 1);
                attachedActivity.startActivity(intent);
                if (v == residueChangeLayout) {
                    residueChangeLayout.reportClick();
                } else {
                    totalChangeLayout.reportClick();
                }
            } else if (v == withdrawCashLayout) {
                // 提现入口,取消引导
                guideImage.setVisibility(View.GONE);
                handler.removeMessages(MSG_PRESERVED);
                handler.removeMessages(MSG_SKIP_GUIDE_PREPARATION);
                userConfig.setWithdrawClicked(true);
                ExchangeMoneyActivity.openExchangeMoneyActivity(attachedActivity);
                withdrawCashLayout.reportClick();
            } else if (v == settingIcon) {
                startActivity(new Intent(attachedActivity, SettingsActivity.class));
                EventReporter.report("click", -113L, 32, 0, "", "");
            } else if (v == msgLayout) {
                EventReporter.report("click", -112L, 32, 0, "", "");
                startActivity(new Intent(attachedActivity, LifeMessageActivity.class));
                // The new-message flag is cleared and DismissEvent posted only when it was set, so
                // repeated taps post nothing.
                if (userConfig.hasNewMsg()) {
                    userConfig.setHaveNewMsg(false);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DismissEvent());
                }
            } else if (v == helpIcon) {
                HelpActivity.openHelpActivity(getActivity());
            } else if (v == levelIcon && v.getVisibility() == View.VISIBLE) {
                EventReporter.report("click", -998L, 15, 0, "", "");
                WebViewActivity.openWebView(activity, "https://h5.app.example/pages/honor.html?color=1&no_share=1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestNewUserReward() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        WelfareNetUnit.remindWelfare(activity, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                if (!TextUtils.isEmpty(response.desc)) {
                    CommonUtils.showToast(response.desc);
                } else {
                    CommonUtils.showToast("我们会在明天提醒你，记得来领取哦");
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new TaskListRefreshEvent());
                org.greenrobot.eventbus.EventBus.getDefault().post(new RewardRefreshEvent("newUser_reward"));
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                CommonUtils.showToast(response.desc);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    private void requestTodayWelfare() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        WelfareNetUnit.fetchTodayWelfare(activity, new NetRequestHelper.NetCallback<TodayWelfareBean>() {
            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
            }

            @Override
            public void onSuccess(TodayWelfareBean response) {
                super.onSuccess(response);
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                if (response.status == 1000) {
                    NewUserWelfareDialog dialog = new NewUserWelfareDialog(activity);
                    dialog.setWelfareData(response.data);
                    dialog.show();
                } else {
                    CommonUtils.showToast(response.desc);
                }
            }
        });
    }

    /**
     * Opens login with an empty prompt, unlike the notice and banner paths that pass the
     * please-login string.
     */
    private void openLoginPage() {
        RegistAndLoginActivity.openLoginActivity(attachedActivity, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncState state) {
        try {
            if (pendingTaskKey.equals("bind_wechat") && state != null) {
                if (state.state == 1) {
                    // 绑定成功需要调用服务器接口
                    requestTaskReward(attachedActivity.getString(R.string.str_bind_reward));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskState state) {
        if (state == null || state.coin != 1) {
            return;
        }
        if (state.goldCoin != 0 || state.amount != 0) {
            addGoldDelta(state.goldCoin + state.amount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStateEvent event) {
        if (event == null) {
            return;
        }
        if (event.isVisible()) {
            addGoldDelta(event.getProgress());
        } else {
            addMoneyDelta(event.getRatio());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WelfareEvent event) {
        if (event == null || event.getWelfareData() == null || event.getWelfareData().golds == 0) {
            return;
        }
        addGoldDelta(event.getWelfareData().golds);
    }

    /**
     * Applies a local change to today's gold and redraws without a request. A sum that would go
     * negative, e.g. 30 - 50, fetches the real numbers from the server instead; without a loaded
     * result nothing happens.
     */
    private void addGoldDelta(int delta) {
        try {
            if (!CommonUtils.isContextAlive(attachedActivity)) {
                return;
            }
            if (delta == 0) {
                return;
            }
            if (todayCoinText == null || todayCoinText.getText() == null) {
                return;
            }
            if (goldTaskResult != null) {
                int gold = goldTaskResult.gold_account.today_gold + delta;
                if (gold < 0) {
                    loadTaskData(false);
                } else {
                    goldTaskResult.gold_account.today_gold = gold;
                    refreshGoldAccount(goldTaskResult.gold_account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a delta to the money balance parsed from the current account; if the result would go
     * negative, the numbers are reloaded from the server instead. Parse failures are only logged.
     */
    private void addMoneyDelta(double delta) {
        if (!CommonUtils.isContextAlive(attachedActivity)) {
            return;
        }
        if (delta == 0) {
            return;
        }
        if (totalChangeText == null || totalChangeText.getText() == null || residueChangeText == null || residueChangeText.getText() == null) {
            return;
        }
        try {
            if (goldTaskResult != null) {
                double money = Double.parseDouble(goldTaskResult.gold_account.money_balance) + delta;
                if (money < 0) {
                    loadTaskData(false);
                } else {
                    goldTaskResult.gold_account.money_balance = String.format("", money);
                    refreshGoldAccount(goldTaskResult.gold_account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncHelper event) {
        try {
            if (pendingTaskKey.equals("bind_phone") && event != null) {
                requestTaskReward(attachedActivity.getString(R.string.str_bind_reward));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncMarker event) {
        try {
            if (pendingTaskKey.equals("contact_upload") && event != null) {
                loadTaskData(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Confirms a shared task with the server. A task already in status 2 returns early and keeps
     * the pending key; otherwise the key is cleared before the request so a second onResume cannot
     * send it twice.
     */
    private void requestDoneTask() throws Exception {
        if (pendingTaskPosition >= 0 && taskList != null && taskList.size() > pendingTaskPosition) {
            if (taskList.get(pendingTaskPosition).status == 2) {
                return;
            }
        }
        final String taskKey = pendingTaskKey;
        pendingTaskKey = "";
        CoinTaskApi.loadDoneTask(attachedActivity, taskKey, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            public void onFinish() {
                loadingViewNet.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                loadingViewNet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data) {
                loadingViewNet.setVisibility(View.GONE);
                GoldDoneTaskResultBean result = (GoldDoneTaskResultBean) data;
                // On success the row becomes claimable: status 2 with the returned task_id and
                // timestamp, which getView draws as the red claim button and which
                // requestTaskReward later sends.
                if (result.data != null && taskList != null && taskList.size() > pendingTaskPosition) {
                    GoldTaskManagerResultBean.TaskBean task = taskList.get(pendingTaskPosition);
                    task.task_id = result.data.task_id;
                    task.timestamp = result.data.timestamp;
                    task.status = 2;
                    task.button_title = attachedActivity.getString(R.string.str_get_reward);
                    taskAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Object data) {
                loadingViewNet.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The pending key is cleared before the bounds check, so even a stale index consumes it. The
     * reward request uses the task_id and timestamp stored by requestDoneTask; on success a
     * withdraw task also opens the exchange page, then the reward dialog appears and the row is
     * marked done.
     */
    private void requestTaskReward(final String msg) throws Exception {
        final String key = pendingTaskKey;
        pendingTaskKey = "";

        if (pendingTaskPosition < 0 || taskList == null || taskList.size() <= pendingTaskPosition) {
            return;
        }
        final GoldTaskManagerResultBean.TaskBean task = taskList.get(pendingTaskPosition);
        CoinTaskApi.reportTaskDone(attachedActivity, key, task.task_id, task.timestamp, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            public void onFinish() {
                loadingViewNet.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                loadingViewNet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data) {
                try {
                    loadingViewNet.setVisibility(View.GONE);
                    if (key.equals("withdraw_alipay")) {
                        ExchangeMoneyActivity.openExchangeMoneyActivity(attachedActivity, 1);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new WithdrawRewardEvent());
                    }
                    ReadAwardUtils.showVideoCoinDialog(attachedActivity, task.reward, msg);
                    markTaskDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object data) {
                loadingViewNet.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clearing task_id and timestamp with status 2 is what getView draws as completed with no
     * listener; the reward is then added to today's and total gold and the panel redrawn.
     */
    private void markTaskDone() {
        try {
            if (taskList.size() <= 0 || pendingTaskPosition >= taskList.size()) {
                return;
            }
            GoldTaskManagerResultBean.TaskBean task = taskList.get(pendingTaskPosition);
            task.task_id = 0;
            task.timestamp = 0;
            task.status = 2;
            task.button_title = attachedActivity.getString(R.string.sign_done);
            taskAdapter.notifyDataSetChanged();
            if (goldTaskResult != null) {
                goldTaskResult.gold_account.today_gold += task.reward;
                goldTaskResult.gold_account.total_gold += task.reward;
                refreshGoldPanel(goldTaskResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TreasureBoxHolder holder) {
        try {
            if (holder != null && holder.treasureBox != null && goldTaskResult != null &&
                    holder.treasureBox.data != null) {
                goldTaskResult.gold_account.today_gold +=
                        holder.treasureBox.data.reward_coin;
                goldTaskResult.gold_account.total_gold += holder.treasureBox.data.reward_coin;
                goldTaskResult.box = holder.treasureBox.data;
                refreshGoldPanel(goldTaskResult);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftGoldHolder holder) {
        if (holder != null && holder.giftGold != null) {
            addGoldDelta(holder.giftGold.reward_coin);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Flag flag) {
        try {
            if (flag != null && flag.enabled) {
                MLog.e("刷新个人中心的签到状态");
                loadTaskData(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            if (boxCountDownTimer != null) boxCountDownTimer.cancel();
            boxCountDownMillis = -1;
            if (friendCardView != null) {
                friendCardView.stopGoodNewsScroll();
            }
            if (newsCountDownTimer != null) {
                newsCountDownTimer.cancel();
                newsCountDownTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskListRefreshEvent event) {
        if (event != null) {
            loadTaskData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        if (event != null && event.type == 1 && friendCardContainer != null) {
            friendCardContainer.setVisibility(View.GONE);
            friendCardView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {

        if (event == null || userInfoManager == null) {
            return;
        }

        refreshLevelIcons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeenagerModeChangedEvent event) {
        if (event != null) {
            updateTeenageMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeywordEvent event) {
        try {
            if (event == null) {
                return;
            }
            if (event.text.equals("shared_moments_apprentice")) {
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).task_key.equals(event.text)) {
                        pendingTaskKey = event.text;
                        pendingTaskPosition = i;
                        ShareHelper.shareInviteImage(attachedActivity, new ScreenShot.SaveCallback() {
                            @Override
                            public void onSaved(File file) {
                                if (file != null && file.exists()) {
                                    CoinLoginHelper.shareToMoments(attachedActivity, file, ShareHelper.buildShareText(attachedActivity));
                                } else {
                                    CommonUtils.showResToastCompat(attachedActivity, R.string.share_fail);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BannerEvent be) {
        if (be == null) {
            return;
        }
        mineTabBanner = be.banner;
        if (bannerList == null) bannerList = new ArrayList<>();
        bannerList.clear();
        // A null payload keeps whatever the banner views showed before, but the list is already
        // empty, so later indicator and click callbacks just return or end in the catch block.
        if (mineTabBanner == null) return;
        if (mineTabBanner.mine_tab_banner == null || mineTabBanner.mine_tab_banner.size() <= 0) {
            bannerLayout.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            List<String> imgList = new ArrayList<>();
            for (int i = 0; i < mineTabBanner.mine_tab_banner.size(); i++) {
                if (mineTabBanner.mine_tab_banner.get(i) == null ||
                        (mineTabBanner.mine_tab_banner.get(i).images_list) == null ||
                        (mineTabBanner.mine_tab_banner.get(i).images_list.size()) <= 0)
                    continue;
                imgList.add(mineTabBanner.mine_tab_banner.get(i).images_list.get(0));
                bannerList.add(mineTabBanner.mine_tab_banner.get(i));
            }
            if (imgList.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                indicatorLayout.removeAllViews();
                bannerView.setImages(imgList, 0);
                if (bannerList.size() > 1) {
                    for (int i = 0; i < bannerList.size(); i++) {
                        ImageView iv = new ImageView(attachedActivity);
                        if (i == 0) iv.setImageResource(R.drawable.banner_point_g_sel);
                        else iv.setImageResource(R.drawable.banner_point_g_bg);
                        iv.setPadding(CommonUtils.dpToPx(attachedActivity, 2), 0, CommonUtils.dpToPx(attachedActivity, 2), 0);
                        indicatorLayout.addView(iv);
                    }
                }
            } else {
                bannerLayout.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        }
        if (mineTabBanner.mine_tab_invite_code != null && mineTabBanner.mine_tab_invite_code.size() > 0) {
            friendCardView.setInviteBonusTip(mineTabBanner.mine_tab_invite_code.get(0));
        } else {
            friendCardView.setInviteBonusTip(null);
        }
        if (mineTabBanner.mine_tab_notice != null && mineTabBanner.mine_tab_notice.size() > 0) {
            updateNotice(mineTabBanner.mine_tab_notice.get(0));
        } else {
            updateNotice(null);
        }
        if (mineTabBanner.mine_tab_ad_icon != null && mineTabBanner.mine_tab_ad_icon.size() > 0) {
            updateAdIcon(mineTabBanner.mine_tab_ad_icon.get(0));
        } else {
            if (adIcon != null) adIcon.setVisibility(View.GONE);
        }
        if (mineTabBanner.mine_tab_invite_code_right != null && mineTabBanner.mine_tab_invite_code_right.size() > 0) {
            updateInviteBonus(mineTabBanner.mine_tab_invite_code_right.get(0));
        } else {
            if (friendCardView != null) {
                friendCardView.showDefaultEntries();
            }
        }
        // The popup is shown right away only while the page is visible; otherwise onPageStart
        // shows it later.
        if (pageVisible) {
            showPopup("MINE_TAB");
        }
    }

    /**
     * Uses the first image of the right-hand invite banner for the friend card's holiday entry, or
     * the default entries when it has none.
     */
    private void updateInviteBonus(MyTaskBannerBean.BannerBean banner) {
        if (banner != null && friendCardView != null && banner.images_list != null && banner.images_list.size() > 0) {
            friendCardView.setHolidayActivity(banner.images_list.get(0), banner.url, banner.need_login);
        } else {
            friendCardView.showDefaultEntries();
        }
    }

    /**
     * Shows the ad icon with the first image; a click needs login when the banner asks for it and
     * goes to the web view only if handleScheme returns false.
     */
    private void updateAdIcon(final MyTaskBannerBean.BannerBean banner) {
        if (banner != null && adIcon != null && banner.images_list != null && banner.images_list.size() > 0) {
            adIcon.loadImage(banner.images_list.get(0), 0);
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attachedActivity == null) {
                        return;
                    }
                    if (banner.need_login && !LoginHelper.isLoggedIn(attachedActivity)) {
                        RegistAndLoginActivity.openLoginActivity(attachedActivity, attachedActivity.getString(R.string.please_login));
                    } else {
                        if (!CommonUtils.handleScheme(attachedActivity, banner.url)) {
                            WebViewActivity.openWebView(attachedActivity, banner.url);
                        }
                    }
                }
            });
        } else {
            adIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the task banner only when told to and while the activity is alive.
     */
    private void requestCheckIn(boolean isCheck) {
        if (isCheck && CommonUtils.isContextAlive(attachedActivity)) {
            CoinTaskApi.loadTaskBanner(attachedActivity, false);
        }
    }

    /**
     * Ticks write the shared countdown field and redraw at once; onFinish writes 0 so
     * updateBoxCountDown switches the box to open.
     */
    private class BoxCountDownTimer extends CountDownTimer {
        public BoxCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            boxCountDownMillis = millisUntilFinished;
            updateBoxCountDown();
        }

        @Override
        public void onFinish() {
            boxCountDownMillis = 0;
            updateBoxCountDown();
        }
    }

    /**
     * Per-row view cache stored as the row's tag, so recycled rows skip findViewById.
     */
    private class TaskViewHolder {
        public View bgView;
        private LinearLayout belongLayout;
        public TextView belongText;
        public ImageView lineImage;
        public RelativeLayout titleLayout;
        public TextView titleText;
        public TextView arrowText;
        private ImageView completeImage;

        public LinearLayout goldLayout;
        public TextView goldText;
        public ImageView goldIcon;
        public LinearLayout descLayout;
        public TextView descText;
        public TextView actionText;
        public ETNetworkImageView iconImage;
        public FrameLayout progressLayout;
        public ImageView progressCountDown;
        public TextView videoText;
        public TextView videoClickText;
        public TextView contactsText;
    }

    /**
     * Binds taskList rows. titleClickPosition marks the one row whose expand state just changed so
     * only that row animates; the two animators are shared by all rows.
     */
    private class TaskAdapter extends BaseAdapter {
        private VideoGuideClickListener videoGuideListener = new VideoGuideClickListener();
        private TaskActionListener taskActionListener = new TaskActionListener();
        public int titleClickPosition = -1;

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            TaskViewHolder holder;
            if (null == convertView) {
                v = LayoutInflater.from(attachedActivity).inflate(R.layout.layout_gold_task_item, null);
                holder = new TaskViewHolder();
                holder.bgView = v.findViewById(R.id.view_bg);
                holder.lineImage = v.findViewById(R.id.iv_line);

                holder.belongLayout = v.findViewById(R.id.ll_belong);
                holder.belongText = v.findViewById(R.id.tv_belong);
                holder.titleLayout = v.findViewById(R.id.rl_title);
                holder.titleText = v.findViewById(R.id.tv_title);
                holder.arrowText = v.findViewById(R.id.tv_arrow);
                holder.completeImage = v.findViewById(R.id.img_complete);

                holder.goldText = v.findViewById(R.id.tv_item_gold);
                holder.goldIcon = v.findViewById(R.id.iv_item_gold);
                holder.goldLayout = v.findViewById(R.id.ll_item_gold);
                holder.descLayout = v.findViewById(R.id.ll_desc);
                holder.descText = v.findViewById(R.id.tv_desc);
                holder.actionText = v.findViewById(R.id.tv_action);
                holder.iconImage = v.findViewById(R.id.img_icon);
                holder.progressLayout = v.findViewById(R.id.fl_task_progress);
                holder.progressCountDown = v.findViewById(R.id.progress_count_down);
                holder.videoText = v.findViewById(R.id.tv_video);
                holder.videoClickText = v.findViewById(R.id.tv_video_click);
                holder.contactsText = v.findViewById(R.id.tv_contacts);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (TaskViewHolder) v.getTag();
            }

            final GoldTaskManagerResultBean.TaskBean task = taskList.get(position);
            // Only the first row's title carries the "test" tag; every other row has it cleared,
            // since rows are recycled.
            if (position == 0) {
                holder.titleLayout.setTag("test");
            } else {
                holder.titleLayout.setTag(null);
            }

            holder.actionText.setVisibility(View.VISIBLE);
            holder.titleText.setText(task.name);
            holder.descText.setText(task.desc);
            // 显示副标题则不显示金币
            if (TextUtils.isEmpty(task.sub_title)) {
                if (task.got_reward > 0) {
                    holder.goldText.setText("+" + task.got_reward + "/" + task.reward);
                } else {
                    holder.goldText.setText("+" + task.reward);
                }
                holder.goldIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goldText.setText(task.sub_title);
                holder.goldIcon.setVisibility(View.GONE);
            }

            holder.actionText.setText(task.button_title);
            // The tag holds key and position joined by '#', e.g. "bind_phone#3", which
            // TaskActionListener splits to know which task was tapped.
            holder.actionText.setTag(task.task_key + "#" + position);

            holder.videoClickText.setTag(task.task_key);
            // The video guide link needs both the task's flag and the A/B preference; otherwise
            // its listener is removed so a recycled row cannot open a stale guide.
            if (task.hasVideoGuide && userConfig.isShowVideoGuideAB()) {
                holder.videoText.setVisibility(View.VISIBLE);
                holder.videoClickText.setVisibility(View.VISIBLE);
                holder.videoClickText.setOnClickListener(videoGuideListener);
            } else {
                holder.videoText.setVisibility(View.GONE);
                holder.videoClickText.setVisibility(View.GONE);
                holder.videoClickText.setOnClickListener(null);
            }

            // Status 2 with a task_id is claimable (red, clickable); status 2 without one is done
            // (grey, no listener). An unfinished withdraw task with only part of its count done,
            // e.g. 1 of 3, is also greyed out.
            if (task.status == 2) {// 可领取、不可领取
                if (task.task_id > 0) {
                    holder.goldLayout.setVisibility(View.VISIBLE);
                    holder.completeImage.setVisibility(View.GONE);
                    holder.actionText.setOnClickListener(taskActionListener);
                    CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_db1e1e),
                            attachedActivity.getResources().getColor(R.color.color_db1e1e));
                } else {
                    holder.goldLayout.setVisibility(View.GONE);
                    holder.completeImage.setVisibility(View.VISIBLE);
                    holder.actionText.setOnClickListener(null);// 取消领取奖励的事件监听
                    CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_cfcfcf),
                            attachedActivity.getResources().getColor(R.color.color_cfcfcf));
                }
            } else {// 未完成
                holder.goldLayout.setVisibility(View.VISIBLE);
                holder.completeImage.setVisibility(View.GONE);
                if ((task.total_count != 0 && task.accomplish_count != task.total_count)
                        && task.task_key.equals("withdraw_alipay")) {// 置灰提现按钮
                    holder.actionText.setOnClickListener(null);
                    CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_cfcfcf),
                            attachedActivity.getResources().getColor(R.color.color_cfcfcf));
                } else {
                    CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_ff5614),
                            attachedActivity.getResources().getColor(R.color.color_ff5614));

                    holder.actionText.setOnClickListener(taskActionListener);
                }
            }

            // New-user reward rows are always drawn orange and clickable, whatever the status
            // branch above chose.
            if (task.task_key.startsWith("newUser_reward")) {
                holder.goldLayout.setVisibility(View.VISIBLE);
                holder.completeImage.setVisibility(View.GONE);
                holder.actionText.setOnClickListener(taskActionListener);
                CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_ff5614),
                        attachedActivity.getResources().getColor(R.color.color_ff5614));
            }

            // 阅读推送文章-未开启通知栏权限
            if (task.task_key.equals("read_push_article")) {
                // 未开启推送的提示
                if (!NotificationManagerCompat.from(attachedActivity).areNotificationsEnabled()) {
                    holder.actionText.setText("");
                    holder.descText.setText("请开启推送权限");
                    CommonUtils.setRoundedStateBackground(holder.actionText, 3, attachedActivity.getResources().getColor(R.color.color_ff5614),
                            attachedActivity.getResources().getColor(R.color.color_ff5614));
                    holder.actionText.setOnClickListener(taskActionListener);
                } else {
                    holder.actionText.setVisibility(View.GONE);
                }
            } else if (task.task_key.equals("bind_wechat_public_account") && userInfoManager != null) {
                // 绑定公众号奖励的说明变更
                if (userInfoManager.isWechatBound()) {
                    holder.actionText.setText("");
                } else {
                    holder.actionText.setText("");
                }
            }

            // Icon values other than 0, 1 and 2 leave the recycled row's icon as it was.
            if (task.icon == 0) {
                holder.iconImage.setVisibility(View.GONE);
            } else if (task.icon == 1) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(R.drawable.icon_xin);
            } else if (task.icon == 2) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(R.drawable.icon_re);
            }

            if (task.total_count != 0 && task.task_key.equals("withdraw_alipay")) {// 提现任务进度
                holder.iconImage.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                // Width is 80 dp scaled by done over total, multiplied first so integer division
                // does not round to 0, e.g. 240 px * 1 / 3 = 80 px.
                int width = CommonUtils.dpToPx(attachedActivity, 80) * task.accomplish_count / task.total_count;
                holder.progressCountDown.getLayoutParams().width = width;
            } else if (videoGuideTaskKeys.contains(task.task_key) && (task.total_progress != 0 && task.status != 2)) {
                holder.iconImage.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                int width = CommonUtils.dpToPx(attachedActivity, 80) * task.progressing / task.total_progress;
                holder.progressCountDown.getLayoutParams().width = width;
            } else {
                holder.progressLayout.setVisibility(View.GONE);
            }

            // Flags 1 and 2 draw the section title on a group's first row; flag 0 hides it on all
            // other rows.
            if (task.flag == 0) {
                holder.bgView.setVisibility(View.GONE);
                holder.belongLayout.setVisibility(View.GONE);
            } else if (task.flag == 1) {
                holder.bgView.setVisibility(View.VISIBLE);
                holder.belongLayout.setVisibility(View.VISIBLE);
                holder.belongText.setText(R.string.str_new_person_task);
            } else if (task.flag == 2) {
                holder.bgView.setVisibility(View.VISIBLE);
                holder.belongLayout.setVisibility(View.VISIBLE);
                holder.belongText.setText(R.string.str_daily_task);
            }

            ViewHelper.setRotation(holder.arrowText, task.isOpened ? 90 : 0);
            // Open rows are measured at most screen size. Rows not just clicked snap to their
            // measured height; the clicked row animates from 0 over 200 ms, and titleClickPosition
            // is reset so later rebinds do not animate again.
            if (task.isOpened) {
                holder.descLayout.measure(
                        MeasureSpec.makeMeasureSpec(AppConstants.screenWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(AppConstants.screenHeight, MeasureSpec.AT_MOST));
                if (position != titleClickPosition) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.descLayout.getLayoutParams();
                    layoutParams.height = holder.descLayout.getMeasuredHeight();
                    holder.descLayout.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.descLayout.getLayoutParams();
                    layoutParams.height = 0;
                    holder.descLayout.setLayoutParams(layoutParams);
                    if (expandAnimator == null) {
                        expandAnimator = ValueAnimator.ofInt(new int[]{0, holder.descLayout.getMeasuredHeight()});
                        expandAnimator.setDuration(200);
                        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    } else {
                        expandAnimator.setIntValues(new int[]{0, holder.descLayout.getMeasuredHeight()});
                        // Old listeners are removed before each reuse so the shared animator never
                        // resizes a holder from an earlier click.
                        expandAnimator.removeAllUpdateListeners();
                    }
                    final TaskViewHolder viewHolder = holder;
                    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.descLayout
                                    .getLayoutParams();
                            layoutParams.height = val;
                            viewHolder.descLayout.setLayoutParams(layoutParams);
                        }
                    });
                    expandAnimator.start();
                    titleClickPosition = -1;
                }
            } else {
                // Closed rows snap to height 0 unless this row was just clicked, in which case it
                // is measured and shrinks from that height to 0.
                if (position != titleClickPosition) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.descLayout.getLayoutParams();
                    layoutParams.height = 0;
                    holder.descLayout.setLayoutParams(layoutParams);
                } else {
                    holder.descLayout.measure(
                            MeasureSpec.makeMeasureSpec(AppConstants.screenWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(AppConstants.screenHeight, MeasureSpec.AT_MOST));
                    if (collapseAnimator == null) {
                        collapseAnimator = ValueAnimator.ofInt(new int[]{holder.descLayout.getMeasuredHeight(), 0});
                        collapseAnimator.setDuration(200);
                        collapseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    } else {
                        collapseAnimator.setIntValues(new int[]{holder.descLayout.getMeasuredHeight(), 0});
                        collapseAnimator.removeAllUpdateListeners();
                    }
                    final TaskViewHolder viewHolder = holder;
                    collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.descLayout
                                    .getLayoutParams();
                            layoutParams.height = val;
                            viewHolder.descLayout.setLayoutParams(layoutParams);
                        }
                    });
                    collapseAnimator.start();
                    titleClickPosition = -1;
                }
            }
            holder.titleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game task with no desc acts as a launcher instead of expanding: it needs
                    // login, and only opens the play list when action_url is set and handleScheme
                    // returns false.
                    titleClickPosition = position;
                    if ("play_games_win_coins".equals(task.task_key) && TextUtils.isEmpty(task.desc)) {
                        if (LoginHelper.isLoggedIn(attachedActivity)) {
                            if (!TextUtils.isEmpty(task.action_url) &&
                                    !CommonUtils.handleScheme(attachedActivity, task.action_url)) {
                                SettingsCache settingsCache = SettingsCache.getInstance(attachedActivity);
                                PlayTaskReporter.getInstance(attachedActivity).report(
                                        "1820",
                                        "",
                                        settingsCache.getUid()
                                );
                                PlayListActivity.openActivity(attachedActivity, task.action_url);
                            }
                        } else {
                            openLoginPage();
                        }
                        return;
                    }
                    // Opening the withdraw row reports task_state 1 when it is claimable and 0
                    // otherwise.
                    if (task.task_key.equals("withdraw_alipay") && !task.isOpened) {
                        try {
                            JSONObject object = new JSONObject();
                            if (task.status == 2) {
                                if (task.task_id > 0) {
                                    object.put("task_state", 1);
                                } else {
                                    object.put("task_state", 0);
                                }
                            } else {
                                object.put("task_state", 0);
                            }
                            EventReporter.report("view", -205L, 32, 0, "", object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Toggling and rebinding every row lets getView pick this row out through
                    // titleClickPosition for the animation.
                    task.isOpened = !task.isOpened;
                    notifyDataSetChanged();
                }
            });
            return v;
        }

        private ValueAnimator expandAnimator;
        private ValueAnimator collapseAnimator;
    }

    /**
     * The tag set in getView is the task key, passed to the guide activity as "key".
     */
    private class VideoGuideClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                String key = (String) v.getTag();
                Intent intent = new Intent(attachedActivity, VideoGuideTaskActivity.class);
                intent.putExtra("key", key);
                attachedActivity.startActivity(intent);
                attachedActivity.overridePendingTransition(-1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the tapped task's action after login. Key and index are stored before leaving, so
     * onResume and the bind, sync and share events can match the user's return to this task.
     */
    private class TaskActionListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (!LoginHelper.isLoggedIn(attachedActivity)) {
                    openLoginPage();
                    return;
                }
                String strTag = (String) v.getTag();
                pendingTaskKey = strTag.split("#")[0];
                pendingTaskPosition = Integer.parseInt(strTag.split("#")[1]);
                GoldTaskManagerResultBean.TaskBean task = taskList.get(pendingTaskPosition);
                if (pendingTaskKey.equals("first_apprentice")) {
                    // 邀请
                    InviteFriendActivity.OpenInviteFriendActivity(attachedActivity, "");
                } else if (pendingTaskKey.equals("bind_phone")) {
                    // 绑定手机
                    Intent intent = new Intent(attachedActivity, BindPhoneActivity.class);
                    intent.putExtra("fromBind", true);
                    attachedActivity.startActivity(intent);
                } else if (pendingTaskKey.equals("bind_wechat")) {
                    // 绑定微信
                    Intent intent = new Intent(attachedActivity, BindWeixinActivity.class);
                    attachedActivity.startActivity(intent);
                } else if (pendingTaskKey.equals("bind_invitecode")) {
                    // 填写邀请码
                    InviteFriendActivity.OpenInviteFriendActivity(attachedActivity, "0", 1, null);
                } else if (pendingTaskKey.equals("read_consult")) {
                    // 阅读资讯
                    if (task != null && task.is_new_comer_task) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new SessionInfo(pendingTaskKey));
                    } else {
                        if (CommonUtils.isContextAlive(activity)) {
                            Intent intent = new Intent();
                            intent.putExtra("tab_id", "1");
                            CommonUtils.putMainTabExtras(activity, 0, 3, intent);
                            activity.startActivity(intent);
                        }
                    }
                } else if (pendingTaskKey.equals("first_post")) {
                    // 发布第一条帖子
                    if (attachedActivity instanceof MainActivity) {
                        ((MainActivity) attachedActivity).showCircleTab();
                    }
                } else if (pendingTaskKey.equals("view_poi_crew")) {
                    CommonUtils.startMainTab(attachedActivity, 0);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SessionInfo(pendingTaskKey));
                } else if (pendingTaskKey.equals("watch_video")) {
                    // 观看小视频
                    CommonUtils.startMainTab(attachedActivity, 1);
                } else if (pendingTaskKey.equals("withdraw_alipay")) {
                    // 支付宝提现
                    if (task.task_id <= 0) {
                        if (task.status != 2) {
                            ExchangeMoneyActivity.openExchangeMoneyActivity(attachedActivity, 1);
                        }
                        return;
                    }
                    if (task.status == 2) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("task_state", 1);
                            EventReporter.report("click", -205L, 32, 0, "", object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        requestTaskReward(attachedActivity.getString(R.string.str_share_reward));
                    }
                } else if (pendingTaskKey.equals("contact_upload")) {
                    // 同步手机通信录
                    startActivity(new Intent(attachedActivity, ContactReadActivity.class));
                } else if (pendingTaskKey.equals("share_lizhi_care")) {
                    Intent intent = new Intent(attachedActivity, LifeDetailsActivity.class);
                    intent.putExtra("", "");
                    attachedActivity.startActivity(intent);
                } else if (pendingTaskKey.equals("invite_apprentice")) {
                    // 邀请
                    InviteFriendActivity.OpenInviteFriendActivity(attachedActivity, "");
                } else if (pendingTaskKey.equals("shared_moments_apprentice")) {
                    // 分享到朋友圈
                    if (task.task_id <= 0) {
                        if (task.status != 2) {
                            ShareHelper.shareInviteImage(attachedActivity, new ScreenShot.SaveCallback() {
                                @Override
                                public void onSaved(File file) {
                                    if (file != null && file.exists()) {
                                        CoinLoginHelper.shareToMoments(attachedActivity, file, ShareHelper.buildShareText(attachedActivity));
                                    } else {
                                        CommonUtils.showResToastCompat(attachedActivity, R.string.share_fail);
                                    }
                                }
                            });
                        }
                    } else if (task.status == 2) {
                        requestTaskReward(attachedActivity.getString(R.string.str_share_reward));
                    }
                } else if (pendingTaskKey.equals("shared_wechatgroup_apprentice")) {
                    // 分享到群
                    if (task.task_id <= 0) {
                        if (task.status != 2) {
                            CoinLoginHelper.shareToWechat(attachedActivity, (File) null, ShareHelper.buildShareText(attachedActivity));
                        }
                    } else if (task.status == 2) {
                        requestTaskReward(attachedActivity.getString(R.string.str_share_reward));
                    }
                } else if (pendingTaskKey.equals("click_shared_consult")) {
                    CommonUtils.startMainTab(attachedActivity, 0);
                } else if (pendingTaskKey.equals("excellent_comment")) {
                    // 优质评论
                    CommonUtils.startMainTab(attachedActivity, 0);
                } else if (pendingTaskKey.equals("excellent_post")) {
                    // 优质帖子
                    PostNavigator.startPostFrom(attachedActivity, "mission");
                } else if (pendingTaskKey.equals("excellent_theme")) {
                    // 优质主题
                    CommonUtils.startMainTab(attachedActivity, 3);
                } else if (pendingTaskKey.equals("news_search")) {
                    // 资讯搜索
                    Intent intent = new Intent(attachedActivity, SearchingViewActivity.class);
                    attachedActivity.startActivity(intent);
                } else if (pendingTaskKey.startsWith("recall_friends")) {
                    // 召回老用户
                    if (!TextUtils.isEmpty(task.action_url)) {
                        if (!CommonUtils.handleScheme(attachedActivity, task.action_url)) {
                            WebViewActivity.openWebView(attachedActivity, task.action_url, true);
                        }
                    }
                } else if (pendingTaskKey.startsWith("read_push_article")) {
                    // 阅读推送文章,前往开启推送
                    boolean hadOpened = NotificationManagerCompat.from(attachedActivity).areNotificationsEnabled();
                    // With notifications off, it opens this app's details screen in system
                    // settings; the list re-checks the permission when onResume rebinds the rows.
                    if (!hadOpened) {
                        Intent newIntent = new Intent();
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            newIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            newIntent.setData(Uri.fromParts("package", attachedActivity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            newIntent.setAction("android.intent.action.VIEW");
                            newIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            newIntent.putExtra("com.android.settings.ApplicationPkgName", attachedActivity.getPackageName());
                        }
                        startActivity(newIntent);
                    }
                } else if ("play_games_win_coins".equals(pendingTaskKey)) {
                    // 玩游戏赢金币
                    if (!TextUtils.isEmpty(task.action_url) &&
                            !CommonUtils.handleScheme(attachedActivity, task.action_url)) {
                        SettingsCache settingsCache = SettingsCache.getInstance(attachedActivity);
                        PlayTaskReporter.getInstance(attachedActivity).report(
                                "1820",
                                "",
                                settingsCache.getUid()
                        );
                        PlayListActivity.openActivity(attachedActivity, task.action_url);
                    }
                } else if (pendingTaskKey.startsWith("url_action_")) {
                    // 打开url
                    if (!TextUtils.isEmpty(task.action_url)) {
                        if (!CommonUtils.handleScheme(attachedActivity, task.action_url)) {
                            WebViewActivity.openWebView(attachedActivity, task.action_url);
                        }
                    }
                } else if (pendingTaskKey.startsWith("")) {
                    // 打开任务链接
                    if (!TextUtils.isEmpty(task.url)) {
                        if (!CommonUtils.handleScheme(attachedActivity, task.url)) {
                            Intent intent = new Intent(attachedActivity, WebViewActivity.class);
                            intent.putExtra("webUrl", task.url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            attachedActivity.startActivity(intent);
                        }
                    }
                } else if (pendingTaskKey.startsWith("bind_wechat_public_account")) {
                    // 拉起微信并绑定微信公众号
                    if (userInfoManager == null) return;
                    if (userInfoManager.isWechatBound()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new OpenWechatEvent());
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, "", true);
                        if (api.isWXAppInstalled()) {
                            api.openWXApp();
                        } else {
							CommonUtils.showResToast(R.string.WXNotInstalled);
                        }
                    } else {
                        Intent intent = new Intent(attachedActivity, BindWeixinActivity.class);
                        attachedActivity.startActivity(intent);
                    }
                } else if (pendingTaskKey.startsWith("newUser_reward")) {
                    if (task.status == 0) {
                        requestTodayWelfare();
                    } else if (task.status == 2) {
                        requestNewUserReward();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
