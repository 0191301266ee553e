/*
 * Runs a full-screen vertical video pager that gets its items either from VideoDataCache under a
 * tag or from a single ShortVideoIntentData passed in the intent. A ShortVideoPageSwitcher snaps
 * the RecyclerView one page at a time. On each page change the activity reports the old item's
 * watch time, plays the new item, switches the chat room fragment to that video's room and turns
 * the AtmosphereManager reward overlay on or off. toggleFullScreen animates between the
 * full-height list and a collapsed 16:9 player with the chat room shown below it. Shared state
 * ties these together: isListMode, loadState (set by the chat callbacks), the timing fields, and
 * the single pending playReportTask.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.ChatRoomFragment;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageAdapter;
import cn.ralvitor.ecalendar.chatroom.view.ChatRoomOnlineUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.media.PlayInfo;
import cn.ralvitor.ecalendar.shortvideo.adapter.ShortVideoAdapter;
import cn.ralvitor.ecalendar.shortvideo.adapter.ShortVideoViewHolder;
import cn.ralvitor.ecalendar.shortvideo.mango.stats.StatsReporter;
import cn.ralvitor.ecalendar.shortvideo.model.ShortVideoIntentData;
import cn.ralvitor.ecalendar.shortvideo.model.VideoDataHolder;
import cn.ralvitor.ecalendar.shortvideo.model.VideoSource;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.ScrollLoadListener;
import cn.ralvitor.ecalendar.tools.life.VideoOrigin;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.video.VideoDataCache;
import cn.ralvitor.ecalendar.tools.life.video.VideoListListener;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.utils.keyboard.KeyboardHeightListener;
import cn.ralvitor.ecalendar.utils.keyboard.KeyboardHeightProvider;
import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;
import cn.ralvitor.ecalendar.video.ReadCoinPresenter;
import cn.ralvitor.ecalendar.view.dragsort.AtmosphereToolView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VideoListListener so the shared video cache can deliver page results here, and
 * KeyboardHeightListener so the root layout can shrink itself above the soft keyboard.
 */
public class ShortVideoDetailActivity extends EFragmentActivity implements VideoListListener, KeyboardHeightListener {

    public interface ViewMode {
        int MODE_NONE = 0;
        int MODE_LIST = 1;
        int MODE_DETAIL = 2;
        int MODE_FULL = 3;
    }

    private static final String TAG = "ShortVideoDetailActivity";
    //列表状态
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_NETWORK_ERROR = 3;

    private RecyclerView recyclerView;
    private ViewGroup rootLayout;
    private ConstraintLayout titleLayout;
    private ViewGroup contentLayout;
    private PullToRefreshRelativeLayout refreshLayout;
    private ImageView moreButton;
    private RecyclerView onlineUserRecyclerView;
    /**
     * Read from the teenager-mode preference in onCreate; when true, setupList never creates
     * coinHelper and updateMoreButton keeps the more button gone whatever it is asked.
     */
    private boolean isCoinHidden;

    private ShortVideoAdapter adapter;
    private ShortVideoPageSwitcher scrollHelper;
    /**
     * Null whenever isCoinHidden is true, so every use in this class checks it first.
     */
    @Nullable private AtmosphereManager coinHelper;
    private ShortVideoActions actionHelper;
    private ChatRoomFragment chatRoomFragment;
    private ChatRoomOnlineUtils.OnlineUserAdapter onlineUserAdapter;
    /**
     * Created in initGuide; onResume attaches this activity as its keyboard listener and onPause
     * detaches it, and onDestroy closes its popup.
     */
    @Nullable private KeyboardHeightProvider guideHelper;
    private TextView toastView;
    private TextView expandToastView;

    private ScrollLoadListener scrollLoadListener;
    /**
     * playVideo resets this to loading on every room switch, onRoomEntered sets it to loaded, and
     * the chat callback's onLoadMore sets it to network error; toggleFullScreen refuses to leave
     * list mode unless it is loaded.
     */
    private int loadState = STATE_LOADING;

    private int position = 0;
    /**
     * Key for VideoDataCache items and callbacks; parseIntent replaces an empty or missing "from"
     * extra with this activity's hashCode so the key is never empty.
     */
    private String fromTag = "";
    private int origin = 0;

