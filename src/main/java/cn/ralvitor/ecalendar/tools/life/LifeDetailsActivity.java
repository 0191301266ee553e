/*
 * Shows the detail screen for one post, picking a page layout from the intent extras and the
 * fetched post details. onCreate reads the extras, builds the views, then either sets up pages at
 * once (a go_to_url extra or the community flag) or starts loadDetails. loadDetails reports its
 * result as a message to messageHandler, and onMessage then builds the community, shopping,
 * news-only, video or news-plus-chat layout. The news and chat fragments are linked through
 * callbacks, and a shared shouldForwardChat flag decides whether chat messages are copied into the
 * news page. parseIntent must run before initViews, and the EventBus registration in onCreate is
 * undone in onDestroy.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.chatroom.ChatRoomFragment;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageAdapter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.SetScrollableViewPage;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.video.LifeVideoDetailFragment;
import cn.ralvitor.ecalendar.view.RecolorTransition;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks, and gets the load results that loadDetails posts to messageHandler
 * through onMessage.
 */
public class LifeDetailsActivity extends EFragmentActivity
        implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Page indices in the two-page news/chat pager; single-page layouts only ever report position
     * 0, which equals TAB_NEWS.
     */
    public static final int TAB_NEWS = 0;
    public static final int TAB_CHAT = 1;

    /**
     * Message codes posted by the loadDetails callbacks and handled in onMessage.
     */
    private final int MSG_LOAD_SUCCESS = 0x101;
    private final int MSG_LOAD_FAILED = 0x102;
    private final int MSG_POST_DELETED = 0x103;

    private RelativeLayout rootLayout;
    private RelativeLayout topBar;
    private FrameLayout pageIndicator;
    private LinearLayout indicatorLayout;
    private LinearLayout navRightLayout;
    private LinearLayout deletedLayout;
    private TextView inviteFriendsView;
    private TextView newsTab, chatTab;
    private ImageView shareView;
    private SetScrollableViewPage viewPager;
    private View tabBackground;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView collectButton;
    private ETIconButtonTextView moreButton;
    private LoadingView loadingView;
    private NewsDetailsFragment newsFragment;
    private ChatRoomFragment chatFragment;
    private LifeVideoDetailFragment videoFragment;
    private CommunityDetailsListFragment communityFragment;
    private FragmentListAdapter pagerAdapter;
    /**
     * Delivers messages to onMessage; onDestroy clears any messages still queued.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Null until a load succeeds, and stays null on the go_to_url paths; filled in place by
     * fromJsonMerge and replaced by the news fragment's onDetailsLoaded callback.
     */
    @Nullable private DetailsBean details;
    private Bundle intentExtras;
    private boolean fromLifeCircle = false;
    private int displayMode = 7;
    private int origin = 0;
    /**
     * Set by the pager listeners; the invite button forwards its click only while this is 0.
     */
    public int currentPage = 0;
    public int initialPosition = 0;
    /**
     * Status code of the last detail response, passed on to the news fragment together with
     * details.
     */
    private int status;
    /**
     * From the rcmd_tag_type extra; only the value 3 shows the invite button in updateTabViews,
     * and initViews forces 0 when the upload-contact preference is 1.
     */
    private int rcmdTagType;
    /**
     * Set by the news fragment's onHeadTopicMode callback and read by the chat listener before it
     * forwards any message.
     */
    private boolean shouldForwardChat = false;      // 是否将聊天室消息转发到资讯页
    private String tid;                             // 当前资讯的 id
    /**
     * The value "1" makes onMessage choose the news page without the bottom bar.
     */
    private String noChatFlag = "";
    /**
     * Sent with every load report; the collect button can only become visible when this is greater
     * than 1.
     */
    private long adItemId;
    /**
     * Time from the start of the detail request to a response with status 1000; reset to 0 at each
     * load and reported once the news fragment calls onCdnLoaded.
     */
    private long cdnLoadMs;

    /**
     * Built on first use and reused, so each direction of the tab slide keeps one animator.
     */
    private ObjectAnimator slideInAnimator = null, slideOutAnimator = null;
    /**
     * newDetailsFlow comes from the teenager-mode preference and picks the reduced news-only flow;
     * videoMode turns true in initVideoPage.
     */
    private boolean newDetailsFlow = false, videoMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // newDetailsFlow and the extras must be ready before initViews, because initViews branches
        // on both. With false, applyStatusBarOffset only sets the dark status bar and leaves
        // margins alone.
        super.onCreate(savedInstanceState);
        parseIntent();
        newDetailsFlow = UserPrefs.getInstance(this).isTeenagerMode();
        setContentView(R.layout.layout_new_details);
        rootLayout = findViewById(R.id.root_view);
        initViews();
        applyGroupTheme(rootLayout);
        clearGroupBackground(rootLayout);
        EventBus.getDefault().register(this);
        applyStatusBarOffset(false);
    }

    /**
     * Copies the extras into intentExtras and reads each field with a default. When the intent has
     * no extras, a new bundle holding only isIntentFromPush=false is used and tid stays null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            intentExtras = intent.getExtras();
            if (null == intentExtras) {
                intentExtras = new Bundle();
                intentExtras.putBoolean("isIntentFromPush", false);
                return;
            }

            tid = intentExtras.getString("tid", "");
            noChatFlag = intentExtras.getString("no_chat", "");
            // The flag is overwritten to false even when the caller passed a value.
            intentExtras.putBoolean("isIntentFromPush", false);
            adItemId = intentExtras.getLong("ad_item_id", 0);
            fromLifeCircle = intentExtras.getBoolean("isFromLifeCircle", false);
            rcmdTagType = intentExtras.getInt("rcmd_tag_type", 0);
            displayMode = intentExtras.getInt("md", displayMode);
            initialPosition = intentExtras.getInt("position", 0);
            origin = intentExtras.getInt("origin", 0);
        }
    }

    /**
     * Finds the views and picks the start-up path. In teenager mode, a go_to_url extra builds the
     * news-only page at once; otherwise it shows loading and fetches details. Outside teenager
     * mode, the community flag builds the community page without a fetch, a go_to_url extra builds
     * swipeable news and chat pages, and otherwise it fetches. Each fetch path also installs a
     * retry handler on the error view.
     */
    private void initViews() {
        pageIndicator = findViewById(R.id.fl_page_indicator);
        tabBackground = findViewById(R.id.view_tab_bg);
        shareView = findViewById(R.id.iv_more_share);
        shareView.setOnClickListener(this);
        deletedLayout = findViewById(R.id.ll_deleted);
        indicatorLayout = findViewById(R.id.ll_indicator);
        navRightLayout = findViewById(R.id.ll_nav_right);
        loadingView = findViewById(R.id.loadingView);
        inviteFriendsView = findViewById(R.id.tv_invite_friends);
        inviteFriendsView.setOnClickListener(this);
        newsTab = findViewById(R.id.tv_news);
        chatTab = findViewById(R.id.tv_chat);
        newsTab.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        viewPager = findViewById(R.id.vp_container);
        topBar = findViewById(R.id.rl_top_bar);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        collectButton = findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        if (newDetailsFlow) {
            if (!TextUtils.isEmpty(intentExtras.getString("go_to_url"))) {
                // 已带跳转 URL，不再请求详情信息
                initNewsOnlyPage();
                // Returning here, and at the other go_to_url branch, skips the upload-contact
                // check at the end, so rcmdTagType keeps its intent value on these paths.
                return;
            } else {
                loadingView.setErrorText("加载失败，点击重试");
                loadingView.setClicklistener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // The retry may fire after the activity has closed, so it loads again with
                        // the same tid only while the context is alive.
                        if (CommonUtils.isContextAlive(LifeDetailsActivity.this)) {
                            loadDetails(tid);
                        }
                    }
                });
                // 显示加载动画
                loadingView.showLoading();
                loadDetails(tid);
            }
        } else {
            if (fromLifeCircle) {
                initCommunityPage();
            } else {
                if (!TextUtils.isEmpty(intentExtras.getString("go_to_url"))) {
                    // 已带跳转 URL，不再请求详情信息
                    initNewsAndChatPages(false);
                    return;
                } else {
                    loadingView.setErrorText("加载失败，点击重试");
                    loadingView.setClicklistener(new LoadingView.OnReloadListener() {
                        @Override
                        public void onReload() {
                            if (CommonUtils.isContextAlive(LifeDetailsActivity.this)) {
                                loadDetails(tid);
                            }
                        }
                    });
                    // 显示加载动画
                    loadingView.showLoading();
                    loadDetails(tid);
                }
            }
        }

        // A value of 1 turns rcmdTagType to 0, so updateTabViews never shows the invite button.
        // This runs only on the fetch and community paths.
        if (UserPrefs.getInstance(this).getUploadContact() == 1) {
            rcmdTagType = 0;
        }
    }

    /**
     * Slides the tab background 76dp right for the chat tab and back to 0 for the news tab; any
     * other value does nothing.
     */
    private void animateTabIndicator(final int tab) {
        if (tabBackground == null) return;
        // 显示聊天室tab
        if (tab == TAB_CHAT) {
            // 背景从左滑到右侧
            if (slideInAnimator == null) {
                slideInAnimator = ObjectAnimator.ofFloat(tabBackground, "translationX", 0,
                        CommonUtils.dpToPx(this, 76));
            }
            runTabAnimation(slideInAnimator, tab);

        } else if (tab == TAB_NEWS) {
            // 重置成原来位置
            if (slideOutAnimator == null) {
                slideOutAnimator = ObjectAnimator.ofFloat(tabBackground, "translationX",
                        CommonUtils.dpToPx(this, 76), 0);
            }
            runTabAnimation(slideOutAnimator, tab);
        }
    }

    /**
     * Runs the 200 ms slide and swaps the tab label styles as it starts. When it ends it makes the
     * background visible, which the chat-first start in initNewsAndChatPages relies on, since that
     * path never shows the background itself.
     */
    private void runTabAnimation(ObjectAnimator animator, final int tab) {
        if (animator == null) return;
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                if (indicatorLayout != null) {
                    // Starting a delayed transition before the colour changes below lets
                    // RecolorTransition animate the label colours rather than switch them at once.
                    TransitionManager.beginDelayedTransition(indicatorLayout, new RecolorTransition());
                }

                if (newsTab == null || chatTab == null) return;
                // The chosen tab gets white bold text and the other gets normal text in the
                // colour_ff4343 resource.
                if (tab == TAB_CHAT) {
                    newsTab.setTypeface(Typeface.DEFAULT);
                    newsTab.setTextColor(getResources().getColor(R.color.color_ff4343));
                    chatTab.setTextColor(getResources().getColor(R.color.white));
                    chatTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                } else if (tab == TAB_NEWS) {
                    chatTab.setTextColor(getResources().getColor(R.color.color_ff4343));
                    chatTab.setTypeface(Typeface.DEFAULT);
                    newsTab.setTextColor(getResources().getColor(R.color.white));
                    newsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

            @Override public void onAnimationEnd(Animator animation) {
                if (tabBackground != null) {
                    tabBackground.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    // 沉浸式状态栏渲染
    private void applyStatusBarOffset(boolean show) {
        // Only acts on API 21 and later. With show true, it moves the root's parent by the status
        // bar height: for a 24px bar, a FrameLayout parent gets topMargin -24 and other margin
        // layouts get +24. The status bar is then set dark only when show is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (show) {
                int status = CommonUtils.getStatusBarHeight(this);
                ViewGroup parent = (ViewGroup) rootLayout.getParent();
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                    layoutParams.topMargin = -status;
                } else if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) params;
                    layoutParams.topMargin = status;
                }

                // Setting the params again makes the parent apply the changed margin in the next
                // layout.
                parent.setLayoutParams(params);
            }
            CommonUtils.setStatusBarDark(this, !show);
        }
    }

    // 初始化处理 家长模式的 页面，去除了 很多 流程化页面信息
    private void initNewsOnlyPage() {
        if (pageIndicator != null) {
            pageIndicator.setVisibility(View.GONE);
        }
        if (navRightLayout != null) {
            navRightLayout.setVisibility(View.GONE);
        }

        // Must be put before newInstance so the fragment gets the flag in its arguments.
        intentExtras.putBoolean("isTeenagerMode", true);
        newsFragment = NewsDetailsFragment.newInstance(intentExtras);
        if (details != null) {
            newsFragment.setDetails(status, details);
        }
        newsFragment.setDetailsListener(detailsListener);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(newsFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    // 初始化社区详情页面
    private void initCommunityPage() {
        List<Fragment> fragments = new ArrayList<>();
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
        if (collectButton != null) {
            collectButton.setVisibility(View.GONE);
        }
        communityFragment = CommunityDetailsListFragment.newInstance(intentExtras);
        fragments.add(communityFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                currentPage = position;
                // With one page the count is 1, so the tab views are not touched and only
                // onTabSelected runs.
                if (pagerAdapter.getCount() == 2) {  // 当显示两个Tab的时候，需要设置两个页面tab 选中状态
                    updateTabViews(position);
                }

                onTabSelected(position);
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Full-screen video layout: it sets videoMode, moves the layout under the status bar, hides
     * the top bar, lets the video fragment toggle the swipe gesture through viewToggleListener,
     * and locks pager swiping.
     */
    private void initVideoPage() {
        videoMode = true;
        applyStatusBarOffset(true);
        List<Fragment> fragments = new ArrayList<>();
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
        videoFragment = LifeVideoDetailFragment.newInstance(intentExtras);
        videoFragment.setDetails(details);
        videoFragment.setPageListener(viewToggleListener);
        fragments.add(videoFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
    }

    /**
     * Shows the button only when asked and adItemId is above 1: the default 0 keeps it hidden,
     * while an id of 5 with visible true shows it.
     */
    private void setCollectVisible(boolean visible) {
        if (collectButton == null) return;
        collectButton.setVisibility(visible && adItemId > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * On the news tab, rcmdTagType 3 shows only the invite button; other values show the more
     * button and the collect button (subject to adItemId). On the chat tab, only share is shown.
     * Share stays hidden on the news tab in both cases.
     */
    private void updateTabViews(int position) {
        if (position == TAB_NEWS) {
            if (rcmdTagType == 3) {
                inviteFriendsView.setVisibility(View.VISIBLE);
                setCollectVisible(false);

                if (moreButton != null) {
                    moreButton.setVisibility(View.GONE);
                }

                if (shareView != null) shareView.setVisibility(View.GONE);
            } else {
                inviteFriendsView.setVisibility(View.GONE);
                setCollectVisible(true);

                if (moreButton != null) {
                    moreButton.setVisibility(View.VISIBLE);
                }

                if (shareView != null) shareView.setVisibility(View.GONE);
            }
        } else if (position == TAB_CHAT) {
            setCollectVisible(false);
            if (moreButton != null) {
                moreButton.setVisibility(View.GONE);
            }

            if (shareView != null) shareView.setVisibility(View.VISIBLE);
            if (inviteFriendsView != null) inviteFriendsView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored once the activity is no longer alive. Going to news makes the news fragment reload
     * the chat room info and its chat history. Going to chat passes origin and the details source
     * to the chat fragment around loadRoom(true); with no chat fragment it stops after the
     * animation.
     */
    private void onTabSelected(final int position) {
        if (false == CommonUtils.isContextAlive(this)) {
            return;
        }

        // 动画切换Tab
        animateTabIndicator(position);
        if (position == TAB_NEWS) {
            if (newsFragment != null) {
                newsFragment.loadChatRoomInfo();
                newsFragment.refreshChatHistory();
            }
        } else if (position == TAB_CHAT) {
            if (chatFragment == null) return;
            // origin is set before loadRoom: it is 0 after a tap on the chat tab, 2 after the news
            // page's bottom action, and otherwise the intent's origin.
            chatFragment.setOrigin(origin);
            chatFragment.loadRoom(true);

            if (details != null) {
                chatFragment.setSourceValue(details.source);
            }
        }
    }

    /**
     * Forwards each result to every hosted fragment that exists, after the base handling.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (communityFragment != null) {
            communityFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (videoFragment != null) {
            videoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is handled in order: the news fragment's count guide, the chat input panel, the video
     * fragment (only for video-tagged details), and then exit. Back is always consumed, so the
     * base class never sees it.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (newsFragment != null && newsFragment.hideCountGuide()) {
                // 用户引导消失了
                return true;
            }

            // When the chat input panel handles Back, it is consumed and the activity stays open.
            // The key does nothing further here.
            if (viewPager != null && viewPager.getCurrentItem() == TAB_CHAT
                    && chatFragment != null && chatFragment.handleBackPress()) {
                return true;
            }

            if (details != null && details.hasVideoTag && videoFragment != null) {
                if (videoFragment.handleBackPressed()) {
                    return true;
                }
            }

            // When appManager counts no activities, LoadingActivity is started before this one
            // exits.
            if (appManager.getActivityCount() > 0) {
                exitActivity();
            } else {
                Intent intent = new Intent(this, LoadingActivity.class);
                startActivity(intent);
                exitActivity();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the back key and the back button without a news fragment end here, so fragments are
     * released before the base exit.
     */
    @Override public void exitActivity() {
        releaseFragments();
        super.exitActivity();
    }

    /**
     * Lets the news fragment run its exit handling before the activity closes.
     */
    private void releaseFragments() {
        if (newsFragment != null) {
            newsFragment.onExit();
        }
        if (communityFragment != null) {
        }
    }

    /**
     * Share and more both open the news fragment's share menu and reset the chat fragment. Back,
     * collect and invite are passed on to the news fragment, and the tab labels switch pages.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more_share:
            case R.id.btn_more:
                if (viewPager != null && newsFragment != null) {
                    newsFragment.showShareMenu();
                }

                if (chatFragment != null) {
                    chatFragment.onReset();
                }

                // moreButton is only the view handed to hideKeyboard; the click may have come from
                // the share icon.
                CommonUtils.hideKeyboard(moreButton);
                break;
            case R.id.btn_back:
                if (newsFragment != null) {
                    // The news fragment gets the back click itself, so exitActivity is called here
                    // only when no news fragment exists.
                    newsFragment.onClick(v);

                } else {
                    exitActivity();
                }
                break;
            case R.id.tv_chat:
                if (viewPager != null) {
                    // A tap on the chat tab resets origin to 0 so onTabSelected passes that to the
                    // chat room.
                    origin = 0;
                    viewPager.setCurrentItem(TAB_CHAT);
                }
                break;
            case R.id.tv_news:
                if (viewPager != null) viewPager.setCurrentItem(TAB_NEWS);
                break;
            case R.id.tv_invite_friends:
                if (currentPage == 0 && newsFragment != null) newsFragment.onClick(v);
                break;
            case R.id.btn_collect:
                if (newsFragment != null) newsFragment.onClick(v);
                break;
        }
    }

    /**
     * Used when no_chat is "1": one news page under a visible top bar, with no tab indicator and
     * with the collect button hidden. onMessage only calls it after checking details, so
     * setDetails gets a non-null bean.
     */
    private void initNewsPageWithoutBottom() {
        topBar.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.GONE);
        tabBackground.setVisibility(View.GONE);
        navRightLayout.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.GONE);

        // Put before newInstance so the fragment is created without its bottom view.
        intentExtras.putBoolean("showBottomView", false);
        newsFragment = NewsDetailsFragment.newInstance(intentExtras);
        newsFragment.setDetails(status, details);
        newsFragment.setDetailsListener(detailsListener);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(newsFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        // The listener is attached before setAdapter, so it is in place for the first selection
        // the adapter causes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                currentPage = position;
                if (pagerAdapter.getCount() == 2) {  // 当显示两个Tab的时候，需要设置两个页面tab 选中状态
                    updateTabViews(position);
                }

                onTabSelected(position);

                if (newsFragment != null) {
                    newsFragment.hideChatGuide();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Chosen for details whose source is "shopping"; it builds the same single news page with the
     * same bar settings as initNewsPageWithoutBottom.
     */
    private void initShoppingPage() {
        topBar.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.GONE);
        tabBackground.setVisibility(View.GONE);
        navRightLayout.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.GONE);

        intentExtras.putBoolean("showBottomView", false);
        newsFragment = NewsDetailsFragment.newInstance(intentExtras);
        newsFragment.setDetails(status, details);
        newsFragment.setDetailsListener(detailsListener);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(newsFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                currentPage = position;
                if (pagerAdapter.getCount() == 2) {  // 当显示两个Tab的时候，需要设置两个页面tab 选中状态
                    updateTabViews(position);
                }

                onTabSelected(position);

                if (newsFragment != null) {
                    newsFragment.hideChatGuide();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds the two-page news and chat pager. noScroll is true when called from onMessage and
     * false from the go_to_url path. Tab visuals for initialPosition are set first, then both
     * fragments are wired, the adapter is attached, and the pager jumps to chat when asked.
     */
    private void initNewsAndChatPages(boolean noScroll) {
        // The chat start only animates, leaving runTabAnimation to show the background at the end;
        // the news start shows the background directly without moving it.
        if (initialPosition == TAB_CHAT) {
            updateTabViews(TAB_CHAT);
            animateTabIndicator(initialPosition);
        } else {
            updateTabViews(TAB_NEWS);
            tabBackground.setVisibility(View.VISIBLE);
        }

        topBar.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);
        navRightLayout.setVisibility(View.VISIBLE);

        newsFragment = NewsDetailsFragment.newInstance(intentExtras);
        if (details != null) {
            newsFragment.setDetails(status, details);
        }
        newsFragment.setDetailsListener(detailsListener);
        newsFragment.setCallback(new NewsDetailsFragment.Callback() {
            // The collect button uses type 14 when the item is favourited and 3 when it is not.
            @Override public void onPanelVisible(boolean isFavorated) {
                if (collectButton != null) {
                    collectButton.setButtonType(isFavorated ? 14 : 3);
                }
            }

            // Switches to chat with origin 2; when atRoom is true the chat fragment is also reset.
            @Override public void onBottomAction(boolean atRoom) {
                if (viewPager != null) {
                    origin = 2;
                    viewPager.setCurrentItem(TAB_CHAT);
                    if (atRoom && chatFragment != null) {
                        chatFragment.onReset();
                    }
                }
            }

            // Turns forwarding of chat messages into the news page on or off; enabling it also
            // tells the chat fragment to set its show flag.
            @Override public void onHeadTopicMode(boolean enable) {
                if (!CommonUtils.isContextAlive(activity)) return;
                shouldForwardChat = enable;
                if (enable && chatFragment != null) chatFragment.setNeedShowFlag(true);
            }

            @Override public void onGuideShown() {
                playHintScroll();
            }

            // The news page reads the live count from the chat fragment, or 0 when none exists.
            @Override public long getOnlineCount() {
                return chatFragment != null ? chatFragment.getOnlineNum() : 0;
            }

            // Stores the bean and copies its title into the chat arguments, using altTitle unless
            // it is empty (altTitle "" and title "A" give "A"). It then unlocks swiping, but only
            // when a chat fragment exists.
            @Override public void onDetailsLoaded(DetailsBean bean) {
                details = bean;
                if (chatFragment != null) {
                    Bundle args = chatFragment.getArguments();
                    if (args != null && bean != null) {
                        args.putString("item_title", TextUtils.isEmpty(bean.altTitle) ? bean.title
                                : bean.altTitle);
                        args.putString("item_image", bean.image);
                    }
                    viewPager.setNoScroll(false);
                }
            }
        });
        // Title and image go into the shared extras before the chat fragment is created, so it
        // gets them when details are already known.
        if (details != null) {
            intentExtras.putString("item_title",
                    TextUtils.isEmpty(details.altTitle) ? details.title : details.altTitle);
            intentExtras.putString("item_image", details.image);
        }
        intentExtras.putBoolean("video_tag", false);
        // Built from the same intentExtras bundle, after the title, image and video_tag entries
        // are set.
        chatFragment = ChatRoomFragment.newInstance(intentExtras);
        chatFragment.setChatListener(new ChatRoomMessageAdapter() {
            @Override public void onRefresh() {
                if (viewPager != null) viewPager.setCurrentItem(TAB_NEWS);
            }

            // Forwards only non-empty lists, and only while shouldForwardChat is set: new messages
            // are appended and inserted ones go in as history.
            @Override public void onMessagesReceived(List<ChatRoomMessage> messages) {
                if (messages == null || messages.isEmpty()) return;
                if (!shouldForwardChat) return;
                if (newsFragment != null) newsFragment.appendChatMessages(messages);
            }

            public void onMessagesInserted(List<ChatRoomMessage> messages) {
                if (messages == null || messages.isEmpty()) return;
                if (!shouldForwardChat) return;
                if (newsFragment != null) newsFragment.addHistoryMessages(messages);
            }
        });

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(newsFragment);
        fragments.add(chatFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (chatFragment != null) {
                    // The positionOffset runs from 0 to 1 while the pager sits between page position
                    // and page position + 1. The atmosphere component is shown only during the first
                    // half of a swipe off the news page (position == TAB_NEWS, 0 <= positionOffset <
                    // 0.5). It is hidden when the chat page is fully settled (positionOffset == 0 and
                    // position == TAB_CHAT) and for the second half of any swipe.
                    if (positionOffset < 0.5f) {
                        // 这儿需要 没有页数偏移的时候，隐藏 氛围组件
                        if (positionOffset == 0 && position == TAB_CHAT) {
                            chatFragment.setAtmosphereVisible(false);
                        } else {
                            chatFragment.setAtmosphereVisible(true);
                        }
                    } else {
                        chatFragment.setAtmosphereVisible(false);
                    }
                }
            }

            // Both tabs exist here, so the count check passes and the tab views follow each
            // selection. The chat guide on the news page is hidden at every change.
            @Override public void onPageSelected(int position) {
                currentPage = position;
                if (pagerAdapter.getCount() == 2) {  // 当显示两个Tab的时候，需要设置两个页面tab 选中状态
                    updateTabViews(position);
                }

                onTabSelected(position);

                if (newsFragment != null) {
                    newsFragment.hideChatGuide();
                }

                // 滑入聊天室时关闭手势，回到资讯页时打开
                if (position == TAB_CHAT) {
                    setGestureEnabled(false);
                } else {
                    setGestureEnabled(true);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        // setNoScroll comes after the adapter, and the jump to chat comes last, so it goes through
        // the listener attached above.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(noScroll);
        // 直接跳转到 聊天室页面
        if (initialPosition == TAB_CHAT) {
            viewPager.setCurrentItem(TAB_CHAT);
        }
    }

    // 资讯详情加载
    private void loadDetails(String tid) {
        final long starMils = System.currentTimeMillis();
        cdnLoadMs = 0;
        PostInteractionManager.loadPostDetail(this, tid,
                new NetRequestHelper.ActivityCallback(this) {
                    @Override public void onSuccess(@NonNull String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            status = json.optInt("status", 0);
                            if (status == 1000) {
                                cdnLoadMs = System.currentTimeMillis() - starMils;
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    if (details == null) details = new DetailsBean();
                                    // The merge goes into the existing bean when there is one, so
                                    // a retry updates the same object.
                                    details.fromJsonMerge(0, data.toString());
                                    details.url = dealWithBaiduUrl(LifeDetailsActivity.this, details.url);
                                }

                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                                }
                            } else if (status == 4010) {
                                // The report uses details as they stand; before any successful
                                // load they are null, so the report type is 28.
                                reportLoadFailure(details, adItemId, POST_DELETED_REASON);
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(MSG_POST_DELETED);
                                }
                            } else {
                                reportLoadFailure(details, adItemId, CDN_FAIL_REASON);
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                            }
                        }
                    }

                    @Override public void onEmpty() {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }

                    @Override public void onError(VolleyError error) {
                        CommonUtils.showResToast(R.string.net_error);
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }
                });
    }

    // 上报资讯 加载成功
    private void reportLoadSuccess(long cdnLoadMs, long pageLoadMs) {
        // The type is 30 for video-tagged details and 28 otherwise. Both times are sent as
        // strings, and the url host is added only when details exist. A JSON error still sends
        // whatever fields were put before it.
        int type = details != null && details.hasVideoTag ? 30 : 28;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cdn_load_ms", cdnLoadMs + "");
            jsonObject.put("page_load_ms", pageLoadMs + "");
            if (details != null) {
                jsonObject.put("article_source", CommonUtils.getUrlHost(details.url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("article_load_success", adItemId, type, 1, "",
                jsonObject.toString());
    }

    /**
     * Values sent as fail_reason. loadDetails sends the first two; strings from
     * DetailsListener.onLoadFailed are sent as given.
     */
    public static final String CDN_FAIL_REASON = "cdn_fail";
    public static final String POST_DELETED_REASON = "post_deleted";
    public static final String PAGE_FAIL_REASON = "page_fail";

    // 上报资讯加载失败
    private static void reportLoadFailure(DetailsBean details, long adItemId, String reason) {
        int type = details != null && details.hasVideoTag ? 30 : 28;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fail_reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("article_load_fail", adItemId, type, 1, "",
                jsonObject.toString());
    }

    /**
     * For a non-empty url containing that host, appends "&imMd5=" plus CommonUtils.hashBytesHex of
     * the device id bytes. Any exception, such as a null device id, leaves the url unchanged;
     * other urls are returned as given.
     */
    public static String dealWithBaiduUrl(Context context, String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.contains("//cpu.baidu.com")) {
                String imei = LocationHelper.getInstance(context).getDeviceId();
                url += "&imMd5=" + CommonUtils.hashBytesHex(imei.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The video fragment calls this to turn the activity's swipe gesture on when its view shows
     * and off when it hides.
     */
    ViewToggleListener viewToggleListener = new ViewToggleListener() {
        @Override public void onShow() {
            setGestureEnabled(true);
        }

        @Override public void onHide() {
            setGestureEnabled(false);
        }
    };

    // 左右晃动页面，提示可滑入聊天室
    private void playHintScroll() {
        // A horizontal offset of 40dp. The values 0→1→0 repeated three times over 1800 ms shake
        // the pager content right and back three times, about 300 ms per half-swing. Swiping is
        // locked for the duration and unlocked at the end.
        final int translationX = CommonUtils.dpToPx(activity, 40);
        ValueAnimator animator =
                ValueAnimator.ofFloat(0.f, 1.f, 0.f, 1.f, 0.f, 1.f, 0.f).setDuration(
                        1800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the pager content by value times the offset: with 40dp equal to
                // 120px, a value of 0.5 scrolls to x = 60.
                Float value = (Float) animation.getAnimatedValue();
                viewPager.scrollTo((int) (value * translationX), 0);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                viewPager.setNoScroll(true);
            }

            @Override public void onAnimationEnd(Animator animation) {
                viewPager.setNoScroll(false);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Ignored once the activity is no longer alive. On success the layout is chosen in this order:
     * PHOTO type, shopping source, no_chat "1", video tag, teenager mode, and otherwise news plus
     * chat with swiping locked. Failure shows the error view with its retry; deletion hides
     * loading and shows the deleted layout.
     */
    @Override public void onMessage(Message msg) {
        if (!CommonUtils.isContextAlive(this)) return;
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                if (loadingView != null) loadingView.hideLoading();
                // Without details, loading is hidden but no page is built.
                if (details == null) break;
                if ("PHOTO".equals(details.type)) {
                    initCommunityPage();            // 图集详情，使用社区页面
                } else if ("shopping".equals(details.source)) {
                    initShoppingPage();  //购物页直接显示newsfragment
                } else if (TextUtils.equals("1", noChatFlag)) {
                    initNewsPageWithoutBottom();    // 跳转仅限新闻版，只展示新闻
                } else if (details.hasVideoTag) {
                    initVideoPage();
                } else {
                    if (newDetailsFlow) {
                        initNewsOnlyPage();
                    } else {
                        initNewsAndChatPages(true);
                    }
                }
                break;
            case MSG_LOAD_FAILED:
                if (loadingView != null) loadingView.showError();
                break;
            case MSG_POST_DELETED:
                if (loadingView != null) loadingView.hideLoading();
                if (deletedLayout != null) deletedLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Registered in onCreate; while the chat tab is showing, each sync event makes the chat
     * fragment exit the room, passing true for codes 0 and 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        if (event == null) return;
        if (viewPager.getCurrentItem() == TAB_CHAT && chatFragment != null) {
            chatFragment.exitRoom(event.code == 0 || event.code == 3);
        }
    }

    @Override protected boolean shouldTintStatusBar() {
        return true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops queued load messages; anything posted later still meets the alive check in
        // onMessage.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * True only after initVideoPage has run.
     */
    public boolean isVideoMode() {
        return videoMode;
    }

    @Override public int getGestureViewScale() {
        return 8;
    }

    /**
     * Pager adapter over a replaceable fragment list. Returning POSITION_NONE makes every
     * notifyDataSetChanged treat the current pages as changed, so the pager asks for them again.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the given list itself rather than a copy and refreshes the pager.
         */
        public void setFragments(List<Fragment> data) {
            fragments = data;
            notifyDataSetChanged();
        }

        /**
         * Creates the list when setFragments left it null, then appends and refreshes.
         */
        public void addFragment(Fragment fragment) {
            if (fragments == null) fragments = new ArrayList<>();
            fragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override public int getCount() {
            // A null list counts as zero pages.
            return null == fragments ? 0 : fragments.size();
        }

        @Override public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Passed to every news fragment: onCdnLoaded pairs the stored request time with the page load
     * time in one success report, and onLoadFailed sends the fragment's reason as a failure
     * report.
     */
    DetailsListener detailsListener = new DetailsListener() {
        @Override public void onCdnLoaded(long pageLoadMs) {
            reportLoadSuccess(cdnLoadMs, pageLoadMs);
        }

        @Override public void onLoadFailed(String reason) {
            reportLoadFailure(details, adItemId, reason);
        }
    };

    /**
     * Lets the news fragment report when its page has loaded, with the page time in milliseconds,
     * or why loading failed.
     */
    public interface DetailsListener {
        void onCdnLoaded(long pageLoadMs);

        void onLoadFailed(String reason);
    }

    /**
     * Lets the video fragment report whether its view is shown or hidden, so the swipe gesture can
     * follow it.
     */
    public interface ViewToggleListener {
        void onShow();

        void onHide();
    }
}
