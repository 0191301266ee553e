/*
 * Runs a video detail page: a player fragment fills the top area, and below it a two-page pager
 * holds a chat room and a related-video list, with a reward coin view and an optional atmosphere
 * tool stacked in a shared container. onCreate inflates the root once, reads the arguments, builds
 * the views, then starts two background loads, the signed post-detail request and the video ad
 * config request, whose results reach the main thread through MessageHandler and are applied to
 * the player. Playback callbacks add up play time that onPause reports with the time spent on the
 * page, while onResume reports a page view. In teenager mode the bottom area is swapped for a
 * TeenagerModeView and neither the coin helper nor the pager pages are created, but the player
 * still is.
 */
package cn.ralvitor.ecalendar.video;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdConfigBean;
import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.chatroom.ChatRoomFragment;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageAdapter;
import cn.ralvitor.ecalendar.chatroom.util.VideoAdLoader;
import cn.ralvitor.ecalendar.chatroom.view.ChatRoomOnlineUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageFileUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.media.PlayVideoFragment;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.VideoRelatedListFragment;
import cn.ralvitor.ecalendar.media.WLMediaController;
import cn.ralvitor.ecalendar.shortvideo.mango.stats.StatsReporter;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.VideoOrigin;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.ralvitor.ecalendar.tools.share.ShareActionResources;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;
import cn.ralvitor.ecalendar.view.TeenagerModeView;
import cn.ralvitor.ecalendar.view.dragsort.AtmosphereToolView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeVideoDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Page indices match the order in which initChatAndRelated adds fragments to the pager: chat
     * first, related second.
     */
    public static final int TAB_CHAT = 0;
    public static final int TAB_RELATED = 1;
    private View mRootView;
    private Activity mContext;
    private String tid = null, shareTitle = "";
    private int origin = 0;
    /**
     * Defaults to 30 and may be overridden by the "md" argument; it is the mode sent with
     * page_view, exit and share_success events, while play and click events pass 30 directly.
     */
    private int mode = 30;
    private String trackPosition = "";
    private String extraArgs = "";
    private String channelTag = "";
    private FrameLayout mVideoContainer;
    private ImageView mImgMore, mImgBack;
    private LinearLayout mLlBottom, mLlTeenagerMode, mLayoutIndicator;
    private RecyclerView mOnlineUserList;
    private RelativeLayout mRlTabNews, mRlTabChat;
    private TextView mTvNews, mTvChat, mTvToast;
    private ImageView mIvNews, mIvChat;
    private ViewPager mViewPager;
    private FrameLayout mFlCoinContainer;
    @Nullable
    private ReadCoinPresenter coinHelper;
    private boolean mIsTeenagerMode;

    /**
     * The bundle is read later by initArguments from onCreate, and the same bundle is handed on to
     * the chat fragment.
     */
    public static LifeVideoDetailFragment newInstance(Bundle b) {
        LifeVideoDetailFragment fragment = new LifeVideoDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Passed on to the share window as part of its extra ids.
     */
    private int videoViewCount;
    /**
     * resumeTime of zero means no exit event is pending; playStartTime marks the start of the
     * current playback segment.
     */
    private long resumeTime, playStartTime;
    private SettingsCache mUserAcc;
    private LocationHelper mDeviceInfo;
    private DetailsBean details;
    private final int TAB_COUNT = 3;
    /**
     * Makes the "play" event fire only on the first onStart of this fragment instance, not on
     * later resumes or replays.
     */
    private boolean firstPlay = true;
    /**
     * Sum of all finished playback segments since the last onPause; onPause reports it and resets
     * it to zero.
     */
    private long playTimeMs = 0;
    private String originalId;
    /**
     * Compared with VideoOrigin.MG_VIDEO.code to decide whether click and play stats go out for
     * originalId.
     */
    private int videoOrigin = -1;//视频来源

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mChatFragment != null) {
            mChatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pager adapter over a fixed list of page fragments hosted by the child fragment manager.
     */
    private class FragmentListAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Swapping the list triggers notifyDataSetChanged, and because getItemPosition returns
         * POSITION_NONE the pager drops every current page and asks getItem again.
         */
        public void setFragments(List<Fragment> f) {
            fragments = f;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Guards against setFragments having been passed null.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private Bundle mArguments;
    /**
     * Copies the launch arguments into fields; when there are none an empty Bundle is kept so
     * initChatAndRelated can still write into mArguments and pass it to the chat fragment.
     */
    private void initArguments() {
        mArguments = getArguments();
        if(mArguments != null){
            tid = mArguments.getString("tid", "");
            // Written into the same bundle the chat fragment later receives, so that fragment
            // always sees this flag as false.
            mArguments.putBoolean("isIntentFromPush", false);
            adItemId = mArguments.getLong("ad_item_id", 0);
            origin = mArguments.getInt("origin", 0);
            transDislikeTags = mArguments.getString("transDislikeTags");
            mode = mArguments.getInt("md", mode);
            trackPosition = mArguments.getString("pos", "");
            channelTag = mArguments.getString("c_m", "");
            extraArgs = mArguments.getString("args", "");
            videoViewCount = mArguments.getInt("video_view_count", 0);
            // No default is given, so originalId stays null when the key is absent; its users
            // check for empty first.
            originalId = mArguments.getString("original_id");
            videoOrigin = mArguments.getInt("video_origin", -1);
        }else {
            mArguments = new Bundle();
        }
    }



    private PlayVideoFragment playVideoFragment;
    private VideoRelatedListFragment relatedListFragment;
    private ChatRoomFragment mChatFragment;
    private long adItemId;
    private String transDislikeTags;

    private LifeDetailsActivity.ViewToggleListener pageListener;

    public void setPageListener(LifeDetailsActivity.ViewToggleListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated here rather than in onCreateView so that views, listeners and
        // child fragments are ready before the background loads below start.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_video_detail, null);
        mIsTeenagerMode = UserPrefs.getInstance(mContext).isTeenagerMode();
        // Order matters: initViews reads tid, adItemId and mArguments set by initArguments, and
        // loadDetailFromNetwork needs both tid and mUserAcc from initViews.
        initArguments();
        initViews();
        loadDetailFromNetwork(tid);
        subscribeChatMessages();
        trackMgVideo();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root is reused each time the view is recreated, and a view can have only one
        // parent, so it is first removed from any previous container.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On Lollipop and above, a notch screen gets a visible padding strip of the notch height;
        // any other screen instead pushes the back button down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isNotchScreen = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //Android 9.0及以上
                WindowInsets windowInsets = view.getRootWindowInsets();
                isNotchScreen = NotchScreenUtils.isNotchScreen(mContext, windowInsets);
            } else {
                //Android 9.0以下
                isNotchScreen = NotchScreenUtils.isNotchScreen(mContext, null);
            }
            if (isNotchScreen) {
                //刘海屏
                int height = NotchScreenUtils.getNotchHeight(mContext);
                View paddingView = view.findViewById(R.id.top_padding_area);
                paddingView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = paddingView.getLayoutParams();
                params.height = height;
                paddingView.setLayoutParams(params);
            }else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mImgBack.getLayoutParams();
                layoutParams.topMargin = CommonUtils.getStatusBarHeight(mContext);
                mImgBack.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Replaces the current details and share title; d must be non-null because its title is read
     * at once.
     */
    public void setDetails(DetailsBean d) {
        this.details = d;
        shareTitle = d.title;
    }

    /**
     * Starts at -1 so the first keyboard callback with -2 or -3 always counts as a change.
     */
    private int mKeyboardState = -1;

    private void initViews() {

        mDeviceInfo = LocationHelper.getInstance(mContext);
        mUserAcc = SettingsCache.getInstance(mContext);
        ((KeyboardListenRelativeLayout) mRootView.findViewById(R.id.key_layout)).setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                //重新计算滚动高度
                scrollContentToBottom();
                if (state != mKeyboardState) {
                    mKeyboardState = state;
                    if (mKeyboardState == -3) {
                        animateIndicatorHeight(false);
                    } else if (mKeyboardState == -2) {
                        animateIndicatorHeight(true);
                    }
                }
            }
        });

        mTvToast = mRootView.findViewById(R.id.tv_toast);
        mVideoContainer = mRootView.findViewById(R.id.ll_video_area);
        mImgMore = mRootView.findViewById(R.id.img_more);
        mImgBack = mRootView.findViewById(R.id.img_back);
        mLlBottom = mRootView.findViewById(R.id.ll_bottom);
        mLlTeenagerMode = mRootView.findViewById(R.id.ll_teenager_mode);
        mLayoutIndicator = mRootView.findViewById(R.id.layout_video_indicator);
        mOnlineUserList = mRootView.findViewById(R.id.recycle_online_user);
        mRlTabNews = mRootView.findViewById(R.id.rl_video_news);
        mRlTabChat = mRootView.findViewById(R.id.rl_video_chat);
        mTvNews = mRootView.findViewById(R.id.tv_video_news);
        mTvChat = mRootView.findViewById(R.id.tv_video_chat);
        mIvNews = mRootView.findViewById(R.id.iv_video_news);
        mIvChat = mRootView.findViewById(R.id.iv_video_chat);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mFlCoinContainer = mRootView.findViewById(R.id.ll_coin_container);
        // Page switches drive the tab styling, the coin and atmosphere visibility and the host's
        // show/hide callbacks.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Begins a transition on the coin container so the visibility changes made
                    // next are animated.
                    TransitionManager.beginDelayedTransition(mFlCoinContainer);
                }
                // Chat page: the atmosphere tool shows and the coin view hides; related page: the
                // coin view may return and the host is told to hide its chrome.
                if (position == 0) {
                    updateCoinVisibility(true);
                    if (pageListener != null) pageListener.onShow();
                } else if (position == 1) {
                    CommonUtils.disableItemAnimation(mViewPager);
                    // 切换时把coin消失掉
                    updateCoinVisibility(false);
                    if (pageListener != null) {
                        pageListener.onHide();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mImgMore.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mRlTabNews.setOnClickListener(this);
        mRlTabChat.setOnClickListener(this);

        mOnlineUserList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        onlineUserAdapter = new ChatRoomOnlineUtils.OnlineUserAdapter(mContext, true);
        mOnlineUserList.setAdapter(onlineUserAdapter);

        // Teenager mode hides the regular bottom area and leaves coinHelper null, so all coin
        // logic below is skipped.
        if (mIsTeenagerMode) {
            mLlBottom.setVisibility(View.GONE);
            mLlTeenagerMode.setVisibility(View.VISIBLE);
            TeenagerModeView teenagerModeView = new TeenagerModeView(mContext);
            mLlTeenagerMode.addView(teenagerModeView.getRootView());
        } else {
            mLlBottom.setVisibility(View.VISIBLE);
            mLlTeenagerMode.setVisibility(View.GONE);
            //观看时长激励
            coinHelper = new ReadCoinPresenter(mContext);
            coinHelper.setAwardListener(new ReadCoinPresenter.AwardListener() {
                @Override
                public void onAward(String info, int showTime) {
                    // showTime is in seconds; for example 5 hides the toast after 5000 ms, while 0
                    // or a negative value falls back to 3000 ms.
                    if (!TextUtils.isEmpty(info) && mTvToast != null) {
                        mTvToast.setText(info);
                        mTvToast.setVisibility(View.VISIBLE);
                        EventReporter.report("view", -630L, 36,  0, "", "");
                        mTvToast.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mTvToast != null) {
                                    mTvToast.setVisibility(View.GONE);
                                }
                            }
                        }, showTime > 0 ? showTime * 1000 : 3000L);
                    }
                }
            });
            // On the chat page an unclicked atmosphere button is hidden for 3 seconds and then
            // shown again; on the related page the coin view is hidden again.
            coinHelper.setCallback(() -> {
                if(!CommonUtils.isContextAlive(getActivity())) {
                    return;
                }
                if (mViewPager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(mFlCoinContainer);
                    }
                    if (mViewPager.getCurrentItem() == 0) {
                        // 深度活跃按钮未点击时先隐藏，3秒后再显示
                        if (lifeVideoChatAtmosphere != null && !lifeVideoChatAtmosphere.isClicked()) {
                            lifeVideoChatAtmosphere.setButtonVisible(false);
                            lifeVideoChatAtmosphere.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lifeVideoChatAtmosphere.setButtonVisible(true);
                                }
                            }, 3000L);
                        }
                    } else {
                        updateCoinVisibility(false);
                    }
                }
            });

            // The coin view goes into the container first, so an atmosphere view added later in
            // initAtmosphereTool is drawn above it.
            mFlCoinContainer.addView(coinHelper.getRootView());

            // Only outside teenager mode does the pager get its adapter and the chat and related
            // pages.
            initChatAndRelated();
        }
        // The player is created in both modes.
        initPlayer();
    }

    /**
     * Reports a click stat only for MG-origin videos that carry an original id.
     */
    private void trackMgVideo() {
        if (videoOrigin == VideoOrigin.MG_VIDEO.code && !TextUtils.isEmpty(originalId)) {
            StatsReporter.reportClick(mContext, originalId);
        }
    }

    /**
     * 滚动到底部
     */
    private void scrollContentToBottom() {
        // 要是根布局不是ScrollView则不处理
        if(mRootView instanceof ScrollView){
            // Posted so that the measured heights are taken after layout; for content 1200 px tall
            // in an 800 px root it scrolls to 400, and for content 600 px tall the difference of
            // -200 is clamped to 0.
            mRootView.post(()->{
                if(mRootView != null) {
                    try {
                        ScrollView root = (ScrollView) mRootView;
                        //获取ScrollView的第一个直接子View
                        View contentView = root.getChildAt(0);
                        if (contentView == null) return;
                        //计算内容高度与根布局高度的差值，确保滚动到ScrollView的底部
                        int maxScrollY = contentView.getMeasuredHeight() - mRootView.getMeasuredHeight();
                        //确保滚动值不小于0，即不向上滚动超出顶部
                        int scrollTo = maxScrollY < 0 ? 0 : maxScrollY;
                        root.scrollTo(0, scrollTo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * true (chat page) shows the atmosphere tool and hides the coin view; false shows the coin
     * view only when no atmosphere tool exists, otherwise hides it too, and always hides the
     * atmosphere tool.
     */
    private void updateCoinVisibility(boolean isChat) {
        if (isChat) {
            setAtmosphereVisible(true);
            if (coinHelper != null) coinHelper.showCoinView(false);
        } else {
            if (coinHelper != null) {
                if (lifeVideoChatAtmosphere == null) {
                    coinHelper.showCoinView(true);
                } else {
                    coinHelper.hideCoinView();
                }
            }
            setAtmosphereVisible(false);
        }
    }

    private void setAtmosphereVisible(boolean show) {
        if (lifeVideoChatAtmosphere != null) {
            lifeVideoChatAtmosphere.setVisibility(show ? View.VISIBLE : View.GONE);
            // The result is reported again each time the tool becomes visible.
            if (show) lifeVideoChatAtmosphere.reportResult(false);
        }
    }

    /**
     * The inverse of the value is passed to setDivergeActive. isAdded guards calls from the
     * host after this fragment is detached.
     */
    public void setAtmospherePaused(boolean paused) {
        // Maps paused=true to setDivergeActive(false) and the reverse.
        if (isAdded() && lifeVideoChatAtmosphere != null) {
            lifeVideoChatAtmosphere.setDivergeActive(!paused);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAtmospherePaused(false);
        resumeTime = System.currentTimeMillis();
        String argsJson = extraArgs;
        try {
            JSONObject json;
            // For example extraArgs {"category_id":"5"} with adItemId 12 becomes
            // {"category_id":"5","item_id":"12"}; if extraArgs is not valid JSON the exception
            // leaves argsJson as the raw extraArgs.
            if (TextUtils.isEmpty(extraArgs)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extraArgs);
            }
            json.put("item_id", String.valueOf(adItemId));
            argsJson = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.report("page_view", -2L, mode, 0, trackPosition, "" + argsJson);
    }

    @Override
    public void onPause() {
        super.onPause();
        setAtmospherePaused(true);

        if (resumeTime > 0) {
            long useTimeMs = System.currentTimeMillis() - resumeTime;
            if (useTimeMs > 0) {
                //退出事件
                JSONObject json = new JSONObject();
                try {
                    json.put("use_time_ms", "" + useTimeMs);
                    json.put("play_time", "" + playTimeMs);
                    // The progress pair gives end position first and total length second; both are
                    // omitted when the player has no progress.
                    if (playVideoFragment != null && playVideoFragment.getPlayProgress() != null) {
                        Pair p = playVideoFragment.getPlayProgress();
                        json.put("end_time", "" + p.first);
                        json.put("total_time", "" + p.second);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit", adItemId, mode, 0, trackPosition, json.toString(), channelTag);
            }
            resumeTime = 0;
            playTimeMs = 0;
        }
    }

    private void initPlayer() {
        // The player goes into ll_video_area through the child fragment manager, replacing
        // anything there; commit runs asynchronously, while the listeners are set on the instance
        // at once.
        playVideoFragment = PlayVideoFragment.newInstance(mContext, 0L, "");

        FragmentManager f = getChildFragmentManager();
        FragmentTransaction ft = f.beginTransaction();
        ft.replace(R.id.ll_video_area, playVideoFragment);
        ft.commit();
        // Each pause, completion or error adds the time since the latest onStart; starting at
        // 10,000 ms and pausing at 25,000 ms adds 15,000 ms.
        playVideoFragment.setPlayStateListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onStart() {
                if (coinHelper != null) {
                    coinHelper.onVideoStart(mContext, "", "");
                }
                if (firstPlay) {
                    // Unlike page events, play always reports mode 30 with the item id JSON.
                    EventReporter.report("play", adItemId, 30, 0, trackPosition, buildItemJson(), "");
                    firstPlay = false;
                }
                playStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPause() {
                if (coinHelper != null) {
                    coinHelper.onVideoPause(mContext, "", "");
                }
                playTimeMs += System.currentTimeMillis() - playStartTime;
            }

            @Override
            public void onComplete() {
                if (coinHelper != null) {
                    coinHelper.onVideoStop(mContext, "", "");
                }
                playTimeMs += System.currentTimeMillis() - playStartTime;
            }

            @Override
            public void onError() {
                if (coinHelper != null) {
                    coinHelper.onVideoPause(mContext, "", "");
                }
                playTimeMs += System.currentTimeMillis() - playStartTime;
            }
        });
        // When the end view appears, the video area shrinks from 16:9 to 16:5.5.
        playVideoFragment.setEndViewListener(() -> {
            animateVideoRatio(false);
        });
        playVideoFragment.setPlaybackActionListener(new PlayVideoFragment.PlaybackActionListener() {
            @Override
            public void onShareClicked() {
                trackClick(-203, "", "", "");
                share();
            }

            // Restores the 16:9 area; for HT-origin videos the details are reloaded and false is
            // returned, otherwise true.
            @Override
            public boolean canReplay() {
                animateVideoRatio(true);
                boolean clickReturnToBefore = true;
                if (details != null && details.videoOrigin == VideoOrigin.HT_VIDEO.code) {
                    //ht视频
                    loadDetailFromNetwork(tid);
                    clickReturnToBefore = false;
                }
                trackClick(-206, "", buildItemJson(), "");
                return clickReturnToBefore;
            }
        });

        // Dragging the seek bar hides the host's chrome; starting a drag shows it again unless the
        // related page is current.
        playVideoFragment.setDragListener(new WLMediaController.DragListener() {
            @Override
            public void onDragging() {
                if (pageListener != null) pageListener.onHide();
            }

            @Override
            public void onDragStart() {
                if (mViewPager.getCurrentItem() == TAB_RELATED) return;
                if (pageListener != null) pageListener.onShow();
            }
        });

        playVideoFragment.setAnalyticsListener(new VideoListeners.VideoEventAdapter() {
            @Override
            public void onRenderedFirstFrame() {
                // The play stat for MG videos is sent when the first frame is rendered, not when
                // playback is requested.
                if (!TextUtils.isEmpty(originalId) && videoOrigin == VideoOrigin.MG_VIDEO.code) {
                    StatsReporter.reportPlay(mContext, originalId);
                }

            }
        });
    }

    private ChatRoomOnlineUtils.OnlineUserAdapter onlineUserAdapter;
    /**
     * details is non-null here only if it was set earlier, for example through setDetails, since
     * loadDetailFromNetwork is started after initViews and fills it in asynchronously.
     */
    private void initChatAndRelated() {
        if (details != null) {
            //向chat传递item_title,item_image
            mArguments.putString("item_title", TextUtils.isEmpty(details.title) ? details.title : details.title);
            mArguments.putString("item_image", details.coverUrl);
            mArguments.putBoolean("show_room_info", false);
        }
        // The chat fragment receives the same argument bundle, including any item title and image
        // written just above.
        mChatFragment = ChatRoomFragment.newInstance(mArguments);
        // The category id comes from the "category_id" key of extraArgs, or is empty.
        relatedListFragment = VideoRelatedListFragment.newInstance(mContext, adItemId, tid, transDislikeTags, getCategoryId());
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mChatFragment);
        fragments.add(relatedListFragment);
        FragmentListAdapter mPagerAdapter = new FragmentListAdapter(getChildFragmentManager());
        mPagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(mPagerAdapter);
        // updateTabs is called directly so the chat tab styling and the room load happen without
        // relying on a page-change callback.
        mViewPager.setCurrentItem(TAB_CHAT);
        updateTabs(TAB_CHAT);
        // Reading starts for this post and item, then the countdown is paused at once because the
        // chat page is selected by default.
        if (coinHelper != null) {
            coinHelper.startReading(tid, adItemId);
            // 默认选中chat，chat显示了就暂停掉
            coinHelper.pauseCountdown();
        }

        // 监听成员列表变化
        mChatFragment.setChatListener(new ChatRoomMessageAdapter() {
            @Override
            public void onMembersAdded(List<String> onlines, long onlineCount) {
                // Fills the horizontal online-user strip with the members and total count reported
                // by the chat room.
                onlineUserAdapter.setData(onlines, onlineCount);
            }

            @Override
            public void onRoomEntered(long roomId) {
                //初始化深度活跃
                initAtmosphereTool(roomId);
            }

            @Override
            public void onPanelHeightChanged(int height) {
                super.onPanelHeightChanged(height);
                if (mFlCoinContainer != null) {
                    // The panel height is used as the bottom padding, in pixels, of the coin
                    // container.
                    mFlCoinContainer.setPadding(0, 0, 0, height);
                }
            }
        });
    }

    /**
     * 根据时间来初始化深度活跃
     */
    private void initAtmosphereTool(long roomId) {
        // Skips building the tool when the activity is gone, the root view is missing, or the chat
        // room feature is closed.
        if (!CommonUtils.isContextAlive(getActivity()) || mRootView == null) {
            return;
        }
        if (!LotteryHelper.isChatRoomOpen(getContext())) return;
        if (mFlCoinContainer != null) {
            lifeVideoChatAtmosphere = new AtmosphereToolView(getActivity());
            lifeVideoChatAtmosphere.setButtonImg(true);
            lifeVideoChatAtmosphere.setButtonPadding(getResources().getDimensionPixelSize(R.dimen.dimen_10_dp));
            // The tool is 100dp by 300dp, anchored bottom-end, 95dp above the container's bottom
            // edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dimen_100_dp), getResources().getDimensionPixelSize(R.dimen.dimen_300dp));
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_95_dp);
            lp.gravity = Gravity.END | Gravity.BOTTOM;
            mFlCoinContainer.addView(lifeVideoChatAtmosphere, lp);
            // The room id is passed both as a string and as a long.
            lifeVideoChatAtmosphere.setChatRoomInfo(String.valueOf(roomId), roomId, 3);
            if (mChatFragment != null)
                lifeVideoChatAtmosphere.setChatProxy(mChatFragment);
            lifeVideoChatAtmosphere.reportResult(false);
            // The like tips are shown only when the read countdown guide has already been shown.
            if (ReadAwardPrefs.getInstance(mContext).isHadReadCountDownGuideShow())
                lifeVideoChatAtmosphere.showZanTips();
            // 有深度活跃立刻把读时长隐藏掉
            if (coinHelper != null) {
                coinHelper.setAnimateEnabled(false);
                coinHelper.showCoinView(false);
            }
        }
    }

    /**
     * 键盘展开收起的时候显示或者隐藏下部显示按钮布局
     */
    private void animateIndicatorHeight(boolean show) {
        // Animates the indicator bar between 1 px and the 36dp dimension over 100 ms, mutating one
        // LayoutParams object on every frame.
        int height = 1;
        int finalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_36_dp);
        ViewGroup.LayoutParams params = mLayoutIndicator.getLayoutParams();
        ValueAnimator va;
        if (show) {
            va = ValueAnimator.ofInt(height, finalHeight);
        } else {
            va = ValueAnimator.ofInt(finalHeight, height);
        }
        va.setDuration(100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                mLayoutIndicator.setLayoutParams(params);
            }
        });
        va.start();
    }

    /**
     * The selected tab shows its icon and the darker text colour, the other tab hides its icon and
     * is greyed; selecting chat also sets the origin and reloads the room every time.
     */
    private void updateTabs(int tabIndex) {
        if (!CommonUtils.isContextAlive(mContext)) return;
        if (tabIndex == TAB_RELATED) {
            if (mIvNews != null) mIvNews.setVisibility(View.VISIBLE);
            if (mTvNews != null)
                mTvNews.setTextColor(getResources().getColor(R.color.color_393939));
            if (mIvChat != null) mIvChat.setVisibility(View.GONE);
            if (mTvChat != null) mTvChat.setTextColor(getResources().getColor(R.color.color_999999));

        } else if (tabIndex == TAB_CHAT) {
            if (mIvNews != null) mIvNews.setVisibility(View.GONE);
            if (mTvNews != null)
                mTvNews.setTextColor(getResources().getColor(R.color.color_999999));
            if (mIvChat != null) mIvChat.setVisibility(View.VISIBLE);
            if (mTvChat != null)
                mTvChat.setTextColor(getResources().getColor(R.color.color_393939));
            if (mChatFragment != null) {
                mChatFragment.setOrigin(origin);
                mChatFragment.loadRoom(true);
            }
        }
    }

    private void loadDetailFromNetwork(final String tid) {
        // Runs on a cached pool thread; on status 1000 the "data" object is merged into details
        // and MSG_LOAD_DETAIL is posted so the player is updated on the main thread.
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    // The auth token is the encrypted JSON of access token, platform and device.
                    JSONObject tokenJson = new JSONObject();
                    tokenJson.put("acctk", mUserAcc.getAccessToken());
                    tokenJson.put("up", "ANDROID");
                    tokenJson.put("device", mUserAcc.getDevice());
                    String authToken = EncryptUtil.encrypt(tokenJson.toString().getBytes());
                    String version = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    Hashtable<String, String> ht = new Hashtable<>();
                    ht.put("app_key", "YOUR_APP_KEY");
                    ht.put("app_ts", "" + System.currentTimeMillis());
                    ht.put("devid", CommonUtils.deviceMd5Full());
                    ht.put("local_svc_version", version);
                    ht.put("auth_token", authToken);
                    ht.put("uid", mUserAcc.getUid());
                    ht.put("post_id", tid);
                    // item_id is sent as an empty string when no ad item id was given.
                    if (adItemId != 0)
                        ht.put("item_id", "" + adItemId);
                    else ht.put("item_id", "");
                    ht.put("locale", "zh_CN");
                    ht.put("vercode", "" + new DeviceInfo(mContext).getVersionCode());
                    ht.put("net_status", "" + getNetworkType());
                    ht.put("model", android.os.Build.MODEL);
                    ht.put("brand", android.os.Build.MANUFACTURER);
                    ht.put("imei_idfa", mDeviceInfo.getImeiIdfa());
                    // app_sign is computed last, over every parameter already in the table
                    // including the common ones.
                    CommonParams.appendCommonParams(ApplicationManager.appContext, ht);
                    ht.put("app_sign", CommonUtils.signParams(ht));
                    String url = "https://client.example/api/post/detail/dynamic";
                    String result = CommonParams.getInstance().request(url, ht);
                    JSONObject root = new JSONObject(result);

                    status = root.optInt("status", 0);
                    CommonUtils.printLog("details desc=" + root.optString("desc"));
                    if (status == 1000) {
                        JSONObject json = root.optJSONObject("data");
                        if (json != null)
                            updateDetails(1, json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A status of 1000 sends the message only when details exists to be applied.
                if (status == 1000 && details != null) handler.sendEmptyMessage(MSG_LOAD_DETAIL);

            }
        });
    }


    /**
     * Maps the network type name to a code, e.g. "MOBILE_3G" gives 3; "UNKNOW" and any name not
     * listed give 0.
     */
    private int getNetworkType() {
        String netType = CommonUtils.getMobileNetworkType(mContext);
        int netTypeCode = 0;
        if (!TextUtils.equals(netType, "UNKNOW")) {
            if (TextUtils.equals(netType, "WIFI"))
                netTypeCode = 1;
            else if (TextUtils.equals(netType, "MOBILE_2G"))
                netTypeCode = 2;
            else if (TextUtils.equals(netType, "MOBILE_3G"))
                netTypeCode = 3;
            else if (TextUtils.equals(netType, "MOBILE_4G"))
                netTypeCode = 4;
        }
        return netTypeCode;
    }


    /**
     * Called from the loading thread; synchronized so concurrent merges into the lazily created
     * bean do not interleave, with type 1 passed to fromJsonMerge.
     */
    private synchronized void updateDetails(int type, String json) {
        if (details == null) details = new DetailsBean();
        details.fromJsonMerge(type, json);
        shareTitle = details.title;
    }

    private void subscribeChatMessages() {
        // Requests the ad config for this video; the result is handed to the main thread as
        // MSG_LOAD_CHAT and applied to the player as ad data.
        VideoAdLoader.requestVideoDetail(mContext, adItemId, tid,
                adBean -> {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_CHAT;
                    msg.obj = adBean;
                    handler.sendMessage(msg);
                });
    }

    @Override
    public void onClick(View view) {
        // The more button and the player's share button both open the share window, each with its
        // own click id.
        if (view == mImgMore) {
            trackClick(-201, "", "", "");
            share();
        } else if (view == mImgBack) {
            mContext.finish();
        } else if (view == mRlTabChat) {
            mViewPager.setCurrentItem(TAB_CHAT);
        } else if (view == mRlTabNews) {
            trackClick(-207, "", "", "");
            mViewPager.setCurrentItem(TAB_RELATED);
        }
    }

    private SharePopWindow sharePopWindow;
    /**
     * Starting a share increments the local share count; share_success is reported only for a
     * positive ad item id.
     */
    private SharePopWindow.ShareCallback shareCallback = new SharePopWindow.ShareCallback() {
        @Override
        public void onShareStart() {
            details.shareCount++;
            if (adItemId > 0) {
                EventReporter.report("share_success", adItemId, mode, 0, trackPosition, "", channelTag);
            }
        }

        @Override
        public void onShareSuccess() {

        }

        @Override
        public void onShareFailed() {

        }
    };
    private AtmosphereToolView lifeVideoChatAtmosphere;

    /**
     * Requires login; otherwise checkLogin opens the login screen and nothing is shown.
     */
    public void share() {
        if (!checkLogin()) {
            return;
        }
        try {
            if (!CommonUtils.isContextAlive(mContext)) {
                return;
            }
            sharePopWindow = new SharePopWindow(mContext, "ContactAndOtherStyle");
            sharePopWindow.setShareCallback(shareCallback);
            sharePopWindow.setShareTypeAndRefresh("ShareVideo", tid, 0);
            sharePopWindow.setShareExtraIds(details.videoDuration, videoViewCount, 0);
            boolean isAd = false;
            sharePopWindow.setAwardEnabled(true);
            sharePopWindow.setItemInfo(adItemId, details.type, 0);
            if (adItemId > 0) isAd = true;
            if (isAd) sharePopWindow.setShareMode(0);
            sharePopWindow.enableSilentMode();
            sharePopWindow.dismiss();
            sharePopWindow.registerAndRefresh();
            sharePopWindow.setStatsParams("share", details.id, mode);

            String mImgUrl = "";
            String curImgUrl = "";
            // One third of the screen width after 36dp is removed; at 1080 px wide and density 3
            // that is (1080 - 108) / 3 = 324 px, the width the preview image is resized to.
            int halfScreen = (AppConstants.screenWidth - CommonUtils.dpToPx(mContext, 36.0F)) / 3;
            // The first post image is preferred and the cover is used otherwise; with neither,
            // both URLs stay empty.
            if (details.imgs != null && details.imgs.length > 0) {
                curImgUrl = details.imgs[0];
                mImgUrl = ImageLoaderManager.getInstance(mContext).getResizedUrl(details.imgs[0], halfScreen);
            } else if (!TextUtils.isEmpty(details.coverUrl)) {
                curImgUrl = details.coverUrl;
                mImgUrl = ImageLoaderManager.getInstance(mContext).getResizedUrl(details.coverUrl, halfScreen);
            }
            // Non-PHOTO posts share a link, and for ads the coin link, with user params appended,
            // replaces the normal link when present.
            if (!details.type.equals("PHOTO")) {
                String link = details.shareLink;
                if (isAd) {
                    if (!TextUtils.isEmpty(details.shareCoinLink))
                        link = CommonUtils.appendUserParam(mContext, details.shareCoinLink);
                }
                sharePopWindow.setShareContentWithExtra(shareTitle, "", mImgUrl, link, details.shareSourceLink);
                sharePopWindow.setShareFooter(shareTitle + getString(R.string.share_from_zhwnl));

                if (isAd) {
                    // For ads the share image file is copied on a separate thread so the window
                    // opens without waiting.
                    Executors.newCachedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageFileUtils.copyFileToShare(sharePopWindow.shareManager.getImagePath());
                        }

                    });
                }
            } else {
                // PHOTO posts use the resized image when there is one, otherwise a bundled
                // drawable.
                if (!TextUtils.isEmpty(mImgUrl)) {
                    sharePopWindow.setShareContent(getString(R.string.share_from_lifecircle), shareTitle, mImgUrl, details.shareLink);
                } else {
                    sharePopWindow.setShareContentWithUrl(getString(R.string.share_from_lifecircle), shareTitle, R.drawable.share_comment, details.shareLink);
                }
                sharePopWindow.setShareFooter(shareTitle);
            }
            // The unresized URL, not the thumbnail, is set as the share image.
            if (!TextUtils.isEmpty(curImgUrl))
                sharePopWindow.shareManager.setShareImage(curImgUrl);
            // Strategies are initialised and the report option added before the window is shown.
            sharePopWindow.initShareStrategies();
            setupReportDialog();
            sharePopWindow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupReportDialog() {
        // Adds a single extra action with id 1 that opens the report reason dialog.
        int[] ids = new int[]{1};
        sharePopWindow.showOtherOptions(ids, new ShareActionResources.ActionClickListener() {
            @Override
            public void onActionClick(View view, int actionId) {
                if (actionId == 1) {
                    ReportReasonDialog dialog = new ReportReasonDialog(mContext, new ReportReasonDialog.ReportListener() {
                        @Override
                        public void submit(String reasonText, int reason, String type) {
                            reportContent(reason, reasonText);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void reportContent(final int reason, final String reasonText) {
        // Runs on a new thread; status 1000 means success, 1005 already reported, 4010 post
        // deleted, and anything else, including an empty result or an exception, means failure,
        // shown as a toast through the handler.
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    String result = PostInteractionManager.getInstance().reportPost(mContext, "" + details.id, reason, reasonText);
                    if (!TextUtils.isEmpty(result)) {
                        status = new JSONObject(result).optInt("status", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 根据举报结果弹出提示
                Message msg = handler.obtainMessage();
                msg.what = MSG_TOAST;
                if (status == 1000) {
                    msg.obj = mContext.getString(R.string.jubao_success);
                } else if (status == 1005) {
                    msg.obj = mContext.getString(R.string.jubao_exist);
                } else if (status == 4010) {
                    msg.obj = mContext.getString(R.string.jubao_thread_delete);
                } else {
                    msg.obj = mContext.getString(R.string.jubao_failed);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The related list always receives the details; the player is updated only when there is a
     * video URL.
     */
    private void applyDetailsToPlayer() {
        if (relatedListFragment != null) {
            relatedListFragment.setDetails(details);
        }
        if (!TextUtils.isEmpty(details.videoUrl)) {
            playVideoFragment.setDetails(details);
            playVideoFragment.setVideoSource(details.videoSize, details.videoUrl);
            playVideoFragment.setPreviewImage(details.coverUrl);
            playVideoFragment.setVideoDuration(details.videoDuration);
        }
    }

    /**
     * Returns true only when the chat tab is showing and its input panel handles the back press.
     */
    public boolean handleBackPressed() {
        try {
            if (mChatFragment != null && mViewPager.getCurrentItem() == TAB_CHAT) {
                return mChatFragment.handleBackPress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the coin helper and drops pending handler messages; a message posted later
        // still reaches handleMessage, which checks the context first.
        super.onDestroy();
        if (coinHelper != null) {
            coinHelper.release();
            coinHelper = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void animateVideoRatio(boolean down) {
        // true grows the area from 16:5.5 to 16:9, false shrinks it back, linearly over 150 ms;
        // halfway the ratio string is "16:7.25".
        float oldRatio = down ? 5.5f : 9.0f;
        float newRatio = down ? 9.0f : 5.5f;
        ConstraintLayout.LayoutParams llLayoutParams = (ConstraintLayout.LayoutParams) mVideoContainer.getLayoutParams();
        ValueAnimator ra = ValueAnimator.ofFloat(oldRatio, newRatio);
        ra.setDuration(150);
        ra.setInterpolator(new LinearInterpolator());
        ra.addUpdateListener(animation -> {
            float height = (Float) animation.getAnimatedValue();
            MLog.i("TAG", "expandVideoView: " + height);
            llLayoutParams.dimensionRatio = String.format("16:%s", height);
            mVideoContainer.setLayoutParams(llLayoutParams);
        });
        ra.start();
    }

    /**
     * When logged out it shows a toast and returns false at once, then opens the login screen
     * after 1 second if the context is still alive.
     */
    private boolean checkLogin() {
        boolean isLogin = LoginHelper.isLoggedIn(mContext);
        if (!isLogin) {
            CommonUtils.showToast("一键登录后，即可参与头条话题讨论");
            ApplicationManager.mainHandler.postDelayed(() -> {
                if (!CommonUtils.isContextAlive(mContext)) return;
                Intent intent = new Intent(mContext, RegistAndLoginActivity.class);
                intent.putExtra("direct_type", 0);
                intent.putExtra("isJumpToMain", false);
                mContext.startActivity(intent);
            }, 1000);
            return false;
        }
        return true;
    }

    /**
     * The channelTag parameter hides the field of the same name; every caller here passes an empty
     * string, and the mode is fixed at 30.
     */
    private void trackClick(long item, String position, String args, String channelTag) {
        EventReporter.report("click", item, 30, 0, position, args, channelTag);
    }

    /**
     * Produces {"item_id":"12"} for adItemId 12, with the id always as a string, including "0".
     */
    private String buildItemJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("item_id", String.valueOf(adItemId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static final int MSG_LOAD_DETAIL = 1;
    private static final int MSG_LOAD_CHAT = 2;
    private static final int MSG_TOAST = 3;

    /**
     * A Handler built with no Looper binds to the thread that constructs this fragment, which is
     * how background results reach the UI.
     */
    private MessageHandler handler = new MessageHandler();
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity is gone are dropped.
            if (!CommonUtils.isContextAlive(mContext)) return;
            switch (msg.what) {
                case MSG_LOAD_DETAIL:
                    applyDetailsToPlayer();
                    break;
                case MSG_LOAD_CHAT:
                    if (msg.obj != null) {
                        AdConfigBean config = (AdConfigBean) msg.obj;
                        if (playVideoFragment != null) {
                            playVideoFragment.setAdData(config);
                        }
                    }
                    break;
                case MSG_TOAST:
                    try {
                        CommonUtils.showToast((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns an empty string when extraArgs is empty, not valid JSON, or lacks "category_id",
     * since optString yields "" for a missing key.
     */
    private String getCategoryId() {
        String id = "";
        if (!TextUtils.isEmpty(extraArgs)) {
            try {
                JSONObject json = new JSONObject(extraArgs);
                id = json.optString("category_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }
}