    /**
     * True only when the intent carried a ShortVideoIntentData; it disables vertical scrolling,
     * pull-to-refresh and every VideoDataCache call.
     */
    private boolean isSingleVideo = false;
    private ShortVideoIntentData intentData;
    /**
     * Holds the one pending delayed play report, or null when none is scheduled.
     */
    private Runnable playReportTask = null;
    /**
     * Forwards chat room events to the page the switcher currently shows, and updates loadState.
     */
    private ChatRoomMessageAdapter chatRoomCallback = new ChatRoomMessageAdapter() {

        @Override public void onRoomEntered(long roomId) {
            loadState = STATE_LOADED;
            if (coinHelper != null) {
                // The mix-room flag comes from the current page's data; a holder that is not a
                // ShortVideoViewHolder leaves it false.
                RecyclerView.ViewHolder viewHolder = scrollHelper.getCurrentHolder();
                boolean isHedgehogPlay = false;
                if (viewHolder instanceof ShortVideoViewHolder) {
                    VideoDataHolder dataHolder = ((ShortVideoViewHolder) viewHolder).getVideoData();
                    isHedgehogPlay = dataHolder != null && dataHolder.isMixRoom();
                }
                // The room id is passed both as the room key string and as a number.
                coinHelper.showAtmosphereMessage(String.valueOf(roomId), roomId, isHedgehogPlay);
                coinHelper.setChatProxy(chatRoomFragment);
            }
        }

        // The online count goes both to the current page overlay, as a string, and to the
        // horizontal online-user list.
        @Override public void onMembersAdded(final List<String> data, final long onlineCount) {
            RecyclerView.ViewHolder viewHolder = scrollHelper.getCurrentHolder();
            if (viewHolder instanceof ShortVideoViewHolder) {
                ((ShortVideoViewHolder) viewHolder).updateOnlineUsers(data, String.valueOf(onlineCount));
            }
            onlineUserAdapter.setData(data, onlineCount);
        }

        @Override public void onMessagesSent(List<ChatRoomMessage> data) {
            // Null or empty batches are dropped; messages reach only the current page, with false
            // marking them as sent here and true as received.
            if (data != null && data.size() > 0) {
                if (scrollHelper.getCurrentHolder() instanceof ShortVideoViewHolder) {
                    ((ShortVideoViewHolder) scrollHelper.getCurrentHolder()).addMessages(false, data);
                }
            }
        }

        @Override public void onMessagesReceived(List<ChatRoomMessage> data) {
            if (data != null && data.size() > 0) {
                if (scrollHelper.getCurrentHolder() instanceof ShortVideoViewHolder) {
                    ((ShortVideoViewHolder) scrollHelper.getCurrentHolder()).addMessages(true, data);
                    ShortVideoStats.statView(-104L, "", "");
                }
            }
        }

        // Marks the load as failed, which makes toggleFullScreen show its network toast instead of
        // collapsing.
        @Override public void onLoadMore() {
            loadState = STATE_NETWORK_ERROR;
        }
    };
    /**
     * True for the full-height scrollable list, false for the collapsed player with the chat room
     * visible; only the animation update in toggleFullScreen flips it.
     */
    private boolean isListMode = true;
    /**
     * Captured once from refreshLayout's height the first time toggleFullScreen runs, which can
     * only proceed from list mode, so it records the expanded height.
     */
    private int fullHeight = 0;
    /**
     * Last keyboard visibility applied to rootLayout, so repeated height reports with the same
     * outcome do nothing.
     */
    private boolean keyboardShown = false;


    /**
     * Opens the list variant: items come from VideoDataCache under the "from" tag and playback
     * starts at the given adapter position.
     */
    public static void start(Context context, String from, int position, int origin) {
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        intent.putExtra("origin", origin);
        context.startActivity(intent);
    }

    /**
     * Opens the single-video variant; no "from" extra is set, so parseIntent falls back to the
     * hashCode key, which this variant never uses for the cache.
     */
    public static void start(Context context, VideoSource videoSource, int origin) {
        ShortVideoIntentData data = new ShortVideoIntentData(videoSource);
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra("object", data);
        intent.putExtra("origin", origin);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed to set the status bar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The window never resizes for the keyboard; onKeyboardHeightChanged shrinks rootLayout
        // itself from the height the KeyboardHeightProvider reports.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_short_video);
        NotchScreenUtils.adaptNotchWindow(window);
        // Must be read before setupList, which decides from it whether to build coinHelper, and
        // before updateMoreButton.
        isCoinHidden = UserPrefs.getInstance(this).isTeenagerMode();
        // parseIntent has to run first because isSingleVideo and fromTag decide what
        // registerListener registers and what buildVideoList returns; bindViews must precede
        // setupList and bindListeners, which use the views.
        parseIntent();
        registerListener();
        bindViews();
        setupList();
        initOnlineUsers();
        bindListeners();
        // Scrolls to the start position and, 200 ms later, plays whatever holder is bound there.
        scrollAndPlay(position);
        showGuideOverlay();
        updateMoreButton(true);

        ShortVideoStats.statPageView(-1L, ShortVideoStats.buildSourceJson(origin));
        initGuide();
    }

