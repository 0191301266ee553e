/*
 * Shows one user's profile page, either the viewer's own or someone else's. The activity reads the
 * target identifiers from its Intent, asks UserInfoLoader for the profile, and receives the result
 * through a weak handler in onMessage. onMessage stores the response, and refreshProfile then
 * fills in the header, counters, follow controls, tags and joined groups. Follow and unfollow
 * requests go through AttentionApi; each rewrites the cached follow_status, redraws the controls
 * and posts a FocusChangeEvent on EventBus. A ShowEvent reloads the profile without the loading
 * overlay, and a ViewPager holds the post and question tabs. The horizontal group list fetches
 * further pages when it is scrolled to its end.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.net.UserProfileGroupResponseBean;
import cn.ralvitor.ecalendar.bean.net.UserProfileResponseBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ListPopupMenu;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.FocusDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.ShowEvent;
import cn.ralvitor.ecalendar.fragment.FragmentPagerItemAdapter;
import cn.ralvitor.ecalendar.fragment.FragmentPagerItems;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.settings.EditUserInfoActivity;
import cn.ralvitor.ecalendar.settings.UserTagSettingActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.GoldSignStatisticsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.focus.LifeFocusAndFansActivity;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.net.UserInfoLoader;
import cn.ralvitor.ecalendar.tools.life.user.LifeQuestionFragment;
import cn.ralvitor.ecalendar.tools.life.user.LifeUserPostFragment;
import cn.ralvitor.ecalendar.tools.read.CollectListActivity;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the MessageCallback of its own WeakHandler, so profile results are handled in
 * onMessage rather than inside the loader callback.
 */
