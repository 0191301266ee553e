/*
 * Runs a collapsible aid panel inside a group chat screen. The constructor requests the group's
 * aid info. The first successful response inflates the panel from a view stub, lays out a row of
 * progress points, fills in the captain, rank avatars and task rows, notifies the host, and may
 * auto-expand the panel and start a two-step highlight guide. Expanding and collapsing share one
 * value animator that resizes the task list and blends the background color, with the expanded and
 * animating flags keeping runs from overlapping. Tip texts rotate through weak-handler messages
 * and a fade animator, and most clicks and state changes report tracking events.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.gson.group.AidProgressWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidInfoWrapper;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.ObtainStarDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidShareDialog;
import cn.ralvitor.ecalendar.eventbus.event.ShareEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.guide.GuideManager;
import cn.ralvitor.ecalendar.tools.guide.core.GuideBuilder;
import cn.ralvitor.ecalendar.tools.guide.model.GuideConfig;
import cn.ralvitor.ecalendar.tools.guide.model.HighLight;
import cn.ralvitor.ecalendar.tools.guide.model.HighLightConfig;
import cn.ralvitor.ecalendar.tools.guide.model.RelativeGuide;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every panel control and task button, and receives the delayed
 * tip-rotation messages through its weak handler.
 */
public class AidPanelController implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * The only message code that onMessage handles; it is removed and re-sent whenever the tip
     * list changes.
     */
    private static final int MSG_SWITCH_TIP = 1000;
    /**
     * The number of progress points; it sizes pointViews and is the divisor in the gap
     * calculation, and point i is lit when i is below the total point count.
     */
    private final int pointCount = 10;
    // 向上展开/收起的View
    private View panelView;
    private ETNetworkImageView captainAvatar;
    private ETNetworkImageView rankAvatar1;
    private ETNetworkImageView rankAvatar2;
    private ETNetworkImageView rankAvatar3;
    private ImageView redPacketIcon;
    private TextView captainName;
    private TextView aidDesc;
    private TextView aidNum;
    private TextView hideButton;
    private RelativeLayout topContainer;
    private LinearLayout taskContainer;
    // 进度View
    private RelativeLayout progressContainer;
    private View progressView;
    // 点的宽度
    private int pointSize = 0;
    // 点的边距
    private int pointGap = 0;
    /**
     * Computed once from the application context and applied to the group container in
     * updateLotteryBanner; the at-flag or lottery image is placed 10dp below it.
     */
    private int topMargin = CommonUtils.dpToPx(ApplicationManager.appContext, 117.5f);
    // 外部交互
    private SessionInfo host;
    private View rootView;
    private Activity activity;
    private String groupId;
    private GroupChatApi aidApi;
    // View动画
    private boolean expanded = false;
    /**
     * Set when an expand or collapse run starts and cleared only on its final frame, so taps
     * during the 200ms run are ignored.
     */
    private boolean animating = false;
    // 点控件集合
    private ImageView[] pointViews = new ImageView[pointCount];
    /**
     * Only the ratio value/animEnd is used for size and color, so this large range matters mainly
     * for the final-frame equality check in animatePanel.
     */
    private final float animEnd = 20000f;
    private final float animStart = 0f;
    // 展开和收起的背景颜色
    private int expandedColor;
    private int collapsedColor;
    // 展开列表的高度
    private int taskListHeight;
    // 是否需要自动走引导
    private boolean showGuideFlag;
    /**
     * The most recent non-empty task list; the guide's click handler looks up the highlighted task
     * here and onExpanded reports one view per entry.
     */
    private List<PoiAidInfoWrapper.PoiAidTaskBean> taskBeans;
    // 引导中高亮的任务位置
    private int highlightIndex = -1;
    // 显示的任务控件
    private View[] taskViews;
    /**
     * HTML tip strings shown in aidDesc; tipIndex selects the one the fade animator swaps in next.
     */
    private List<String> tipTexts;
    // 队长Uid
    private String captainUid;
    // 引导
    private GuideBuilder guideBuilder;
    private View highLightView;
    /**
     * True while a progress request is in flight, so repeated check-in taps send only one request.
     */
    private boolean requesting = false;
    // 顶部文案
    private ObjectAnimator tipAnimator;
    /**
     * Makes the fade animator swap the text once per cycle; onMessage resets it before each cycle.
     */
    private boolean tipShown;
    private int tipIndex = 0;
    /**
     * Created only when a host is given; messages arrive in onMessage.
     */
    private HandlerUtils.WeakHandler tipHandler;
    private ETNetworkImageView lotteryImage;

    /**
     * With a null host the constructor stores only the root view and returns, so nothing is
     * requested and the panel is never inflated.
     */
    public AidPanelController(View view, SessionInfo host) {
        rootView = view;
        if (host == null) {
            return;
        }
        activity = host.activity;
        groupId = host.sessionId;
        this.host = host;
        tipHandler = new HandlerUtils.WeakHandler(this);
        // Views are built later, inside the first successful response, not here.
        loadAidInfo(true);
    }

    /**
     * Runs its body once: pointSize becomes non-zero in the loop, and later calls return at once.
     * This matters because a ViewStub can be inflated only once.
     */
    private void initViews() {
        if (pointSize != 0) {
            return;
        }
        // Starts with 18dp points and shrinks them by 2dp until the nine gaps between ten points
        // are positive after 104dp of margins. For example, a 1080px screen at 3x density gives
        // gap = (1080 - 540 - 312) / 9 = 25px on the first try. A 720px screen gives negative gaps
        // at 18, 16 and 14dp, and at 12dp gives (720 - 360 - 312) / 9 = 5px.
        int dp = 18;
        while (pointGap <= 0) {
            pointSize = CommonUtils.dpToPx(activity, dp);
            pointGap = (int) ((AppConstants.screenWidth - pointSize * pointCount * 1f - CommonUtils.dpToPx(activity,
                    104)) / (pointCount - 1));
            dp -= 2;
        }
        expandedColor = activity.getResources().getColor(R.color.color_222222_20);
        // This int has a zero alpha byte, so as an ARGB color it is fully transparent; collapsing
        // fades the background to transparent.
        collapsedColor = 0x222222;
        // 覆盖层
        panelView = ((ViewStub) rootView.findViewById(R.id.vs_aid_panel)).inflate();
        // 引导
        highLightView = panelView.findViewById(R.id.view_high_light_guide1);
        topContainer = panelView.findViewById(R.id.rl_top_container);
        progressContainer = panelView.findViewById(R.id.rl_aid_progress);
        progressView = panelView.findViewById(R.id.view_aid_progress);
        captainAvatar = panelView.findViewById(R.id.iv_captain_avatar);
        captainName = panelView.findViewById(R.id.tv_captain_name);
        aidNum = panelView.findViewById(R.id.tv_aid_num);
        aidDesc = panelView.findViewById(R.id.tv_aid_desc);
        redPacketIcon = panelView.findViewById(R.id.iv_icon_red_packet);
        taskContainer = panelView.findViewById(R.id.ll_task_container);
        hideButton = panelView.findViewById(R.id.tv_hide);
        // The lottery image is looked up in the root view, not in the inflated panel.
        lotteryImage = rootView.findViewById(R.id.iv_lottery);
        rankAvatar1 = panelView.findViewById(R.id.iv_rank_avatar1);
        rankAvatar2 = panelView.findViewById(R.id.iv_rank_avatar2);
        rankAvatar3 = panelView.findViewById(R.id.iv_rank_avatar3);
        captainAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        rankAvatar1.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        rankAvatar1.setBorder(activity.getResources().getColor(R.color.color_ffd86d), CommonUtils.dpToPx(activity, 1));
        rankAvatar2.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        rankAvatar2.setBorder(activity.getResources().getColor(R.color.color_cfd5da), CommonUtils.dpToPx(activity, 1));
        rankAvatar3.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        rankAvatar3.setBorder(activity.getResources().getColor(R.color.color_e9b28d), CommonUtils.dpToPx(activity, 1));
        redPacketIcon.setOnClickListener(this);
        progressContainer.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        topContainer.setOnClickListener(this);
        panelView.setOnClickListener(this);
        captainAvatar.setOnClickListener(this);
        // Leaves 146dp of the screen width for the views beside the tip text.
        aidDesc.setMaxWidth(AppConstants.screenWidth - CommonUtils.dpToPx(activity, 146));
        trackEvent("view", -603L, "", "");
        updateLotteryBanner();
        // Tells the host that the panel views now exist, before any data is bound to them.
        if (host != null && host.sessionInterface != null)
            host.sessionInterface.onAidPanelInflated();
        // Fades the tip out and back in over one second. The listener swaps in the next text once,
        // when alpha drops below 0.1, so the change happens while the text is nearly invisible.
        tipAnimator = ObjectAnimator.ofFloat(aidDesc, "alpha", 1, 0, 1);
        tipAnimator.setDuration(1000L);
        tipAnimator.addUpdateListener(animation -> {
            float alpha = (Float) animation.getAnimatedValue();
            // The bounds checks keep a shrunk tip list from being indexed past its end.
            if (alpha < 0.1f && !tipShown && aidDesc != null && tipTexts != null
                    && tipTexts.size() > tipIndex
                    && tipIndex >= 0) {
                tipShown = true;
                String html = tipTexts.get(tipIndex);
                aidDesc.setText(Html.fromHtml(html));
            }
        });
    }

    /**
     * Shows the first image of the first cached draw-prize banner, or hides the lottery image when
     * the banner, its list or its images are missing. A tap first tries the app's scheme handler
     * and falls back to a web view. The method then sets vertical positions: the group container
     * goes at topMargin, and whichever of the lottery image or the at-flag is visible sits 10dp
     * below it.
     */
    private void updateLotteryBanner() {
        MyTaskBannerBean.BannerDataBean bannerDataBean = AppPreferences.getInstance(activity).getBannerDataBean();
        if (bannerDataBean == null || bannerDataBean.poi_group_chat_draw_prize == null || bannerDataBean.poi_group_chat_draw_prize.isEmpty()) {
            lotteryImage.setVisibility(View.GONE);
        } else {
            MyTaskBannerBean.BannerBean bannerBean = bannerDataBean.poi_group_chat_draw_prize.get(0);
            if (bannerBean == null || bannerBean.images_list == null || bannerBean.images_list.isEmpty()) {
                lotteryImage.setVisibility(View.GONE);
            } else {
                final String url = bannerBean.url;
                lotteryImage.loadImage(bannerBean.images_list.get(0), R.drawable.img_icon_choujiangji);
                lotteryImage.setVisibility(View.VISIBLE);
                lotteryImage.setOnClickListener(v -> {
                    if (!CommonUtils.handleScheme(activity, url)) {
                        WebViewActivity.openWebView(activity, url);
                    }
                });
            }
        }
        View groupChatContainer = rootView.findViewById(R.id.include_group_container);
        View tvAtFlag = rootView.findViewById(R.id.tv_at_flag);
        // Margins are changed only when the group container exists in the root layout.
        if (groupChatContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupChatContainer.getLayoutParams();
            layoutParams.topMargin = topMargin;
            groupChatContainer.setLayoutParams(layoutParams);
            // When the lottery image is hidden, the at-flag takes its place below the group
            // container.
            if (lotteryImage.getVisibility() == View.GONE) {
                RelativeLayout.LayoutParams tvAtFlagParams = (RelativeLayout.LayoutParams) tvAtFlag.getLayoutParams();
                tvAtFlagParams.topMargin = topMargin + CommonUtils.dpToPx(activity, 10);
                tvAtFlag.setLayoutParams(tvAtFlagParams);
            } else {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) lotteryImage.getLayoutParams();
                layoutParams1.topMargin = topMargin + CommonUtils.dpToPx(activity, 10);
                lotteryImage.setLayoutParams(layoutParams1);
            }
        }

    }

    /**
     * Dispatches on view id. Registered views whose ids have no case here fall through to default,
     * so their clicks are consumed with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_do_task:
                // The tag is the task bean attached when the row was built in
                // updateCaptainAndTasks.
                if (v.getTag() instanceof PoiAidInfoWrapper.PoiAidTaskBean) {
                    PoiAidInfoWrapper.PoiAidTaskBean task = (PoiAidInfoWrapper.PoiAidTaskBean) v.getTag();
                    trackEvent("click", task.id, "", task.content_model);
                    // For the check-in task, status 2 only shows a toast that today's contribution
                    // was already claimed; any other status requests progress. All other tasks
                    // open their button URL, through the scheme handler or else a web view.
                    if (isCheckinTask(task.key)) {
                        if (task.status == 2) {
                            CommonUtils.showToast("今日贡献已领取");
                        } else {
                            loadAidProgress();
                        }
                    } else {
                        if (!CommonUtils.handleScheme(activity, task.btn_url)) {
                            WebViewActivity.openWebView(activity, task.btn_url);
                        }
                    }
                }
                break;
            case R.id.fl_aid_panel:
                trackEvent("click", -608L, "", "");
                animatePanel();
                break;
            case R.id.iv_captain_avatar:
                trackEvent("click", -603L, "", "");
                UserProfileActivity.openLifeMyThreadActivity(activity, "", captainUid, 0);
                break;
            case R.id.iv_icon_red_packet:
                trackEvent("click", -604L,
                        buildTrackParams(true), "");
                // A visible count means red packets are shown. The tap opens tab 1, then switches
                // the icon to the contribution board and hides the count, so the second event
                // reports the new "contributions" state. Otherwise it opens tab 0.
                if (aidNum.getVisibility() == View.VISIBLE) {
                    openContributionPage(1);
                    redPacketIcon.setImageResource(R.drawable.chat_img_gongxianbang);
                    aidNum.setVisibility(View.GONE);
                    trackEvent("view", -604L,
                            buildTrackParams(true), "");
                } else {
                    openContributionPage(0);
                }
                break;
            case R.id.rl_aid_progress:
                animatePanel();
                break;
            case R.id.tv_hide:
                trackEvent("click", -605L,
                        buildTrackParams(false), "");
                animatePanel();
                break;
            default:
                break;
        }
    }

    /**
     * Claims the check-in progress. The requesting flag drops duplicate taps and is cleared on
     * success and on failure. On a network error it is cleared, and the loading indicator hidden,
     * only while the activity is alive.
     */
    private void loadAidProgress() {
        if (requesting) {
            return;
        }
        requesting = true;
        if (aidApi == null) {
            aidApi = new GroupChatApi();
        }
        if (host != null && host.sessionInterface != null) {
            host.sessionInterface.showLoading();
        }
        aidApi.requestAidProgress(activity, new ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                // The cast makes Java pick the more specific overload declared below instead of
                // recursing into this method.
                onFail((AidProgressWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                onSuccess((AidProgressWrapper) response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (CommonUtils.isContextAlive(activity)) {
                    requesting = false;
                    if (host != null && host.sessionInterface != null) {
                        host.sessionInterface.hideLoading();
                    }
                }
            }

            // With data present, aid info is reloaded with isFirst false, so views are updated but
            // not rebuilt, and the reward popup is shown. Without data, the server's description
            // is shown as a toast.
            public void onSuccess(@NonNull AidProgressWrapper aidProgressWrapper) {
                if (aidProgressWrapper.data != null) {
                    loadAidInfo(false);
                    showProgressPopup(aidProgressWrapper.data);
                } else {
                    CommonUtils.showToast(aidProgressWrapper.desc);
                }
                requesting = false;
                if (host != null && host.sessionInterface != null) {
                    host.sessionInterface.hideLoading();
                }
            }

            public void onFail(@NonNull AidProgressWrapper response) {
                requesting = false;
                if (host != null && host.sessionInterface != null) {
                    host.sessionInterface.hideLoading();
                }
            }
        });
    }

    /**
     * A share dialog for a red-packet popup with content takes priority. Otherwise a non-empty
     * tips string shows the reward dialog with the amount. If neither applies, nothing is shown.
     */
    private void showProgressPopup(AidProgressWrapper.AidProgressData data) {
        if (data.red_pop != null && !TextUtils.isEmpty(data.red_pop.content)) {
            new PoiAidShareDialog(activity).showShareBean(data.red_pop);
        } else if (!TextUtils.isEmpty(data.tips)) {
            new ObtainStarDialog(activity).showReward(data.tips, data.amount, "", "", false, 0);
        }
    }

    /**
     * Fetches the aid info for this group and does nothing once the activity is gone. Cached and
     * error responses are ignored, so only a fresh success updates the panel. With isFirst true,
     * that success also builds the views, notifies the host and may start the guide.
     */
    private void loadAidInfo(boolean isFirst) {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        if (aidApi == null) {
            aidApi = new GroupChatApi();
        }
        // String concatenation yields a non-null argument; a null groupId becomes the text "null".
        aidApi.getPoiAidInfo(activity, groupId + "", new ContextCallback(activity) {
            @Override
            public void onCache(@NonNull NetResponse response) {
                onCache((PoiAidInfoWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                onSuccess((PoiAidInfoWrapper) response);
            }

            public void onSuccess(@NonNull PoiAidInfoWrapper poiAidInfoWrapper) {
                if (poiAidInfoWrapper.getData() != null) {
                    if (isFirst) {
                        // Must run before the two updates, which return early while
                        // progressContainer and taskContainer are still null.
                        initViews();
                    }
                    updateProgress(poiAidInfoWrapper.getData().total_point, poiAidInfoWrapper.getData().captain_remind_desc, poiAidInfoWrapper.getData().red_packet_count);
                    updateCaptainAndTasks(poiAidInfoWrapper.getData().task_list, poiAidInfoWrapper.getData().rank_list, poiAidInfoWrapper.getData().captain_avatar, poiAidInfoWrapper.getData().captain_name, poiAidInfoWrapper.getData().captain_uid);
                    if (host != null && host.sessionInterface != null && isFirst) {
                        host.sessionInterface.onAidInfoLoaded(poiAidInfoWrapper.getData());
                    }
                    if (isFirst) {
                        // Comes after updateCaptainAndTasks because the guide needs the task views
                        // and highlightIndex that method sets.
                        showGuideIfNeeded();
                    }
                } else {
                    CommonUtils.showToast(poiAidInfoWrapper.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }

            public void onCache(@NonNull PoiAidInfoWrapper response) {
            }
        });
    }

    /**
     * Expands the panel on the first showing recorded in preferences, or when the guide flag is
     * set; otherwise it reports the collapsed state. It then marks the panel as shown and uses the
     * guide flag once before clearing it.
     */
    private void showGuideIfNeeded() {
        // 自动展开
        if (AppPreferences.getInstance(activity).isFirstShowAidPanel() || showGuideFlag) {
            animatePanel();
        } else {
            trackEvent("view", -605L,
                    buildTrackParams(false), "");
        }
        AppPreferences.getInstance(activity).markAidPanelShown();
        if (showGuideFlag)
            showGuide();
        showGuideFlag = false;
    }

    /**
     * Returns until the views exist. Point views are created on the first call, each offset by
     * (gap + size) * i, and on later calls only their images change. For redPacketCount, a
     * positive value shows the count, zero shows the contribution board, and a negative value such
     * as the -1 from updateFromBonus leaves the icon unchanged.
     */
    private void updateProgress(int totalPoint, List<String> tipList, int redPacketCount) {
        if (progressContainer == null) {
            return;
        }
        for (int i = 0; i < pointCount; i++) {
            ImageView pointView = pointViews[i];
            if (pointView == null) {
                pointView = new ImageView(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pointSize, pointSize);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.leftMargin = (pointGap + pointSize) * i;
                progressContainer.addView(pointView, layoutParams);
                pointViews[i] = pointView;
            }
            if (i < totalPoint) {
                pointView.setImageResource(R.drawable.chat_icon_aid_point_selected);
            } else {
                pointView.setImageResource(R.drawable.chat_icon_aid_point_unselect);
            }
        }
        RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        if (totalPoint > 0) {
            // The bar reaches from the first point to the last lit one. For example, with 3
            // points, 54px points and 25px gaps it is 2 * 79 = 158px wide.
            progressLayoutParams.width = (totalPoint - 1) * (pointGap + pointSize);
        } else {
            progressLayoutParams.width = 0;
        }
        progressView.setLayoutParams(progressLayoutParams);
        if (redPacketCount > 0) {
            redPacketIcon.setImageResource(R.drawable.chat_img_hongbao_aid_progress);
            aidNum.setVisibility(View.VISIBLE);
            aidNum.setText(redPacketCount + "");
            trackEvent("view", -604L,
                    buildTrackParams(true), "");
        } else if (redPacketCount == 0) {
            redPacketIcon.setImageResource(R.drawable.chat_img_gongxianbang);
            aidNum.setVisibility(View.GONE);
            trackEvent("view", -604L,
                    buildTrackParams(true), "");
        }
        // Cancels any pending rotation so that a new list never runs two rotation chains.
        if (tipHandler != null) {
            tipHandler.removeMessages(MSG_SWITCH_TIP);
        }
        tipTexts = tipList;
        if (tipList != null && !tipList.isEmpty()) {
            aidDesc.setText(Html.fromHtml(tipList.get(0)));
            // Rotation starts after 10 seconds, and only when there is more than one tip;
            // onMessage then repeats every 9 seconds.
            if (tipList.size() > 1) {
                tipHandler.sendEmptyMessageDelayed(MSG_SWITCH_TIP, 10000L);
            }
        }
    }

    /**
     * Binds the captain, the top three rank avatars and the task rows. A null rank list leaves the
     * previous avatars; a shorter list loads "" into the missing slots, which show the default
     * image. Task rows are rebuilt from scratch each call, and an empty or null task list sets the
     * expandable height to 0.
     */
    private void updateCaptainAndTasks(List<PoiAidInfoWrapper.PoiAidTaskBean> taskList, List<String> rankList, String captainAvatarUrl, String captainNameStr, String captainId) {
        if (taskContainer == null) {
            return;
        }
        if (rankList != null) {
            final String avatar1 = rankList.size() >= 1 ? rankList.get(0) : "";
            final String avatar2 = rankList.size() >= 2 ? rankList.get(1) : "";
            final String avatar3 = rankList.size() >= 3 ? rankList.get(2) : "";
            rankAvatar1.loadImage(avatar1, R.drawable.person_default);
            rankAvatar2.loadImage(avatar2, R.drawable.person_default);
            rankAvatar3.loadImage(avatar3, R.drawable.person_default);
        }
        captainUid = captainId;
        captainAvatar.loadImage(captainAvatarUrl, R.drawable.person_default);
        captainName.setText(TextUtils.isEmpty(captainNameStr) ? "" : captainNameStr);
        taskContainer.removeAllViews();
        if (taskList == null || taskList.isEmpty()) {
            taskListHeight = 0;
            return;
        }
        taskBeans = taskList;
        taskViews = new View[taskBeans.size()];

        for (int i = 0; i < taskBeans.size(); i++) {
            PoiAidInfoWrapper.PoiAidTaskBean task = taskBeans.get(i);
            // A null entry stops building the remaining rows and returns before the height below
            // is recomputed.
            if (task == null) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_aid_task, taskContainer, false);
            final TextView btnDoTask = ((TextView) view.findViewById(R.id.btn_do_task));
            btnDoTask.setOnClickListener(this);
            btnDoTask.setTag(task);
            btnDoTask.setText(task.btn_text);
            TextView tvTaskContent = ((TextView) view.findViewById(R.id.tv_task_content));
            tvTaskContent.setText(task.name);
            // Status 2 dims the button to 20% alpha; the button stays clickable, and onClick
            // handles that status itself.
            if (task.status == 2) {
                btnDoTask.setAlpha(0.2F);
            } else {
                btnDoTask.setAlpha(1F);
            }
            taskContainer.addView(view);
            taskViews[i] = view;
            // 引导需要高亮打卡
            if (isCheckinTask(task.key)) {
                // When more than one check-in task exists, the last one is highlighted.
                highlightIndex = i;
            }
        }
        // Each row counts as 43dp, plus 5dp of padding. For example, 3 tasks at 3x density give 3
        // * 129 + 15 = 402px.
        taskListHeight = CommonUtils.dpToPx(ApplicationManager.appContext, 43) * taskBeans.size() + CommonUtils.dpToPx(activity, 5);
    }

    /**
     * Toggles the panel. The expanded flag changes only on the final frame, so during a run it
     * still holds the starting state, and that state picks the direction. Before expanding, the
     * host is reset and the panel is stretched to MATCH_PARENT so its tinted background covers the
     * screen. onCollapsed restores WRAP_CONTENT. No run starts before the views exist.
     */
    private void animatePanel() {
        if (animating || taskContainer == null) {
            return;
        }
        if (!expanded) {
            // Unlike other calls in this class, this one does not check host or sessionInterface
            // for null.
            host.sessionInterface.onReset();
        }
        animating = true;
        if (!expanded) {
            final ViewGroup.LayoutParams params = panelView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            panelView.setLayoutParams(params);
        }
        ValueAnimator va = ValueAnimator.ofFloat(animStart, animEnd);
        va.setDuration(200);
        va.addUpdateListener(animation -> {
            if (!CommonUtils.isContextAlive(activity) || topContainer == null) {
                return;
            }
            final ViewGroup.LayoutParams params = taskContainer.getLayoutParams();
            // Maps the animated value to a ratio from 0 to 1. For example, 10000 gives 0.5, so
            // expanding shows half of taskListHeight with the color halfway from transparent.
            final float ratio = ((Float) animation.getAnimatedValue()) / animEnd;
            final float ratioNorm = ratio > 1 ? 1 : ratio < 0 ? 0 : ratio;
            final int color;
            if (expanded) {
                params.height = (int) (taskListHeight - taskListHeight * ratioNorm);
                color = (Integer) new android.animation.ArgbEvaluator().evaluate(ratioNorm, expandedColor, collapsedColor);
            } else {
                params.height = (int) (taskListHeight * ratioNorm);
                color = (Integer) new android.animation.ArgbEvaluator().evaluate(ratioNorm, collapsedColor, expandedColor);
            }
            panelView.setBackgroundColor(color);
            taskContainer.setLayoutParams(params);
            // A float animator's last frame reports exactly its end value, so this equality marks
            // completion and hands off to onExpanded or onCollapsed.
            if (((Float) animation.getAnimatedValue()) == animEnd) {
                animating = false;
                if (expanded) {
                    onCollapsed();
                } else {
                    onExpanded();
                }
            }
        });
        va.start();
    }

    /**
     * Resets the host, then posts a share event that carries the group id and a contribution page
     * URL built with the given tab, 0 or 1.
     */
    private void openContributionPage(int tab) {
        if (host != null && host.sessionInterface != null) {
            host.sessionInterface.onReset();
        }
        String contributionUrl = String.format("https://h5.app.example/page/dividend_profile.html?is_full_screen=1&color=1&group_id=%1$s&tab=%2$s", groupId, tab);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareEvent(groupId, contributionUrl));
    }

    /**
     * Updates points and tips from a bonus attachment, passing -1 so the red-packet icon and count
     * stay as they are.
     */
    public void updateFromBonus(PoiBonusAttachmentBean attachment) {
        if (attachment == null) {
            return;
        }
        updateProgress(attachment.totalPoint, attachment.captainRemindDesc, -1);
    }

    /**
     * Takes effect only if set before the first aid-info response, because showGuideIfNeeded runs
     * only on that response.
     */
    public void setShowGuideFlag(boolean showGuideFlag) {
        this.showGuideFlag = showGuideFlag;
    }

    /**
     * Builds the guide 20ms later on the main handler and skips it if the activity has ended. Step
     * one highlights the top area. Step two, added only when a check-in row was found, highlights
     * that row. hasGuide2 is computed when this method is called, not when the guide is built.
     */
    private void showGuide() {
        boolean hasGuide2 = taskViews != null && highlightIndex >= 0 && highlightIndex < taskViews.length;
        ApplicationManager.mainHandler.postDelayed(() -> {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            GuideConfig config1 = new GuideConfig.Builder()
                    .setGuide(new RelativeGuide(R.layout.layout_guide_aid1, Gravity.BOTTOM))
                    .build();
            HighLightConfig highLientConfig1 = HighLightConfig.builder()
                    .setHighLight(highLightView, HighLight.Shape.ROUND_RECTANGLE, CommonUtils.dpToPx(activity, 6), 0, config1);
            guideBuilder = GuideManager.getInstance(activity).target("ll_top_container")
                    .setCancelable(true)
                    .addHighLight(highLientConfig1);
            if (hasGuide2) {
                GuideConfig config2 = new GuideConfig.Builder()
                        .setClickListener(v -> {
                            trackEvent("click", -602L, "", "");
                            PoiAidInfoWrapper.PoiAidTaskBean task = taskBeans.get(highlightIndex);
                            if (isCheckinTask(task.key)) {
                                if (task.status == 2) {
                                    CommonUtils.showToast("今日贡献已领取");
                                } else {
                                    loadAidProgress();
                                }
                            }
                            guideBuilder.dismiss();
                        })
                        .setGuide(new RelativeGuide(R.layout.layout_guide_aid2, Gravity.BOTTOM))
                        .build();
                HighLightConfig highLientConfig2 = HighLightConfig.builder()
                        .setHighLight(taskViews[highlightIndex], HighLight.Shape.ROUND_RECTANGLE, CommonUtils.dpToPx(activity, 6), 0, config2)
                        .setCancelable(false);
                guideBuilder.target("ll_task_container")
                        .addHighLight(highLientConfig2);
            }
            // Step 0 reports a view of the first step. Any later step reports a click on the first
            // step and a view of the second.
            guideBuilder.setOnStepListener(step -> {
                if (step == 0) {
                    trackEvent("view", -601L, "", "");
                } else {
                    trackEvent("click", -601L, "", "");
                    trackEvent("view", -602L, "", "");
                }
            })
                    .show();
        }, 20);
    }

    /**
     * Runs on the last frame of an expand. It sets the flag before tracking so the parameters read
     * "unfolded", and it reports one view per task.
     */
    private void onExpanded() {
        expanded = true;
        Drawable drawable = activity.getResources().getDrawable(R.drawable.im_icon_aid_up);
        // setCompoundDrawables uses the drawable's current bounds, so they must be set first or
        // the icon would not be sized.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        hideButton.setCompoundDrawables(null, null, drawable, null);
        hideButton.setText("收起");
        trackEvent("view", -605L, buildTrackParams(false), "");
        if (taskBeans != null) {
            for (PoiAidInfoWrapper.PoiAidTaskBean taskBean : taskBeans) {
                trackEvent("view", taskBean.id, "", taskBean.content_model);
            }
        }
        trackEvent("view", -608L, "", "");
    }

    /**
     * Runs on the last frame of a collapse. It shrinks the panel back to its content so it no
     * longer covers the screen, and it clears the flag before tracking so the parameters read
     * "folded".
     */
    private void onCollapsed() {
        final ViewGroup.LayoutParams params = panelView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        panelView.setLayoutParams(params);
        expanded = false;
        Drawable drawable = activity.getResources().getDrawable(R.drawable.im_icon_aid_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        hideButton.setCompoundDrawables(null, null, drawable, null);
        hideButton.setText("展开");
        trackEvent("view", -605L, buildTrackParams(false), "");
    }

    /**
     * TextUtils.equals handles a null key and returns false for it.
     */
    private boolean isCheckinTask(String key) {
        return TextUtils.equals(key, "CrewCheckin");
    }

    /**
     * Every event from this panel goes through here, with the same fixed extra arguments.
     */
    private void trackEvent(String action, long id, String param, String param_type) {
        EventReporter.report(action, id, 35, 0, "", param, param_type);
    }

    /**
     * Builds a one-field JSON object. The rank form reads "redPacket" while the count is visible
     * and "contributions" otherwise. The other form reports the fold state. A JSON error yields
     * "".
     */
    private String buildTrackParams(boolean isRank) {
        JSONObject params = new JSONObject();
        try {
            if (isRank) {
                params.put("is_rank", aidNum.getVisibility() == View.VISIBLE ? "redPacket" : "contributions");
            } else {
                params.put("is_expand", expanded ? "unfolded" : "folded");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return "";
        }
        return params.toString();
    }

    /**
     * Dismisses the guide first. If an animation is already running, animatePanel returns and the
     * panel stays expanded.
     */
    public void collapseIfExpanded() {
        if (expanded) {
            if (guideBuilder != null) {
                guideBuilder.dismiss();
            }
            animatePanel();
        }
    }

    /**
     * Stops tip rotation and the fade animation; the handler holds this controller only weakly.
     */
    public void release() {
        if (tipHandler != null) {
            tipHandler.removeMessages(MSG_SWITCH_TIP);
        }
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
    }

    /**
     * Handles one tick of tip rotation. The index wraps modulo the current list size, so with 3
     * tips index 2 moves to 0. The method clears tipShown, restarts the fade from full opacity and
     * schedules the next tick in 9 seconds. If aidDesc is null it returns after incrementing the
     * index, and no further tick is scheduled.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SWITCH_TIP:
                tipIndex++;
                if (aidDesc == null) {
                    return;
                }
                tipIndex %= tipTexts.size();
                tipShown = false;
                tipAnimator.cancel();
                aidDesc.setAlpha(1F);
                tipAnimator.start();
                tipHandler.sendEmptyMessageDelayed(MSG_SWITCH_TIP, 9000L);
                break;
        }
    }
}