    private void initGuide() {
        guideHelper = new KeyboardHeightProvider(this);
        // showPopup runs on a 200 ms post from rootLayout, after onCreate has returned, instead of
        // during it.
        rootLayout.postDelayed(() -> {
            guideHelper.showPopup();
        }, 200L);
    }

    private void updateMoreButton(boolean visible) {
        // Teenager mode forces the button gone whatever the caller asks for.
        if (isCoinHidden) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // A null intent leaves the defaults: list mode, position 0, origin 0 and an empty fromTag.
        // For example, start(context, "home", 5, 2) gives position 5, fromTag "home", origin 2 and
        // isSingleVideo false.
        if (intent != null) {
            Parcelable data = intent.getParcelableExtra("object");
            if (data instanceof ShortVideoIntentData) {
                intentData = (ShortVideoIntentData) data;
                isSingleVideo = true;
            } else {
                isSingleVideo = false;
            }
            origin = intent.getIntExtra("origin", 0);
            position = intent.getIntExtra("position", 0);
            fromTag = intent.getStringExtra("from");
            if (TextUtils.isEmpty(fromTag)) {
                fromTag = String.valueOf(hashCode());
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the cache callback first so no page result arrives after the adapter is
        // released.
        unregisterListener();
        if (adapter != null) {
            adapter.release();
        }
        if (coinHelper != null) {
            coinHelper.onPause();
        }
        ShareManager.release();
        if (guideHelper != null) {
            guideHelper.closePopup();
        }
        // Drops any pending delayed play report so it cannot fire after destruction.
        cancelStayReport();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
        rootLayout = findViewById(R.id.root);
        titleLayout = findViewById(R.id.cs_title_layout);
        contentLayout = findViewById(R.id.ll_content);
        refreshLayout = findViewById(R.id.refresh_rl);
        moreButton = findViewById(R.id.iv_more);
        onlineUserRecyclerView = findViewById(R.id.recycle_online_user);
        toastView = findViewById(R.id.tv_toast);
        expandToastView = findViewById(R.id.tv_toast_expand);
    }


    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity) {
            @Override public boolean canScrollVertically() {
                // Checked on every scroll, so collapsing to the player locks paging at once and a
                // single video never scrolls.
                return isListMode && !isSingleVideo;
            }
        };
        refreshLayout.setRecyclerView(linearLayoutManager);
        refreshLayout.setIsCanPullToRefresh(!isSingleVideo);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ShortVideoAdapter(this);
        // Items are set before the adapter is attached, so the first layout already sees the full
        // list.
        adapter.setItems(buildVideoList());
        recyclerView.setAdapter(adapter);

        scrollHelper = new ShortVideoPageSwitcher();
        scrollHelper.attachTo(recyclerView);
        // Runs on every page snap. The old page's duration is reported before playVideo, because
        // playVideo resets startTime and the watch counters that reportPlayDuration reads.
        scrollHelper.setPageChangeListener((oldHolder, newHolder) -> {
            if (oldHolder instanceof ShortVideoViewHolder) {
                ShortVideoViewHolder holder = (ShortVideoViewHolder) oldHolder;
                PlayInfo info = holder.getPlayInfo();
                VideoDataHolder videoDataHolder = holder.getVideoData();
                if (info != null && videoDataHolder != null) {
                    reportPlayDuration(videoDataHolder.getVideoId(), info, videoDataHolder.getTrace());
                }
            }

            if (newHolder instanceof ShortVideoViewHolder) {
                playVideo((ShortVideoViewHolder) newHolder);
            }
            cancelStayReport();
            // Only view type 13, the type buildVideoList gives the single video, gets the more
            // button, the reward overlay, coin pickup and the stay report; any other type turns
            // all of them off.
            if (newHolder.getItemViewType() != 13) {
                updateMoreButton(false);
                if (coinHelper != null) {
                    coinHelper.setAtmosphereVisible(false);//隐藏图标
                    coinHelper.setReadCoinEnabled(false);//不允许拾取
                    coinHelper.hideAtmosphere();
                }
            } else {
                updateMoreButton(true);
                if (coinHelper != null) {
                    coinHelper.setAtmosphereVisible(true);
                    coinHelper.setReadCoinEnabled(true);
                }
                reportStay();
            }
            // The two-holder overload only records the swipe direction stat; it does not play
            // anything.
            scrollAndPlay(oldHolder, newHolder);
        });

        if (!isCoinHidden) {
            // The overlay lives in ll_coin_container and exists only outside teenager mode.
            coinHelper = new AtmosphereManager(this, (FrameLayout) findViewById(R.id.ll_coin_container));
            coinHelper.setAwardListener(new ReadCoinPresenter.AwardListener() {
                //space:提示显示的秒数
                @Override
                public void onAward(String coin, final int space) {
                    if (toastView != null) {
                        toastView.setVisibility(View.GONE);
                    }
                    if (expandToastView != null) {
                        expandToastView.setVisibility(View.GONE);
                    }
                    // Both toast views are hidden first so only one shows; in list mode the award
                    // goes to the expanded toast, in the collapsed player to the normal one.
                    showToast(isListMode ? expandToastView : toastView, coin, space);
                }

            });
            coinHelper.setAtmosphereEnabled(true);
        }
        actionHelper = new ShortVideoActions(this, recyclerView);
    }