public class UserProfileActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Page indexes in the ViewPager; the order matches the two builder.add calls in initTabs.
     */
    public static final int TAB_POST = 0;
    public static final int TAB_QUESTION = 1;
    private RelativeLayout rightLayout;
    private ImageView sexIcon;
    private ImageView ageIcon;
    private ImageView addressIcon;
    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private LinearLayout appreciateLayout;
    private LinearLayout appreciateRecordLayout;
    private LinearLayout statisticsLayout;
    private TextView focusCountText;
    private TextView fansCountText;
    private TextView appreciateCountText;
    private TextView appreciateRecordCountText;
    private LinearLayout myLayout;
    private TextView noFocusButton;
    private TextView hasFocusButton;
    private TextView chatButton;
    private ImageView eachIcon;
    private FlexboxLayout tagFlexLayout;
    private LinearLayout groupLayout;
    private RecyclerView groupRecyclerView;
    private LinearLayout noGroupLayout;
    private TextView chooseGroupButton;
    private TextView postTab;
    private TextView questionTab;
    private ImageView postIcon;
    private ImageView questionIcon;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private LoadingView loadingNetView;
    private ImageView backButton;
    private TextView collectButton;
    private ImageView moreButton;
    private ETNetworkImageView avatarImage;
    private ETNetworkImageView levelIconImage;
    private TextView nickNameText;
    private TextView sexText;
    private TextView ageText;
    private TextView addressText;
    private TextView statusText;
    private TextView editInfoText;
    private TextView onlineStatusText;
    private LinearLayout tagLayout;

    /**
     * Replaced by getStringExtra in readIntentExtras, which can yield null; every later check uses
     * TextUtils.isEmpty, which treats null and "" alike. When both this and userId are empty, the
     * page is the viewer's own.
     */
    private String userKey = "";
    private String userId = "";
    /**
     * Also used as the starting page passed to setCurrentItem in initTabs.
     */
    private int selectedTab = TAB_POST;
    private AttentionApi followRequester;
    private UserInfoLoader profileRequester;
    /**
     * Message codes that the loader callback sends through handler and that onMessage tells apart.
     */
    private final int MSG_LOAD_FAILED = 5, MSG_LOAD_SUCCESS = 6;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * Null until the first successful load; many click handlers and refreshProfile read its data
     * field.
     */
    private UserProfileResponseBean profileResponse;

    private UserProfileGroupAdapter groupAdapter;
    /**
     * Backing list shared with groupAdapter; refreshProfile clears and refills it, and
     * loadMoreGroups appends to it.
     */
    private ArrayList<UserProfileResponseBean.Group> groups;
    /**
     * Paging cursor for the group list: the has-more flag, the flag and the offset come from the
     * last response and are passed back unchanged on the next fetch.
     */
    private boolean hasMoreGroups = false;
    private int groupFlag;
    private int groupOffset;
    /**
     * Updated on every scroll, so the idle-state check can tell whether the last item has been
     * reached.
     */
    private int lastVisiblePosition;
    /**
     * Set before a page request and cleared in both of its callbacks, so only one page request
     * runs at a time.
     */
    private boolean loadingMoreGroups;

    private Activity activity;
    private FrameLayout rootFrame;

    private SettingsCache userAccount;
    /**
     * Gates the one-time "view" event reports in refreshProfile; true from onCreate and set to
     * false at the end of the first refresh, so ShowEvent reloads report nothing again.
     */
    private boolean firstLoad = false;

    /**
     * Convenience overload with an empty old-style key; note that the user_key argument is stored
     * under the "userId" extra.
     */
    public static void openLifeMyThreadActivity(Context from, String user_key, int selcet_tab) {
        openLifeMyThreadActivity(from, "", user_key, selcet_tab);
    }

    /**
     * Builds the launch Intent; readIntentExtras reads back the same three extra names, so a
     * rename here must be matched there.
     */
    public static void openLifeMyThreadActivity(Context from, String oldUserKey, String user_key, int selcet_tab) {
        Intent intent = new Intent();
        intent.setClass(from, UserProfileActivity.class);
        intent.putExtra("userKey", oldUserKey);
        intent.putExtra("userId", user_key);
        intent.putExtra("select_tab", selcet_tab);
        from.startActivity(intent);
    }

    /**
     * The order matters: the extras must be read before initTabs computes is_self, the views must
     * exist before the loader callback can touch them, and the EventBus registration here is
     * paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        firstLoad = true;

        setContentView(R.layout.layout_user_profile);
        EventBus.getDefault().register(this);

        readIntentExtras();
        initViews();
        initProfileRequester();
        loadProfile(true);
        initTabs();
    }

    /**
     * getIntExtra falls back to the post tab when no tab was requested.
     */
    private void readIntentExtras() {
        userKey = getIntent().getStringExtra("userKey");
        userId = getIntent().getStringExtra("userId");
        selectedTab = getIntent().getIntExtra("select_tab", TAB_POST);
    }

    private void initViews() {
        userAccount = SettingsCache.getInstance(activity);
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));

        rootFrame = findViewById(R.id.fl_root);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setIvEmptyResource(R.drawable.default_img_question);
        loadingNetView = findViewById(R.id.loadingNet);
        backButton = findViewById(R.id.iv_back);
        collectButton = findViewById(R.id.tv_collect);
        moreButton = findViewById(R.id.iv_more);
        avatarImage = findViewById(R.id.image_avatar);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        levelIconImage = findViewById(R.id.iv_level_icon);
        nickNameText = findViewById(R.id.tv_nickName);
        // Caps the nickname at the screen width minus 180 dp; on a 1080 px screen at density 3
        // that is 1080 - 540 = 540 px.
        nickNameText.setMaxWidth(AppConstants.screenWidth - CommonUtils.dpToPx(activity, 180.0F));
        sexText = findViewById(R.id.tv_sex);
        ageText = findViewById(R.id.tv_age);
        addressText = findViewById(R.id.tv_address);
        sexIcon = findViewById(R.id.img_sex);
        addressIcon = findViewById(R.id.img_address);
        ageIcon = findViewById(R.id.img_age);
        statusText = findViewById(R.id.tv_status);
        editInfoText = findViewById(R.id.edit_info);
        onlineStatusText = findViewById(R.id.tv_online_status);

        rightLayout = findViewById(R.id.rl_right);
        focusLayout = findViewById(R.id.ll_focus);
        fansLayout = findViewById(R.id.ll_fans);
        appreciateLayout = findViewById(R.id.ll_appreciate);
        appreciateRecordLayout = findViewById(R.id.ll_appreciate_record);
        statisticsLayout = findViewById(R.id.ll_statistics);
        focusCountText = findViewById(R.id.tv_focus);
        fansCountText = findViewById(R.id.tv_fans);
        appreciateCountText = findViewById(R.id.tv_appreciate);
        appreciateRecordCountText = findViewById(R.id.tv_appreciate_record);
        // One font asset is loaded once and shared by the four counter TextViews.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "din_alternate_bold.ttf");
        focusCountText.setTypeface(typeface);
        fansCountText.setTypeface(typeface);
        appreciateCountText.setTypeface(typeface);
        appreciateRecordCountText.setTypeface(typeface);
        myLayout = findViewById(R.id.ll_my);
        noFocusButton = findViewById(R.id.btn_no_focus);
        hasFocusButton = findViewById(R.id.btn_has_focus);
        chatButton = findViewById(R.id.btn_chat);
        eachIcon = findViewById(R.id.img_each);

        tagLayout = findViewById(R.id.ll_tag);
        tagFlexLayout = findViewById(R.id.flex_tag_layout);
        groupLayout = findViewById(R.id.ll_group);
        groupRecyclerView = findViewById(R.id.recycler_view);
        noGroupLayout = findViewById(R.id.ll_no_group);
        chooseGroupButton = findViewById(R.id.btn_choose_group);

        viewPager = findViewById(R.id.viewpager);
        postTab = findViewById(R.id.tv_post);
        questionTab = findViewById(R.id.tv_question);
        postIcon = findViewById(R.id.img_post);
        questionIcon = findViewById(R.id.img_question);

        // All these views route to onClick, which tells them apart by reference comparison with
        // the fields.
        loadingNetView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        editInfoText.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        appreciateLayout.setOnClickListener(this);
        appreciateRecordLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        noFocusButton.setOnClickListener(this);
        hasFocusButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        eachIcon.setOnClickListener(this);
        chooseGroupButton.setOnClickListener(this);
        postTab.setOnClickListener(this);
        questionTab.setOnClickListener(this);

        // The retry action of the empty/error state reloads with the full loading indicator.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadProfile(true);
            }
        });

        // Keeps the tab labels in step with swipes; taps on the labels go through onClick and
        // setCurrentItem and end up here as well.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Horizontal list; the decoration adds the dp spacing between group cards.
        groupRecyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupRecyclerView.addItemDecoration(new SpaceItemDecoration(0,
                CommonUtils.dpToPx(activity, 10.0F), CommonUtils.dpToPx(activity, 15.0F), 0));
        groups = new ArrayList<>();
        groupAdapter = new UserProfileGroupAdapter(activity);
        groupRecyclerView.setAdapter(groupAdapter);
        // Endless paging: a new page is requested only when scrolling stops, no request is
        // running, the server reported more, and the last visible index has reached the end. With
        // 8 groups, a last visible position of 7 satisfies 7 >= 8 - 1 and triggers a fetch.
        groupRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !loadingMoreGroups
                        && hasMoreGroups
                        && lastVisiblePosition >= groups.size() - 1) {
                    // Set before the call so that a second idle event cannot start a duplicate
                    // request.
                    loadingMoreGroups = true;
                    loadMoreGroups();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the manager installed above being a LinearLayoutManager.
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Both outcomes are handed to the handler instead of touching views directly, so all UI
     * updates for a load happen in onMessage.
     */
    private void initProfileRequester() {
        followRequester = new AttentionApi();
        profileRequester = new UserInfoLoader();
        profileRequester.setProfileCallback(new UserInfoLoader.UserProfileCallback() {
            @Override
            public void onSuccess(UserProfileResponseBean responseBean) {
                handler.obtainMessage(MSG_LOAD_SUCCESS, responseBean).sendToTarget();
            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }

    /**
     * Starts the request first and then optionally shows the overlay; passing false, as the
     * ShowEvent reload does, keeps the current content on screen while it refreshes.
     */
    private void loadProfile(boolean showCalendarLoading) {
        profileRequester.loadUserProfile(activity, userKey, userId);

        if (showCalendarLoading) {
            loadingView.showLoading();
        }
    }

    /**
     * Both tabs receive the launch extras; when there are none, each gets a fresh Bundle. The
     * question tab is also told whether this is the viewer's own page, which holds when neither
     * identifier was supplied.
     */
    private void initTabs() {
        try {
            Bundle args = getIntent().getExtras();
            FragmentPagerItems.Builder builder = new FragmentPagerItems.Builder(this);
            builder.add(R.string.post, LifeUserPostFragment.class, (args == null) ? new Bundle() : args);
            if (args == null) args = new Bundle();
            args.putBoolean("is_self", TextUtils.isEmpty(userKey) && TextUtils.isEmpty(userId));
            builder.add("问答", LifeQuestionFragment.class, args);

            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), builder.create());
            viewPager.setAdapter(adapter);
            // The style update is called directly because switching to the page that is already
            // current, page 0 for TAB_POST, does not fire onPageSelected.
            viewPager.setCurrentItem(selectedTab, false);
            updateTabStyles(selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The selected tab gets 18 sp bold text and its indicator icon, the other gets 16 sp normal
     * text; an index other than 0 or 1 changes nothing.
     */
    private void updateTabStyles(int index) {
        if (index == 0) {
            postTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            postTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            questionTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            questionTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            questionIcon.setVisibility(View.GONE);
            postIcon.setVisibility(View.VISIBLE);
        }  else if (index == 1) {
            questionTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            questionTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            postTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            postTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            questionIcon.setVisibility(View.VISIBLE);
            postIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one clicked view by identity.
        if (v == backButton) {
            exitActivity();
        } else if (v == moreButton) {
            // A one-item popup whose only entry, position 0, is the report action.
            String[] item_strings = new String[]{getString(R.string.jubao)};
            new ListPopupMenu(activity, item_strings, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        // Both identifiers empty means the viewer's own page, which cannot be
                        // reported, so a toast is shown instead.
                        if (TextUtils.isEmpty(userKey) && TextUtils.isEmpty(userId)) {
                            CommonUtils.showToast(getString(R.string.cannot_report_illegal));
                        } else {
                            reportUser();
                        }
                    }
                }
            }).show(moreButton);
        } else if (v == collectButton) {
            // The collect button is shown only on the viewer's own page (see refreshProfile).
            Intent intent = new Intent(activity, CollectListActivity.class);
            activity.startActivity(intent);
            EventReporter.report("click", -1018L, 7, 0, "", "");
        } else if (v == avatarImage) {
            // Opens the full-screen image viewer with the avatar URL as a single-item list at
            // position 0; nothing happens when there is no avatar.
            if (!TextUtils.isEmpty(profileResponse.data.avatar)) {
                try {
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("pic_paths", new String[]{profileResponse.data.avatar});
                    intent.putExtra("position", 0);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == editInfoText) {
            EventReporter.report("click", -1016L, 7, 0, "", "");
            // Editing requires a login; otherwise the login screen opens instead.
            if (LoginHelper.isLoggedIn(activity)) {
                Intent intent = new Intent(activity, EditUserInfoActivity.class);
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
            }
        } else if (v == focusLayout) {
            // The focus and fans counters open the same list screen; pos_type 0 selects the focus
            // list and 1 the fans list. The user_key check stops the screen from opening without a
            // target.
            if (!TextUtils.isEmpty(profileResponse.data.user_key)) {
                Intent intent = new Intent(activity, LifeFocusAndFansActivity.class);
                intent.putExtra("userKey", profileResponse.data.user_key);
                intent.putExtra("userName", profileResponse.data.nick);
                intent.putExtra("pos_type", 0);
                activity.startActivity(intent);
            }
        } else if (v == fansLayout) {
            if (!TextUtils.isEmpty(profileResponse.data.user_key)) {
                Intent intent = new Intent(activity, LifeFocusAndFansActivity.class);
                intent.putExtra("userKey", profileResponse.data.user_key);
                intent.putExtra("userName", profileResponse.data.nick);
                intent.putExtra("pos_type", 1);
                activity.startActivity(intent);
            }
        } else if (v == appreciateLayout) {
            // 我的赞赏
        } else if (v == appreciateRecordLayout) {
            // The appreciation record opens as a web page inside the app.
            WebViewActivity.openWebView(activity,
                    "https://tasks.example/appreciation_record.html?is_full_screen=1&no_share=1&color=1");
        } else if (v == statisticsLayout) {
            EventReporter.report("click", -1017L, 7, 0, "", "");
            activity.startActivity(new Intent(activity, GoldSignStatisticsActivity.class));
        } else if (v == noFocusButton) {
            // The analytics payload records that the button was tapped in the not-yet-following
            // state (0); the followed branch below sends 1.
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", 0);
            } catch (Exception ignored) {
            }
            EventReporter.report("click", -1012L, 7, 0, "", obj.toString());

            // Following needs a login: a toast is shown and the login screen opens, and no request
            // is sent.
            if (!LoginHelper.isLoggedIn(activity)) {
                CommonUtils.showToast(activity.getResources().getString(R.string.please_login));
                activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
            } else {
                followUser();
            }
        } else if (v == hasFocusButton || v == eachIcon) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", 1);
            } catch (Exception ignored) {
            }
            EventReporter.report("click", -1012L, 7, 0, "", obj.toString());
            // The current status is passed on so that the dialog can add the extra line for a
            // mutual follow (3).
            showUnfollowDialog(profileResponse.data.follow_status);
        } else if (v == chatButton) {
            // Chat needs a loaded profile with a non-empty nim_id; otherwise the tap is ignored.
            if (profileResponse == null || profileResponse.data == null) return;
            if (TextUtils.isEmpty(profileResponse.data.nim_id)) return;

            EventReporter.report("click", -1028L, 7, 0, "", "");

            // Builds a relation record from the profile, converting the numeric uid to a string,
            // and opens a one-to-one chat with it.
            FriendsRelationRespBean response = new FriendsRelationRespBean();
            response.data.friend_id = profileResponse.data.nim_id;
            response.data.friend_uid = profileResponse.data.uid + "";
            response.data.friend_name = profileResponse.data.nick;
            response.data.friend_volunteer = true;

            SingleChatActivity.openChatActivity(activity, response, null);
        } else if (v == chooseGroupButton) {
            EventReporter.report("click", -1036L, 7, 0, "", "");
            // Opens the main screen on a fixed tab chosen through the tab_id extra and
            // putMainTabExtras.
            Intent intent = new Intent();
            intent.putExtra("tab_id", String.valueOf(56));
            CommonUtils.putMainTabExtras(activity, 0, 3, intent);
            activity.startActivity(intent);
        } else if (v == postTab) {
            viewPager.setCurrentItem(0);
        } else if (v == questionTab) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // A reply with no data is treated like a failure and shows the error state; only a
        // complete response hides the loader and redraws the page.
        if (msg.what == MSG_LOAD_SUCCESS) {
            profileResponse = (UserProfileResponseBean) msg.obj;
            if (profileResponse == null || profileResponse.data == null) {
                loadingView.showError();
            } else {
                loadingView.hideLoading();
                refreshProfile();
            }
        } else if (msg.what == MSG_LOAD_FAILED) {
            loadingView.showError();
        }
    }

    /**
     * Reports a page view each time the page returns to the foreground. On the very first resume
     * the response has not arrived yet, because the handler message is handled after the launch
     * finishes, so that first view is reported by refreshProfile instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 埋点
        if (profileResponse != null && profileResponse.data != null) {
            EventReporter.report("page_view", (TextUtils.equals(userAccount.getUid(), profileResponse.data.uid + ""))
                    ? -101L : -102L, 7,
                    0, "", "");
        }
    }

    /**
     * Redraws the whole page from profileResponse. The viewer counts as the owner when the cached
     * account uid equals the profile uid as a string, e.g. "123" and uid 123 give
     * "123".equals("123").
     */
    private void refreshProfile() {
        final boolean isMe = TextUtils.equals(userAccount.getUid(), profileResponse.data.uid + "");

        // 埋点
        if (firstLoad) {
            EventReporter.report("page_view", isMe ? -101L : -102L, 7, 0, "", "");
        }

        // The report menu is only for other users' pages, and the collect shortcut only for the
        // viewer's own.
        moreButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
        collectButton.setVisibility(isMe ? View.VISIBLE : View.GONE);

        avatarImage.loadImage(profileResponse.data.avatar, R.drawable.person_default);
        levelIconImage.loadImage(profileResponse.data.level_icon, -1);
        nickNameText.setText(profileResponse.data.nick);
        // sex 1 and 0 each show a gender label with its icon; any other value hides both.
        if (profileResponse.data.sex == 1) {
            sexIcon.setVisibility(View.VISIBLE);
            sexText.setVisibility(View.VISIBLE);
            sexText.setText("男");
        } else if (profileResponse.data.sex == 0) {
            sexIcon.setVisibility(View.VISIBLE);
            sexText.setVisibility(View.VISIBLE);
            sexText.setText("女");
        } else {
            sexIcon.setVisibility(View.GONE);
            sexText.setVisibility(View.GONE);
        }

        // Age is hidden when the user chose to hide it or when the server sends 0 or a negative
        // value.
        if (profileResponse.data.hidden_age || profileResponse.data.age <= 0) {
            ageIcon.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageIcon.setVisibility(View.VISIBLE);
            ageText.setText(profileResponse.data.age + "");
        }

        // The address row is hidden for an empty location description; the address icon shown here
        // may be hidden again by the follow section below.
        if (TextUtils.isEmpty(profileResponse.data.loc_desc)) {
            addressText.setVisibility(View.GONE);
            addressIcon.setVisibility(View.GONE);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addressIcon.setVisibility(View.VISIBLE);
            addressText.setText(profileResponse.data.loc_desc);
        }
        // The owner sees the edit link, while visitors see the online description, tinted with one
        // colour when online is true and another when it is false.
        if (isMe) {
            editInfoText.setVisibility(View.VISIBLE);
            onlineStatusText.setVisibility(View.GONE);
            // 埋点
            if (firstLoad) {
                EventReporter.report("view", -1016L, 7, 0, "", "");
            }
        } else {
            editInfoText.setVisibility(View.GONE);
            onlineStatusText.setVisibility(View.VISIBLE);
            onlineStatusText.setText(profileResponse.data.online_desc);
            onlineStatusText.setTextColor(profileResponse.data.online ? getResources().getColor(R.color.color_78c250) : getResources().getColor(R.color.color_B8B8B8));
        }
        // The fan and focus counts are cast to long for formatWan; the tip sums go through
        // formatWanWithUnit.
        fansCountText.setText(CommonUtils.formatWan((long) profileResponse.data.fans_num));
        focusCountText.setText(CommonUtils.formatWan((long) profileResponse.data.follow_num));
        appreciateCountText.setText(CommonUtils.formatWanWithUnit(profileResponse.data.tip_earn, true));
        appreciateRecordCountText.setText(CommonUtils.formatWanWithUnit(profileResponse.data.tip_cost, true));

        // On the owner's page the right-hand block takes weight 2 when the statistics entry is
        // shown and weight 1 when it is not, so the row keeps its proportions.
        if (isMe) {
            myLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
            if (PostNavigator.isPostShopEntranceVisible(activity)) {
                // 埋点
                if (firstLoad) {
                    EventReporter.report("view", -1017L, 7, 0, "", "");
                }
                layoutParams.weight = 2;
                statisticsLayout.setVisibility(View.VISIBLE);
            } else {
                layoutParams.weight = 1;
                statisticsLayout.setVisibility(View.GONE);
            }
            rightLayout.setLayoutParams(layoutParams);
            noFocusButton.setVisibility(View.GONE);
            hasFocusButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            eachIcon.setVisibility(View.GONE);
            addressIcon.setVisibility(View.GONE);
        } else {
            myLayout.setVisibility(View.GONE);
            noFocusButton.setVisibility(View.GONE);
            hasFocusButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            eachIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            addressIcon.setVisibility(View.GONE);
            // Statuses 0 and 2 both show the follow button; 2 also shows the fan status text.
            if (profileResponse.data.follow_status == 0 || profileResponse.data.follow_status == 2) {
                if (firstLoad) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("state", 0);
                    } catch (Exception ignored) {
                    }
                    EventReporter.report("view", -1012L, 7, 0, "", obj.toString());
                }
                noFocusButton.setVisibility(View.VISIBLE);
                if (profileResponse.data.follow_status == 2) {
                    statusText.setVisibility(View.VISIBLE);
                    // The address icon is shown again only next to the status text, and only when
                    // an address is displayed.
                    if (addressText.getVisibility() == View.VISIBLE) {
                        addressIcon.setVisibility(View.VISIBLE);
                    }
                    statusText.setText("我的粉丝");
                }
                // Only these not-yet-following states may show the one-time guide overlay that
                // points at the follow button.
                showGuideOverlay();
            } else if (profileResponse.data.follow_status == 1) {
                hasFocusButton.setVisibility(View.VISIBLE);
                if (firstLoad) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("state", 1);
                    } catch (Exception ignored) {
                    }
                    EventReporter.report("view", -1012L,
                            7, 0, "", obj.toString());
                }
            } else if (profileResponse.data.follow_status == 3) {
                if (firstLoad) {
                    EventReporter.report("view", -1028L, 7, 0, "", "");
                }
                chatButton.setVisibility(View.VISIBLE);
                eachIcon.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                if (addressText.getVisibility() == View.VISIBLE) {
                    addressIcon.setVisibility(View.VISIBLE);
                }
                statusText.setText("互相关注");
            }
        }

        // Tag views are rebuilt on each refresh, so old views are removed first.
        tagFlexLayout.removeAllViews();
        // With no tags, the owner gets a wide "add tag" pill and visitors get no tag row at all.
        if (TextUtils.isEmpty(profileResponse.data.tags)) {
            if (isMe) {
                tagLayout.setVisibility(View.VISIBLE);
                tagFlexLayout.addView(createAddTagView());
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        } else {
            // Parsed tags are shown as coloured chips, and the owner also gets a small add button
            // at the end; a parse that yields nothing is handled like having no tags.
            ArrayList<TagItem> list = parseTags(profileResponse.data.tags);
            if (list.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    tagFlexLayout.addView(createTagView(list.get(i)));
                }
                if (isMe) {
                    // 埋点
                    if (firstLoad) {
                        EventReporter.report("view", -1019L,
                                7, 0, "", "");
                    }
                    tagFlexLayout.addView(createAddTagButton());
                }
            } else if (isMe) {
                tagLayout.setVisibility(View.VISIBLE);
                tagFlexLayout.addView(createAddTagView());
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }

        // The group section is used only when the response contains at least one group.
        if (profileResponse.data.groups != null && profileResponse.data.groups.groups != null &&
                profileResponse.data.groups.groups.size() != 0) {
            // A full refresh restarts paging: the list is cleared and the cursor is taken from the
            // embedded first page.
            groups.clear();
            hasMoreGroups = profileResponse.data.groups.has_next;
            groupFlag = profileResponse.data.groups.group_flag;
            groupOffset = profileResponse.data.groups.group_offset;

            if (isMe) {
                // 埋点
                if (firstLoad) {
                    EventReporter.report("view", -1029L,
                            7, 0, "", "");
                }

                groupLayout.setVisibility(View.VISIBLE);
                groupRecyclerView.setVisibility(View.VISIBLE);
                noGroupLayout.setVisibility(View.GONE);
                groups.addAll(profileResponse.data.groups.groups);
                groupAdapter.setGroups(groups);
            } else {
                // Visitors do not see groups for which GroupInfo.isGisGroup is true; with 3 groups
                // of which 2 match, only 1 is shown, and with all matching the section is hidden.
                for (int i = 0; i < profileResponse.data.groups.groups.size(); i++) {
                    UserProfileResponseBean.Group group = profileResponse.data.groups.groups.get(i);
                    if (!GroupInfo.isGisGroup(group.group_type)) {
                        groups.add(group);
                    }
                }
                if (groups.size() == 0) {
                    groupLayout.setVisibility(View.GONE);
                } else {
                    // 埋点
                    if (firstLoad) {
                        EventReporter.report("view", -1029L,
                                7, 0, "", "");
                    }

                    groupLayout.setVisibility(View.VISIBLE);
                    groupRecyclerView.setVisibility(View.VISIBLE);
                    noGroupLayout.setVisibility(View.GONE);
                    groupAdapter.setGroups(groups);
                }
            }
        } else if (isMe) {
            groupLayout.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
            noGroupLayout.setVisibility(View.VISIBLE);
            // 埋点
            if (firstLoad) {
                EventReporter.report("view", -1036L,
                        7, 0, "", "");
            }
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        // Cleared only after all the one-time view reports above have run.
        firstLoad = false;

        // Runs last, so the question tab receives the uid from the response just drawn.
        refreshQuestionFragment();
    }

    /**
     * Shared by the tag views; the owner opens the tag editor with the current tag JSON
     * preselected, while taps on another user's tags do nothing.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.equals(userAccount.getUid(), profileResponse.data.uid + "")) {
                // 埋点
                EventReporter.report("click", -1019L,
                        7, 0, "", "");

                Intent intent = new Intent(activity, UserTagSettingActivity.class);
                if (!TextUtils.isEmpty(profileResponse.data.tags)) {
                    intent.putExtra("select_tag", profileResponse.data.tags);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Wide 114×24 dp pill with a plus sign and a prompt, used when the owner has no tags yet.
     */
    private View createAddTagView() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.dpToPx(activity, 114.0F), CommonUtils.dpToPx(activity, 24.0F)));
        linearLayout.setBackgroundResource(R.drawable.shape_solid_f2f3f4_r20);
        linearLayout.setGravity(Gravity.CENTER);

        TextView addTextView = new TextView(activity);
        addTextView.setText("＋");
        addTextView.setTextColor(getResources().getColor(R.color.color_333333));
        addTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        linearLayout.addView(addTextView);

        TextView textView = new TextView(activity);
        textView.setText(" 选择我的标签");
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        linearLayout.addView(textView);

        linearLayout.setOnClickListener(tagClickListener);

        return linearLayout;
    }

    /**
     * Compact 48×24 dp plus-only button placed after the owner's existing tags.
     */
    private View createAddTagButton() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.dpToPx(activity, 48.0F),
                CommonUtils.dpToPx(activity, 24.0F)));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.shape_solid_f2f3f4_r20);

        TextView addTextView = new TextView(activity);
        addTextView.setText("＋");
        addTextView.setPadding(0, 0, 0, CommonUtils.dpToPx(activity, 1.0F));
        addTextView.setTextColor(getResources().getColor(R.color.color_333333));
        addTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linearLayout.addView(addTextView);

        linearLayout.setOnClickListener(tagClickListener);

        return linearLayout;
    }

    /**
     * The chip's text uses the category colour and its rounded background uses the same RGB at
     * alpha 40 of 255 (about 16% opacity) for both states; for example, red 255,0,0 gives
     * argb(40,255,0,0).
     */
    private View createTagView(TagItem item) {
        TextView textView = new TextView(activity);
        textView.setText(item.text);
        textView.setTextColor(item.color);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(CommonUtils.dpToPx(activity, 10.0F),
                CommonUtils.dpToPx(activity, 5.0F),
                CommonUtils.dpToPx(activity, 10.0F),
                CommonUtils.dpToPx(activity, 5.0F));
        int r = Color.red(item.color);
        int g = Color.green(item.color);
        int b = Color.blue(item.color);
        CommonUtils.setRoundedStateBackground(textView, 2, Color.argb(40, r, g, b), Color.argb(40, r, g, b));
        return textView;
    }

    /**
     * Picks the chip colour from the category key: keys containing 爱好 get one colour, keys
     * containing 身份 another, and every other key the default.
     */
    private int tagColor(String key) {
        int res = R.color.color_d69f9f;
        if (key.contains("爱好")) {
            res = R.color.color_9da9d2;
        } else if (key.contains("身份")) {
            res = R.color.color_9cc288;
        }
        return getResources().getColor(res);
    }

    /**
     * One display chip: its text and its resolved colour.
     */
    private class TagItem {
        public String text;
        public int color;
    }

    /**
     * Expects a JSON object that maps category names to string arrays; {"爱好":["a","b"],"身份":["c"]}
     * yields three items, with colours per category. The order follows the key iterator. Any
     * exception ends parsing and returns the items collected up to that point, so malformed JSON
     * yields an empty list.
     */
    private ArrayList<TagItem> parseTags(String tags) {
        ArrayList<TagItem> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(tags);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                int color = tagColor(key);
                JSONArray tagsArray = jsonObject.optJSONArray(key);
                for (int i = 0; i < tagsArray.length(); i++) {
                    TagItem item = new TagItem();
                    item.text = tagsArray.getString(i);
                    item.color = color;
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends a follow request for this single user_key while the network overlay covers the page.
     */
    private void followUser() {
        if (profileResponse == null) return;
        if (TextUtils.isEmpty(profileResponse.data.user_key)) return;
        loadingNetView.showLoading();
        ArrayList<String> keysList = new ArrayList<>();
        keysList.add(profileResponse.data.user_key);
        followRequester.addAttentions(activity, keysList, new RequestCollector.SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onSuccess(Object data) {
                // 关注成功
                if (profileResponse.data.follow_status == 0) {
                    updateFollowStatus(1);
                    showFollowResultDialog(1);
                } else {
                    updateFollowStatus(3);
                    showFollowResultDialog(2);
                }
                CommonUtils.showResToast(R.string.focus_success);
                loadingNetView.hideLoading();
                EventBus.getDefault().post(new FocusChangeEvent(profileResponse.data.user_key, profileResponse.data.follow_status));
            }

            @Override
            public void onError(Object data) {
                try {
                    // Status 3002 shows the follow-limit message, and every other error shows the
                    // network message, also for a reply that is not a NetResponse.
                    if (data instanceof NetResponse && ((NetResponse) data).status == 3002) {
                        CommonUtils.showResToast(R.string.focus_reach_limit);
                    } else {
                        CommonUtils.showResToast(R.string.net_error);
                    }
                    loadingNetView.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirmation before unfollowing; with focusType 3 an extra line warns that the mutual
     * relation will end.
     */
    private void showUnfollowDialog(int focusType) {
        NoticeDialog mNoteDialog = new NoticeDialog(activity);
        mNoteDialog.setTitleText(activity.getString(R.string.wenxintishi));
        mNoteDialog.setMessageText(String.format(activity.getString(R.string.confirm_cancel_focus), profileResponse.data.nick));
        mNoteDialog.getMessageView().setGravity(Gravity.CENTER);
        if (focusType == 3) { //互相关注
            TextView contentTv = mNoteDialog.getTipView();
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText("取消后将解除好友关系");
        }

        // The negative button carries the unfollow action and its click report; the positive
        // button has an empty handler.
        mNoteDialog.setNegativeButton(activity.getString(R.string.btn_cancel_focus), v -> {
            unfollowUser();
            EventReporter.report("click", -10120L, 7, 0, "", "");
        });
        mNoteDialog.setPositiveButton(activity.getString(R.string.btn_ok_focus), v -> {
        });
        EventReporter.report("view", -10120L, 7, 0, "", "");
        mNoteDialog.show();

    }

    /**
     * The one-way result dialog (type 1) is shown at most once, tracked by a preference flag; the
     * mutual dialog (type 2) is shown every time.
     */
    private void showFollowResultDialog(int focusType) {
        if (focusType == 1) { //单向关注
            AppPreferences sp = AppPreferences.getInstance(activity);
            if (sp.isFocusDialogShown()) {
                return;
            } else {
                sp.setFocusDialogShown();
            }
        }

        new FocusDialog(activity, new FocusDialog.FocusDialogListener() {
            @Override
            public void onConfirm() {
                // Only the mutual variant acts on its buttons: confirm opens the chat through the
                // chat button, which updateFollowStatus(3) has already made visible, and the other
                // button opens the contacts screen.
                if (focusType != 1) {
                    //互相关注
                    chatButton.performClick();
                }
            }

            @Override
            public void onLookAddressBook() {
                if (focusType != 1) {
                    ContactsActivity.open(activity);
                }
            }
        }, focusType).show();
    }

    /**
     * Sends an unfollow request for this single user_key; on success a mutual follow (3) falls
     * back to fan (2), and every other status becomes 0.
     */
    private void unfollowUser() {
        if (profileResponse == null) return;
        if (TextUtils.isEmpty(profileResponse.data.user_key)) return;
        loadingNetView.showLoading();
        ArrayList<String> keysList = new ArrayList<>();
        keysList.add(profileResponse.data.user_key);
        followRequester.cancelAttentions(activity, keysList, new RequestCollector.SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onSuccess(Object data) {
                if (profileResponse.data.follow_status == 3) { //互相关注
                    updateFollowStatus(2);
                } else {
                    updateFollowStatus(0);
                }
                loadingNetView.hideLoading();
                EventBus.getDefault().post(new FocusChangeEvent(profileResponse.data.user_key, profileResponse.data.follow_status));
            }

            @Override
            public void onError(Object data) {
                CommonUtils.showResToast(R.string.net_error);
                loadingNetView.hideLoading();
            }
        });
    }

    // int 关注状态 0->未关注 1->已关注 2->粉丝 3->互相关注
    void updateFollowStatus(int follow_status) {
        // Stores the new status, rebuilds the follow controls as refreshProfile does for other
        // users, and reports a view event on every call, because firstLoad does not gate it here.
        // It is called only after a follow or unfollow request succeeds.
        if (profileResponse != null && profileResponse.data != null) {
            profileResponse.data.follow_status = follow_status;
        }
        myLayout.setVisibility(View.GONE);
        noFocusButton.setVisibility(View.GONE);
        hasFocusButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        eachIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        addressIcon.setVisibility(View.GONE);
        if (profileResponse.data.follow_status == 0 || profileResponse.data.follow_status == 2) {
            noFocusButton.setVisibility(View.VISIBLE);
            if (profileResponse.data.follow_status == 2) {
                if (addressText.getVisibility() == View.VISIBLE) {
                    addressIcon.setVisibility(View.VISIBLE);
                }
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("我的粉丝");
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", 0);
            } catch (Exception ignored) {
            }
            EventReporter.report("view", -1012L,
                    7, 0, "", obj.toString());
        } else if (profileResponse.data.follow_status == 1) {
            hasFocusButton.setVisibility(View.VISIBLE);
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", 1);
            } catch (Exception ignored) {
            }
            EventReporter.report("view", -1012L,
                    7, 0, "", obj.toString());
        } else if (profileResponse.data.follow_status == 3) {
            EventReporter.report("view", -1028L, 7,
                    0, "", "");

            chatButton.setVisibility(View.VISIBLE);
            eachIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            if (addressText.getVisibility() == View.VISIBLE) {
                addressIcon.setVisibility(View.VISIBLE);
            }
            statusText.setText("互相关注");
        }
    }

    /**
     * Only type1 from the reason dialog is sent. The target is the loaded profile's uid, or the
     * launch userId if no profile has loaded yet. Status 1000 means reported, 1005 means already
     * reported, and anything else counts as failure.
     */
    private void reportUser() {
        new ReportReasonDialog(activity, (des, type1, type2) ->
                PostInteractionManager.reportUser(activity, profileResponse == null ? userId : String.valueOf(profileResponse.data.uid), type1,
                        new NetCallback<NetResponse>() {

                            @Override
                            public void onError(VolleyError error) {
                                CommonUtils.showToast(getString(R.string.jubao_failed));
                            }

                            @Override
                            public void onSuccess(NetResponse netResponse) {
                                switch (netResponse.status) {
                                    case 1000:
                                        CommonUtils.showToast(getString(R.string.jubao_success));
                                        break;
                                    case 1005:
                                        CommonUtils.showToast(getString(R.string.jubao_exist));
                                        break;
                                    default:
                                        CommonUtils.showToast(getString(R.string.jubao_failed));
                                        break;
                                }
                            }
                        })).show();
    }

    /**
     * Requests the next page with the stored cursor; on a 1000 response with data, the cursor and
     * has-more flag are advanced and the groups are appended. The busy flag is cleared in either
     * case, so a later idle scroll can retry after an error.
     */
    private void loadMoreGroups() {
        GroupApi.fetchUserProfileGroups(activity, "" + profileResponse.data.uid, groupFlag, groupOffset,
                new NetCallback<UserProfileGroupResponseBean>() {
                    @Override
                    public void onError(VolleyError error) {
                        loadingMoreGroups = false;
                    }

                    @Override
                    public void onSuccess(UserProfileGroupResponseBean response) {
                        super.onSuccess(response);
                        loadingMoreGroups = false;
                        if (response.status == 1000 && response.data != null) {
                            hasMoreGroups = response.data.has_next;
                            groupFlag = response.data.group_flag;
                            groupOffset = response.data.group_offset;
                            groups.addAll(response.data.groups);
                            groupAdapter.setGroups(groups);
                        }
                    }
                });
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    /**
     * Pairs with the registration in onCreate, so that EventBus stops delivering to this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; reloads without the loading overlay, and because firstLoad is
     * already false, the redraw sends no view reports.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowEvent event) {
        if (event != null) {
            loadProfile(false);
        }
    }

    /**
     * Hands the profile uid to the question tab if its fragment exists; the instanceof checks also
     * skip the case where the adapter or fragment is missing.
     */
    private void refreshQuestionFragment() {
        if (profileResponse == null || profileResponse.data == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof FragmentPagerItemAdapter) {
            Fragment fragment = ((FragmentPagerItemAdapter) adapter).getFragment(TAB_QUESTION);
            if (fragment instanceof LifeQuestionFragment) {
                ((LifeQuestionFragment) fragment).setUserId(String.valueOf(profileResponse.data.uid));
            }
        }
    }

    /**
     * The flag is set before the overlay is shown, so the guide appears at most once. The work is
     * posted so that it runs after refreshProfile has finished setting visibilities.
     */
    private void showGuideOverlay() {
        if (GuideHelper.isProfileGuideShown()) return;

        GuideHelper.setProfileGuideShown();

        handler.post(() -> {
            // Inflating the stub adds the overlay; tapping it removes it from the root frame.
            ViewStub viewStub = findViewById(R.id.view_stub);
            viewStub.inflate();
            ConstraintLayout csPart = findViewById(R.id.cs_part);
            csPart.setOnClickListener(v -> rootFrame.removeView(csPart));
            // Moves the guide label to the follow button's screen position. With the button at
            // (600, 400) and a 72 px status bar, the margins become left 600 and top 328 on KitKat
            // or older, and top 400 on newer versions.
            if (noFocusButton != null && noFocusButton.getVisibility() == View.VISIBLE) {
                int location[] = new int[2];
                noFocusButton.getLocationOnScreen(location);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(csPart);
                constraintSet.setMargin(R.id.tv_focus, ConstraintSet.LEFT, location[0]);
                constraintSet.setMargin(R.id.tv_focus, ConstraintSet.START, location[0]);
                int statusBarHeight = 0;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    statusBarHeight = CommonUtils.getStatusBarHeight(this);
                constraintSet.setMargin(R.id.tv_focus, ConstraintSet.TOP, location[1] - statusBarHeight);
                constraintSet.applyTo(csPart);
            }
        });

    }
}