    /**
     * interval 秒后自动消失，未指定时为3秒
     */
    private void showToast(final TextView textView, final String msg, final int interval) {
        // Nothing shows for a null view or empty text. An interval of 5 hides the toast after 5000
        // ms; 0 or a negative value falls back to 3000 ms.
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
            textView.setVisibility(View.VISIBLE);
            EventReporter.report("view", -630L, 36, 0, "", "");
            textView.postDelayed(new Runnable() {
                @Override public void run() {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }, interval > 0 ? (interval * 1000) : 3000);
        }
    }

    private List<LifeListItem> buildVideoList() {
        // A single video becomes a one-item list of view type 13 built from the intent data;
        // otherwise the list is whatever the cache holds for fromTag.
        if (isSingleVideo) {
            List<LifeListItem> items = new ArrayList<>();
            LifeListItem item = new LifeListItem();
            item.viewType = 13;
            item.data = intentData.toItemBean();
            items.add(item);
            return items;
        }
        return VideoDataCache.getInstance().getItems(fromTag);
    }

    private void showGuideOverlay() {
        // Shown at most once: the flag is set when the 10 s post fires, even if the stub is no
        // longer there.
        if (dataManager.isVerticalVideoGuide()) {
            return;
        }
        rootLayout.postDelayed(new Runnable() {
            @Override public void run() {
                ViewStub stub = findViewById(R.id.view_guide);
                // findViewById returns the ViewStub only until it is inflated, so this null check
                // also prevents a second inflate.
                if (null != stub) {
                    stub.inflate();
                    final ImageView imageView = findViewById(R.id.iv_guide);
                    final View guideView = findViewById(R.id.view_guide_parent);
                    guideView.setOnClickListener(v -> { });// 拦截透传事件
                    Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }

                    rootLayout.postDelayed(new Runnable() {
                        @Override public void run() {
                            // Clears the image before removing the overlay, so the parent drops
                            // the animated drawable along with the view.
                            imageView.setImageResource(0);
                            rootLayout.removeView(guideView);
                        }
                    }, 3000);
                }

                dataManager.setVerticalVideoGuideShown();
            }
        }, 10 * 1000);
    }

    private void playVideo(final ShortVideoViewHolder holder) {
        // Starts a fresh watch session for the new item; reportPlayDuration only reports once
        // startTime is set again here or in onResume.
        resetWatchTimer();
        startTime = System.currentTimeMillis();
        Life_ItemBean itemBean = holder.getItemBean();
        if (itemBean != null) {
            // The transaction is committed only in the branch that creates the fragment; switching
            // rooms does not use it.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putLong("ad_item_id", itemBean.itemId);
            bundle.putString("tid", "" + itemBean.postId);
            bundle.putBoolean("show_room_info", false);
            bundle.putString("item_title", itemBean.title);
            if (itemBean.imgs != null && itemBean.imgs.size() > 0) {
                bundle.putString("item_image", itemBean.imgs.get(0));
            }

            VideoDataHolder videoDataHolder = holder.getVideoData();
            if (videoDataHolder != null) {
                if (chatRoomFragment != null) {
                    loadState = STATE_LOADING;
                    // Later pages reuse the existing fragment and only switch it to the new video
                    // id and tid.
                    chatRoomFragment.switchRoom(videoDataHolder.getVideoId(), "" + videoDataHolder.getTid(), "", "", false, false);
                } else {
                    // The first playable page creates the chat fragment hidden; toggleChatRoom
                    // shows it later when the player collapses.
                    chatRoomFragment = ChatRoomFragment.newInstance(bundle);
                    transaction.replace(R.id.layout_chat_room, chatRoomFragment);
                    transaction.hide(chatRoomFragment);
                    transaction.commitAllowingStateLoss();

                    // loadRoom is deferred by 100 ms because commitAllowingStateLoss only
                    // schedules the transaction, and the fragment is not attached right away.
                    ApplicationManager.mainHandler.postDelayed(() -> {
                        loadState = STATE_LOADING;
                        chatRoomFragment.loadRoom(true);
                        chatRoomFragment.setNeedShowFlag(true);
                    }, 100);
                    chatRoomFragment.setChatListener(chatRoomCallback);
                }

                // Room type 2 for a mix room, 1 otherwise.
                chatRoomFragment.setRoomType(videoDataHolder.isMixRoom() ? 2 : 1);
                if (coinHelper != null) {
                    // The overlay releases the previous video before it is started for this item's
                    // post id and item id.
                    coinHelper.releaseVideo();
                    coinHelper.onDestroy();
                    coinHelper.playVideo(String.valueOf(itemBean.postId), itemBean.itemId, videoDataHolder.isMixRoom());
                }
                if (onlineUserAdapter != null) {
                    // Empties the online-user list so the previous room's members are not shown
                    // until onMembersAdded reports the new room.
                    onlineUserAdapter.setData(null, 0L);
                }
                ShortVideoStats.statViewWithExtra(videoDataHolder.getVideoId(), "", "", videoDataHolder.getTrace());
                // playVideo cancels the delayed play report scheduled for the previous item. The
                // next onPlayStarted schedules a new one.
                cancelStayReport();
                openMgVideo(itemBean);
            }
        }
    }

    private void toggleChatRoom(boolean show) {
        // Returns early when there is no fragment or it is already in the requested state:
        // isHidden() equal to !show means it is hidden when asked to hide, or visible when asked
        // to show.
        if (chatRoomFragment == null || chatRoomFragment.isHidden() == !show) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (show) {
            transaction.show(chatRoomFragment);
        } else {
            transaction.hide(chatRoomFragment);
        }
        transaction.commitAllowingStateLoss();
    }


    private void toggleFullScreen() {
        // Leaving list mode needs a logged-in user; returning to the list never does.
        if (isListMode && !LoginHelper.requireLogin(this)) {
            return;
        }

        if (fullHeight == 0) {
            fullHeight = refreshLayout.getHeight();
        }

        if (isListMode) {
            // Collapsing is refused, with a toast, until the chat room has finished loading.
            if (loadState == STATE_LOADING) {
                CommonUtils.showToast("\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019");
                return;
            }
            if (loadState == STATE_NETWORK_ERROR) {
                CommonUtils.showToast("\u5f53\u524d\u7f51\u7edc\u72b6\u6001\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0\u518d\u8bd5");
                return;
            }
        }

        // The collapsed height is a 16:9 frame at screen width; for example, a width of 1080 gives
        // 1080 × 0.5625 = 607.5, stored as 607.
        final int shortHeight = (int) (AppConstants.screenWidth * (9 / 16f));
        // expand is true when the player is currently collapsed and the animation grows it back to
        // fullHeight.
        final boolean expand = !isListMode;
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        // Animates between fullHeight and shortHeight in the direction expand gives, over 200 ms
        // with linear timing.
        ValueAnimator animator = ValueAnimator.ofInt(expand ? shortHeight : fullHeight, expand ? fullHeight : shortHeight);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                int animateValue = (int) animation.getAnimatedValue();
                layoutParams.height = animateValue;
                refreshLayout.setLayoutParams(layoutParams);
                // The mode state changes only on a frame whose value equals fullHeight: for a
                // collapse that is the start value, for an expand the end value.
                if (animateValue == fullHeight) {
                    if (expand) {
                        RecyclerView.ViewHolder viewHolder = scrollHelper.getCurrentHolder();
                        if (viewHolder instanceof ShortVideoViewHolder) {
                            ((ShortVideoViewHolder) viewHolder).setListMode(true);
                        }
                    }
                    // The chat room is hidden when returning to the list and shown when
                    // collapsing; isListMode then takes expand's value.
                    toggleChatRoom(!expand);
                    isListMode = expand;
                    refreshLayout.setIsCanPullToRefresh(expand && !isSingleVideo);
                }
            }
        });
        animator.start();
        // These side effects run as soon as the animation starts, not when it ends.
        if (expand) {
            CommonUtils.hideSoftInput(rootLayout);
            if (coinHelper != null) {
                coinHelper.hideAtmosphere();
                coinHelper.setAtmosphereEnabled(true);
            }
        } else {
            if (coinHelper != null) {
                coinHelper.setAtmosphereEnabled(false);
            }
            // Online refresh and message resume wait 300 ms, longer than the 200 ms animation.
            refreshLayout.postDelayed(() -> {
                if (chatRoomFragment != null) {
                    chatRoomFragment.refreshOnline();
                    chatRoomFragment.resumeMessages();
                }
            }, 300);
            RecyclerView.ViewHolder viewHolder = scrollHelper.getCurrentHolder();
            if (viewHolder instanceof ShortVideoViewHolder) {
                ((ShortVideoViewHolder) viewHolder).setListMode(false);
            }
        }
    }

    private void bindListeners() {
        moreButton.setOnClickListener(view -> {
            RecyclerView.ViewHolder viewHolder = scrollHelper.getCurrentHolder();
            if (viewHolder instanceof ShortVideoViewHolder) {
                shareVideo(((ShortVideoViewHolder) viewHolder).getVideoData());
            }
            ShortVideoStats.statClick(-109L, "", "");
        });
        findViewById(R.id.iv_close).setOnClickListener(view -> finish());
        adapter.setEventListener(new ShortVideoPage.ItemClickListener() {
            @Override public void onItemClicked(View view, Object data, int position) {
                // Every item click requires login first and does nothing while logged out.
                if (!LoginHelper.requireLogin(activity)) return;
                switch (view.getId()) {
                case R.id.layout_praise:
                    if (data instanceof VideoDataHolder) {
                        VideoDataHolder dataHolder = (VideoDataHolder) data;
                        actionHelper.praiseVideo(dataHolder, position);
                    }
                    ShortVideoStats.statClick(-101L, "", "");
                    break;
                case R.id.tv_share:
                    if (data instanceof VideoDataHolder) {
                        shareVideo((VideoDataHolder) data);
                    }
                    ShortVideoStats.statClick(-102L, "", "");
                    break;
                case R.id.play_button_bg:
                    // A tap on the play area only likes the video when it is not liked yet (isLike
                    // 0); it never removes a like.
                    if (data instanceof VideoDataHolder) {
                        VideoDataHolder videoDataHolder = (VideoDataHolder) data;
                        if (videoDataHolder.getDetailsBean() != null) {
                            if (videoDataHolder.getDetailsBean().isLike == 0) {
                                actionHelper.praiseVideo(videoDataHolder, position);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onActionClicked(int type) {
                // Action types 1 to 4 each record their own click stat; every type, including
                // unknown ones, then toggles the full-screen state.
                switch (type) {
                case 1:
                    ShortVideoStats.statClick(-104L, "", "");
                    break;
                case 2:
                    ShortVideoStats.statClick(-105L, "", "");
                    break;
                case 3:
                    ShortVideoStats.statClick(-106L, "", "");
                    break;
                case 4:
                    ShortVideoStats.statClick(-107L, "", "");
                    break;
                default:
                    break;
                }
                toggleFullScreen();
            }
        });

        adapter.setActionListener(new ShortVideoPage.VideoActionListener() {
            // When playback starts, the overlay is hidden while buffering and shown otherwise; the
            // delayed play report is scheduled and a watch span begins.
            @Override public void onPlayStarted(VideoDataHolder holder, boolean needsRefresh, boolean buffering) {
                if (coinHelper != null) {
                    if (buffering) {
                        coinHelper.hideAtmosphere();
                    } else {
                        coinHelper.showAtmosphere();
                    }
                }

                scheduleStayReport();
                startWatchTimer();
            }

            @Override
            public void onPlayPaused(VideoDataHolder holder) {
                if (coinHelper != null) {
                    coinHelper.hideAtmosphere();
                }
                // Adds the span since onPlayStarted to watchedTime; onPlayCompleted below does the
                // same.
                accumulateWatchTime();
            }

            @Override
            public void onPlayCompleted(VideoDataHolder holder) {
                if (coinHelper != null) {
                    coinHelper.hideAtmosphere();
                }
                accumulateWatchTime();
            }
        });

        adapter.setBindListener(data -> {
            if (data != null && coinHelper != null) {
                coinHelper.bindVideo(data);
            }
        });

        if (coinHelper != null) {
            coinHelper.setClickListener(new AtmosphereToolView.ClickInterceptor() {
                // In list mode a tap on the overlay collapses the player and is consumed; in the
                // collapsed player it passes through.
                @Override public boolean intercept() {
                    if (isListMode) {
                        ShortVideoStats.statClick(-103L, "", "");
                        toggleFullScreen();
                        return true;
                    }
                    return false;
                }
            });

            coinHelper.setInterceptListener(new AtmosphereToolView.AtmosphereInterceptor() {
                @Override public boolean intercept() {
                    // Returns isListMode, so the overlay is intercepted only in the full-height
                    // list.
                    return isListMode;
                }
            });
        }


        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refreshData();
            }

            @Override public void onPullCancelled() {

            }
        });
        scrollLoadListener = new ScrollLoadListener() {
            @Override
            public boolean canLoadMore(int position) {
                // In list mode the cache is told the current position before the adapter says
                // whether it is near the end, which triggers onLoadPage.
                if (!isSingleVideo) {
                    VideoDataCache.getInstance().onPageChanged(fromTag, position);
                }
                return adapter.isNearEnd(position);
            }

            @Override
            public void onLoadPage(int pageNum) {
                loadMore();
            }
        };
        recyclerView.addOnScrollListener(scrollLoadListener);
    }

    private void shareVideo(VideoDataHolder videoDataHolder) {
        actionHelper.shareVideo(videoDataHolder);
    }

    private void initOnlineUsers() {
        onlineUserRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        onlineUserAdapter = new ChatRoomOnlineUtils.OnlineUserAdapter(this, true);
        onlineUserRecyclerView.setAdapter(onlineUserAdapter);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it closes the activity from the list and returns to the
        // list from the collapsed player.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (isListMode) {
            finish();
        } else {
            toggleFullScreen();
        }
    }

    @Override protected boolean shouldTintStatusBar() {
        return false;
    }

    private void scrollAndPlay(final int position) {
        recyclerView.scrollToPosition(position);
        // The 200 ms delay gives the RecyclerView time to lay out and bind the holder at that
        // position; if the holder there is not a ShortVideoViewHolder, nothing plays.
        recyclerView.postDelayed(() -> {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof ShortVideoViewHolder) {
                scrollHelper.setCurrentHolder(viewHolder);
                playVideo((ShortVideoViewHolder) viewHolder);
                reportStay();
            }
        }, 200);
    }

    private void reportStay() {
        ShortVideoStats.statView(-101L, "", "");
        ShortVideoStats.statView(-102L, "", "");
        ShortVideoStats.statView(-107L, "", "");
    }

    @Override public boolean useGestureView() {
        return false;
    }

    @Override public void onLoaded(int requestAction, int requestCount, List<LifeListItem> items) {
        refreshLayout.resetPosition();
        // finishLoading receives true only when requestCount is 1.
        scrollLoadListener.finishLoading(requestCount == 1);
    }

    @Override public void onPageState(boolean pageEdge, int pageNum, int totalPage, boolean reqError) {
        if (adapter != null) {
            adapter.setPageState(pageEdge, pageNum, totalPage, reqError);
        }
    }

    @Override public void onLoadFailed(String error) {
        // On failure the pull-to-refresh header is reset and the scroll loader is told the reload
        // is over.
        refreshLayout.resetPosition();
        scrollLoadListener.finishReload();
    }

    /**
     * startTime marks when the current item began (0 means nothing to report), resumeTime the
     * start of the current play span, watchedTime the sum of finished spans, and durationTime the
     * last reported wall time.
     */
    private long startTime = 0L;
    private long resumeTime = 0L;
    private long durationTime = 0L;
    private long watchedTime = 0L;

    @Override protected void onResume() {
        super.onResume();

        // Restarts the wall-clock session, because onPause reported and reset the previous one.
        startTime = System.currentTimeMillis();
        if (scrollHelper.getCurrentHolder() instanceof ShortVideoViewHolder) {
            ((ShortVideoViewHolder) scrollHelper.getCurrentHolder()).pausePlay();
        }
        if (guideHelper != null) {
            guideHelper.setKeyboardHeightListener(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (scrollHelper.getCurrentHolder() instanceof ShortVideoViewHolder) {
            ShortVideoViewHolder holder = (ShortVideoViewHolder) scrollHelper.getCurrentHolder();
            // The player is destroyed on pause and its watch time reported at once, so leaving the
            // screen closes the session.
            holder.destroyPlayer();
            VideoDataHolder videoDataHolder = holder.getVideoData();
            if (videoDataHolder != null) {
                reportPlayDuration(videoDataHolder.getVideoId(), holder.getPlayInfo(), videoDataHolder.getTrace());
            }
        }
        if (guideHelper != null) {
            guideHelper.setKeyboardHeightListener(null);
        }
        // A height of 0 is below the threshold, so a raised layout goes back to MATCH_PARENT while
        // the listener is detached.
        onKeyboardHeightChanged(0, 1);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatRoomFragment != null) {
            chatRoomFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerListener() {
        // A single video has no cache entry, so nothing is registered; unregisterListener,
        // loadMore and refreshData skip for the same reason.
        if (isSingleVideo) {
            return;
        }

        VideoDataCache.getInstance().setGlobalCallback(fromTag, this);
    }

    private void loadMore() {
        if (isSingleVideo) {
            return;
        }
        // false asks the cache for the next page; refreshData passes true to reload from the
        // start.
        VideoDataCache.getInstance().load(fromTag, activity, false);
    }

    private void unregisterListener() {
        if (isSingleVideo) {
            return;
        }

        VideoDataCache.getInstance().removeGlobalCallback(fromTag);
    }

    private void refreshData() {
        if (isSingleVideo) {
            return;
        }

        VideoDataCache.getInstance().load(fromTag, activity, true);
    }

    @Override public void onKeyboardHeightChanged(int height, int orientation) {
        boolean oldState = keyboardShown;
        // Heights of 80 dp or less count as hidden, which filters small inset changes; only a
        // change in shown state resizes the layout.
        boolean shown = height > getResources().getDimensionPixelSize(R.dimen.dimen_80_dp);
        if (oldState == shown) return;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (null != params) {
            // Skips when the root has neither a fixed height nor a measured one, leaving
            // keyboardShown unchanged so a later report can apply.
            if (params.height == 0 && rootLayout.getMeasuredHeight() == 0) {
                return;
            }
            if (shown) {
                // The root shrinks by the keyboard height; for example, a measured 2000 px with a
                // 900 px keyboard gives 1100 px.
                params.height = rootLayout.getMeasuredHeight() - height;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            rootLayout.requestLayout();
        }
        keyboardShown = shown;
    }

    private void accumulateWatchTime() {
        // For example, resumeTime 10000 and now 25000 add 15000 ms.
        watchedTime += System.currentTimeMillis() - resumeTime;
    }

    private void startWatchTimer() {
        resumeTime = System.currentTimeMillis();
    }

    /**
     * 上报当前视频的观看时长，并重置计时
     */
    private void reportPlayDuration(long videoId, PlayInfo playInfo, String trace) {
        // With startTime 1000 and now 31000, durationTime is 30000 ms and is reported with the
        // player's duration, position and watchedTime. A startTime of 0 reports nothing; the
        // timers are reset either way.
        long currentTime = System.currentTimeMillis();
        long videoDuration = 0;
        long videoPosition = 0;
        if (playInfo != null) {
            videoDuration = playInfo.duration;
            videoPosition = playInfo.position;
        }
        if (startTime > 0) {
            durationTime = currentTime - startTime;
            if (durationTime > 0) {// 上报观看时长
                // durationTime is wall time since the start; watchedTime adds up only the spans
                // between onPlayStarted and onPlayPaused or onPlayCompleted.
                String useTime = ShortVideoStats.buildUseTimeJson(durationTime, videoDuration, watchedTime, videoPosition);
                ShortVideoStats.statExit(videoId, useTime, trace);
            }
        }
        resetWatchTimer();
    }

    private void resetWatchTimer() {
        // Zeroing startTime makes reportPlayDuration a no-op until playVideo or onResume sets it
        // again.
        startTime = 0;
        durationTime = 0;
        watchedTime = 0;
    }

    private void scheduleStayReport() {
        // At most one play report is pending at a time. Repeated onPlayStarted calls within 3 s do not
        // reschedule it, and only cancelStayReport clears the slot.
        if (playReportTask == null) {
            playReportTask = () -> {
                //确保在一定的时间内没有处于回收状态时并且新页面也有数据才会进行播放上报
                if (!isFinishing() && scrollHelper != null && scrollHelper.getCurrentHolder() instanceof ShortVideoViewHolder) {
                    VideoDataHolder holder = ((ShortVideoViewHolder) scrollHelper.getCurrentHolder()).getVideoData();
                    if (holder != null) {
                        ShortVideoStats.statPlay(holder.getVideoId(), holder.getTrace());
                    }
                }
            };
            // The report fires 3 s later for whichever page is current at that moment, not
            // necessarily the one that scheduled it.
            rootLayout.postDelayed(playReportTask, 3000);
        }
    }

    private void cancelStayReport() {
        if (playReportTask != null) {
            // Clearing the field lets the next onPlayStarted schedule a fresh report.
            rootLayout.removeCallbacks(playReportTask);
            playReportTask = null;
        }
    }

    private void openMgVideo(Life_ItemBean item) {
        // Only items whose origin equals VideoOrigin.MG_VIDEO's code and that have a non-empty
        // thirdStatsClick URL send this click report.
        if (item != null && item.origin == VideoOrigin.MG_VIDEO.code) {
            String url = item.thirdStatsClick;
            if (!TextUtils.isEmpty(url)) {
                StatsReporter.reportClick(this, url);
            }
        }
    }

    private void scrollAndPlay(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
        // Type 3 is recorded by default and type 4 when the old index is greater than the new one;
        // for example, moving from index 5 to index 4 records 4.
        int type = 3;
        if (oldHolder instanceof ShortVideoPlayable && newHolder instanceof ShortVideoPlayable
                && ((ShortVideoPlayable) oldHolder).getIndex() > ((ShortVideoPlayable) newHolder).getIndex()) {
            type = 4;
        }

        ShortVideoStats.statScrollSwipe(type);
    }
}
