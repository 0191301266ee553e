/*
 * ShortVideoPage manages one inflated feed item: it binds a Life_ItemBean, fetches its details
 * with two requests, drives a WLVideoView, and reports playback, buffering, like and click events
 * to listeners. bindItem clears details and calls loadDetails, and detailsLoadCallback merges each
 * response into the same DetailsBean. A startPlay made before a video URL exists only records
 * STATE_PLAY, and the callback then starts playback once the URL arrives. playState, details,
 * buffering and needsRefresh are shared by the player listeners, the request callback and the
 * public play methods. While playing, progressUpdater reposts itself every 200 ms to sync both
 * progress bars until stopProgressUpdate removes it.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.media.PlayInfo;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.shortvideo.mango.stats.StatsReporter;
import cn.ralvitor.ecalendar.shortvideo.model.VideoDataHolder;
import cn.ralvitor.ecalendar.shortvideo.view.BottomLoadingView;
import cn.ralvitor.ecalendar.shortvideo.view.PlayButtonController;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ShortVideoDetailChatHistoryView;
import cn.ralvitor.ecalendar.tools.life.VideoOrigin;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 短视频页面
 */

public class ShortVideoPage {
    private static final String TAG = "ShortVideoPage";
    private PlayButtonController mediaController;
    private Life_ItemBean itemBean;
    private View rootView;
    private WLVideoView videoView;
    private TextView praiseText;
    private TextView shareText;
    private ImageView praiseIcon;
    private ConstraintLayout praiseLayout;
    private DetailsBean details;
    private VideoActionListener listener;
    /**
     * Starts at STATE_STOP. STATE_PLAY also marks a pending play request when details are not
     * loaded yet. STATE_PAUSE makes playVideo resume the current source, while any other state
     * makes it set the source again.
     */
    private int playState = STATE_STOP;
    private Activity activity;
    private int position;
    public static final int STATE_PLAY = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_PAUSE = 3;
    /**
     * Starts true and decides how single and double taps are handled. setContentVisible never
     * changes it in bottom mode, so there it stays true.
     */
    private boolean contentVisible = true;
    private BottomLoadingView bottomLoadingView;
    private BottomLoadingView secondBottomLoadingView;
    private LottieAnimationView likeAnimationView;
    private ConstraintLayout contentLayout;
    private ProgressBar playProgressBar;
    private ProgressBar bottomProgressBar;
    private TextView titleText;
    private TextView titleText2;
    /**
     * A single holder that buildVideoModel refills on each call, so every listener receives this
     * same instance holding the current details and item.
     */
    private VideoDataHolder videoModel = new VideoDataHolder();
    /**
     * Set by onComplete and cleared by bindItem and by a fresh load in playVideo. It is forwarded
     * to onPlayStarted.
     */
    private boolean needsRefresh = false;
    private NoticeDialog mobileDialog;
    /**
     * Read once in the constructor from UserPrefs.isTeenagerMode. When true, contentLayout is
     * hidden and the bottom progress bar, second title and second loading view are shown instead.
     */
    private boolean bottomModeEnabled = false;
    /**
     * Static, so shared by every page. While true, startPlay on a non-Wi-Fi connection shows the
     * mobile-data dialog. Either dialog button sets it to false, so later plays go ahead without
     * asking.
     */
    public static boolean allowMobilePlay = true;
    private ChatRoomEntryView bottomChatView;
    private ShortVideoDetailChatHistoryView chatHistoryView;
    private ItemClickListener itemListener;
    private DetailsListener detailsCallback;

    // 播放器监听器
    private VideoListeners.PlayStatusListener playStatusListener = new VideoListeners.PlayStatusListener() {
        @Override
        public void onStart() {
            if (listener != null) {
                // buffering is the flag kept by loadingListener: true while buffering, false once
                // buffering ends.
                listener.onPlayStarted(buildVideoModel(), needsRefresh, buffering);
            }
        }

        @Override
        public void onPause() {
            if (listener != null) {
                // An error is reported through onPlayPaused too, and a stop through onPlayCompleted
                // further down.
                listener.onPlayPaused(buildVideoModel());
            }
        }

        // A player error is reported to the listener as a pause, and a network toast is shown.
        @Override
        public void onError() {
            if (listener != null) {
                listener.onPlayPaused(buildVideoModel());
            }
            CommonUtils.showToast("当前网络状态不稳定，请稍后刷新再试");
        }

        // After the listener hears of completion, needsRefresh stays true, and any later onStart
        // reports it as true until a fresh playVideo or bindItem clears it.
        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onPlayCompleted(buildVideoModel());
            }
            needsRefresh = true;
        }
    };

    // 加载状态
    private boolean buffering = true;
    // 播放器加载监听器，加载时显示loading
    private VideoListeners.BufferingListener loadingListener = new VideoListeners.BufferingListener() {
        // Shows both loading views and hides the progress bars. If the player is not playing,
        // onPause is forwarded, so the listener sees buffering as a pause.
        @Override
        public void onBufferingStart() {
            bottomLoadingView.setCanLoading(true);
            secondBottomLoadingView.setCanLoading(true);
            playProgressBar.setVisibility(View.INVISIBLE);
            if (bottomModeEnabled) {
                bottomProgressBar.setVisibility(View.INVISIBLE);
            }
            buffering = true;
            // 未在播放时同步回调暂停状态
            if (videoView != null && !videoView.isPlaying() && playStatusListener != null) {
                playStatusListener.onPause();
            }
        }

        // Mirror of onBufferingStart: it hides the loading views, shows the bars, and sends
        // onStart only if the player is really playing.
        @Override
        public void onBufferingEnd() {
            bottomLoadingView.setCanLoading(false);
            secondBottomLoadingView.setCanLoading(false);
            playProgressBar.setVisibility(View.VISIBLE);
            if (bottomModeEnabled) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            }
            buffering = false;
            // 正在播放时同步回调播放状态
            if (videoView != null && videoView.isPlaying() && playStatusListener != null) {
                playStatusListener.onStart();
            }
        }
    };

    /**
     * Both requests in loadDetails share this callback. A response whose itemId does not match the
     * bound postId as a string is dropped, so late replies for a previously bound item cannot
     * change the current one.
     */
    private ShortVideoRequest.ResponseCallback detailsLoadCallback = new ShortVideoRequest.ResponseCallback() {
        @Override
        public void onSuccess(String data, String itemId, boolean isDone) {
            if (itemBean == null || !TextUtils.equals("" + itemBean.postId, itemId)) {
                return;
            }
            if (details == null) {
                details = new DetailsBean();
            }
            // Both responses merge into the same bean. The first argument is 0 for a response
            // flagged done and 1 otherwise.
            details.fromJsonMerge(isDone ? 0 : 1, data);
            // Completes a play request made while no URL was known. startPlay runs its network and
            // mobile-data checks again at this point.
            if (playState == ShortVideoPage.STATE_PLAY && !TextUtils.isEmpty(details.videoUrl) && !videoView.isPlaying()) {
                startPlay();
            }
            refreshLikeState(false);
            // detailsCallback hears only responses flagged done, not partial ones.
            if (isDone && detailsCallback != null) {
                detailsCallback.onDetailsLoaded(details);
            }

        }

        @Override
        public void onError(String itemId, Exception e, boolean isDone) {
            // The toast appears only if nothing playable exists yet. A failure of one request
            // after the other already supplied a URL stays silent.
            if ((details == null || TextUtils.isEmpty(details.videoUrl)) && !videoView.isPlaying()) {
                CommonUtils.showToast("当前网络状态不稳定，请稍后刷新再试");
            }
        }
    };

    /**
     * Secondary progress is bufferPercent percent of duration. For example, bufferPercent 40 with
     * duration 30000 gives 0.01 × 40 × 30000 = 12000. Position and duration are cast to int. The
     * final line reschedules this runnable, so it keeps running until stopProgressUpdate.
     */
    private Runnable progressUpdater = () -> {
        PlayInfo playInfo = videoView.getPlayInfo();
        if (playInfo != null) {
            playProgressBar.setSecondaryProgress((int) (0.01f * playInfo.bufferPercent * playInfo.duration));
            playProgressBar.setProgress((int) playInfo.position);
            playProgressBar.setMax((int) playInfo.duration);
            bottomProgressBar.setSecondaryProgress((int) (0.01f * playInfo.bufferPercent * playInfo.duration));
            bottomProgressBar.setProgress((int) playInfo.position);
            bottomProgressBar.setMax((int) playInfo.duration);
        }
        startProgressUpdate();
    };

    /**
     * The layout is inflated with attachToRoot false, so the caller adds getView to its container.
     * bottomChatView is created before bindListeners, which sets its click listener, and findViews
     * must run before any view field is used.
     */
    public ShortVideoPage(Activity activity, ViewGroup parent) {
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.item_short_video, parent, false);
        bottomChatView = new ChatRoomEntryView(this.activity, (ViewGroup) rootView.findViewById(R.id.fl_bottom_chat_view));
        bottomModeEnabled = UserPrefs.getInstance(this.activity).isTeenagerMode();
        findViews();
        bindListeners();
        videoView.setReleaseOnDetachFromWindow(false);
        videoView.setShowLoadingView(false);
        videoView.getPreViewImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomLoadingView.setCanLoading(false);
        playProgressBar.setVisibility(View.INVISIBLE);
        // onPlayToggle returns true only while playing an HT_VIDEO item. It pauses, drops details
        // and reloads them. playState is set back to STATE_PLAY because pausePlay left it at
        // STATE_PAUSE, which would make playVideo resume the old source instead of setting the new
        // URL from the reloaded details.
        mediaController = new PlayButtonController(rootView, new PlayButtonController.PlayButtonCallback() {
            @Override
            public boolean onPlayToggle() {
                if (playState == STATE_PLAY) {
                    // HT视频：暂停并重新拉取详情
                    if(details != null && details.videoOrigin == VideoOrigin.HT_VIDEO.code){
                        pausePlay();
                        details = null;
                        playState = STATE_PLAY;
                        loadDetails(itemBean);
                        return true;
                    }

                    return false;
                }
                return false;
            }

            @Override
            public boolean onSingleTap(View view) {
                // While content is visible, a single tap is answered with true and nothing else
                // happens. Otherwise ACTION_NONE is sent and false is returned.
                if (contentVisible) {
                    return true;
                }
                if (itemListener != null) {
                    itemListener.onActionClicked(ItemClickListener.ACTION_NONE);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(View view) {
                // Double taps are forwarded only while content is visible, with the tapped view,
                // the current model and the bound position.
                if (contentVisible) {
                    if (itemListener != null) {
                        itemListener.onItemClicked(view, buildVideoModel(), position);
                    }
                    return true;
                }
                return false;
            }
        });
        videoView.setMediaController(mediaController);
        if (bottomModeEnabled) {
            bottomProgressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            titleText2.setVisibility(View.VISIBLE);
            secondBottomLoadingView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            titleText2.setVisibility(View.GONE);
            secondBottomLoadingView.setVisibility(View.GONE);
        }
        // Play stats are reported on each first rendered frame, and only for MG_VIDEO items that
        // have a non-empty originalId.
        videoView.setOnAnalyticsListener(new VideoListeners.VideoEventAdapter() {
            @Override
            public void onRenderedFirstFrame() {
                if (itemBean != null && itemBean.origin == VideoOrigin.MG_VIDEO.code && !TextUtils.isEmpty(itemBean.originalId)) {
                    StatsReporter.reportPlay(activity, itemBean.originalId);
                }
            }
        });


    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Looks up every view field from rootView. It also builds chatHistoryView, whose chat click is
     * reported as ACTION_HISTORY.
     */
    private void findViews() {
        videoView = rootView.findViewById(R.id.video_view);
        praiseText = rootView.findViewById(R.id.tv_praise);
        playProgressBar = rootView.findViewById(R.id.play_progressBar);
        bottomLoadingView = rootView.findViewById(R.id.bottom_loading);
        secondBottomLoadingView = rootView.findViewById(R.id.bottom_loading2);
        titleText = rootView.findViewById(R.id.tv_video_title);
        titleText2 = rootView.findViewById(R.id.tv_video_title2);
        shareText = rootView.findViewById(R.id.tv_share);
        praiseIcon = rootView.findViewById(R.id.iv_praise);
        praiseLayout = rootView.findViewById(R.id.layout_praise);
        likeAnimationView = rootView.findViewById(R.id.lottie_small_zan);
        contentLayout = rootView.findViewById(R.id.cs_content);
        bottomProgressBar = rootView.findViewById(R.id.progress_bar_bottom);
        chatHistoryView = new ShortVideoDetailChatHistoryView(activity, null, (ViewGroup) rootView.findViewById(R.id.fl_chat_history_message));
        chatHistoryView.setOnChatClickListener(() -> {
            if (itemListener != null) itemListener.onActionClicked(ItemClickListener.ACTION_HISTORY);
        });
    }

    private void bindListeners() {
        // The praise text, praise layout and share text all call onItemClicked with the clicked
        // view, so the listener tells them apart by that view.
        praiseText.setOnClickListener(view -> {
            if (itemListener != null) itemListener.onItemClicked(view, buildVideoModel(), position);
            if (details == null) {
            }
        });

        // 全部区域都可以点击点赞
        praiseLayout.setOnClickListener(view -> {
            if (itemListener != null) itemListener.onItemClicked(view, buildVideoModel(), position);
        });

        shareText.setOnClickListener(view -> {
            if (itemListener != null) itemListener.onItemClicked(view, buildVideoModel(), position);
        });

        // Maps the clicked child id of the chat entry view to an action code. Any other id is sent
        // as ACTION_NONE.
        bottomChatView.setClickListener(v -> {
            int what;
            switch (v.getId()) {
                case R.id.ll_go_chat:
                    what = ItemClickListener.ACTION_GO_CHAT;
                    break;
                case R.id.tv_chat_room_num:
                    what = ItemClickListener.ACTION_ROOM_NUM;
                    break;
                case R.id.view_avatars:
                    what = ItemClickListener.ACTION_AVATARS;
                    break;
                default:
                    what = ItemClickListener.ACTION_NONE;
            }
            if (itemListener != null) itemListener.onActionClicked(what);
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * Resets both bars to 0 of 100, clears details and needsRefresh, and leaves playState as it
     * is. If it is STATE_PLAY, the incoming details start playback through detailsLoadCallback. A
     * null bean still resets the bars and details but leaves the title and preview unchanged.
     */
    public void bindItem(Life_ItemBean bean, int position) {
        this.itemBean = bean;
        this.position = position;
        this.needsRefresh = false;
        playProgressBar.setMax(100);
        playProgressBar.setProgress(0);
        playProgressBar.setSecondaryProgress(0);
        if (bottomModeEnabled) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            bottomProgressBar.setVisibility(View.GONE);
        }
        bottomProgressBar.setMax(100);
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
        details = null;
        if (this.itemBean != null) {
            titleText.setText(this.itemBean.title);
            titleText2.setText(this.itemBean.title);
            // A null avatar array is passed on as null rather than as an empty list.
            bottomChatView.showOnlineUsers(this.itemBean.chatRoomAvatars != null ? Arrays.asList(this.itemBean.chatRoomAvatars) : null, this.itemBean.chatRoomTag);
            loadDetails(this.itemBean);
            // Only the first image is used as the preview. An empty or null list leaves the
            // preview unchanged.
            if (this.itemBean.imgs != null && this.itemBean.imgs.size() > 0) {
                String imgUrl = this.itemBean.imgs.get(0);
                videoView.setPreViewImage(imgUrl);
            }

        }
    }

    /**
     * Sends two requests for the same postId, both answered through detailsLoadCallback, which
     * merges them in arrival order.
     */
    private void loadDetails(Life_ItemBean itemBean) {
        if (itemBean == null) {
            return;
        }
        ShortVideoRequest.fetchData(activity, itemBean.postId + "", detailsLoadCallback);
        ShortVideoRequest.fetchDataById(activity, itemBean.postId + "", itemBean.itemId, detailsLoadCallback);
    }

    /**
     * The player listeners are attached on every call, even when details are not ready. The checks
     * then run in order: no URL records the intent and returns, an already playing video returns,
     * no network shows a toast, and mobile data with allowMobilePlay shows the dialog. Only after
     * all of these does playVideo run.
     */
    public void startPlay() {
        videoView.setOnPlayStatusChangeListener(playStatusListener);
        videoView.setLoadingChangeListener(loadingListener);
        if (details == null || TextUtils.isEmpty(details.videoUrl)) {
            playState = STATE_PLAY;
            return;
        }
        if (videoView.isPlaying()) return;
        // 无网络，提示无网络
        if (!CommonUtils.isNetworkConnected(activity)) {
            CommonUtils.showToast("当前网络状态不稳定，请稍后刷新再试");
            return;
        }
        boolean wifiConnected = CommonUtils.isWifiConnected(activity);
        if (allowMobilePlay && !wifiConnected) {
            showMobileDialog();
            return;
        }
        playVideo();
    }

    /**
     * The dialog is built once per page and reused, and the isShowing check keeps a second call
     * from showing it twice. Continuing calls playVideo directly, while declining only shows the
     * play icon.
     */
    private void showMobileDialog() {
        if (mobileDialog == null) {
            mobileDialog = new NoticeDialog(activity);
            mobileDialog.setMessage("当前不在WI-FI环境\n播放视频将使用移动流量 ");
            mobileDialog.centerMessage();
            mobileDialog.setNegativeButton("暂停播放", v -> {
                mobileDialog.dismiss();
                allowMobilePlay = false;
                mediaController.showPlayIcon();
            });
            mobileDialog.setPositiveButton("继续播放", view -> {
                mobileDialog.dismiss();
                allowMobilePlay = false;
                playVideo();
            });
        }
        if (mobileDialog.isShowing()) {
            return;
        }
        mobileDialog.show();
    }

    /**
     * With STATE_PAUSE the current source resumes. Any other state sets the item id and
     * details.videoUrl and starts again, resetting buffering and needsRefresh. Either way,
     * progress polling and the like display restart and playState becomes STATE_PLAY.
     */
    private void playVideo() {
        if (itemBean == null) return;
        if (details == null) return;
        if (playState == STATE_PAUSE) {
            videoView.startPlayback();
        } else {
            buffering = true;
            needsRefresh = false;
            videoView.setAutoPlay(false);
            videoView.setItemId(buildVideoModel().getVideoId());
            videoView.setVideoPath(details.videoUrl);
            videoView.startPlayback();
        }
        startProgressUpdate();
        refreshLikeState(false);
        playState = STATE_PLAY;
    }

    /**
     * Updates the local details without a request. For example, likeCount 5 with like true becomes
     * 6 with isLike 1 and plays the animation. Unliking at 0 gives -1, which refreshLikeState
     * shows as the label text.
     */
    public void toggleLike(boolean like) {
        if (details == null) {
            return;
        }
        int count = details.likeCount;
        details.likeCount = like ? count + 1 : count - 1;
        details.isLike = like ? 1 : 0;
        refreshLikeState(true);
    }

    /**
     * A count above 0 is shown as a number, and zero or below shows the label. The animation plays
     * only when animate is true, as in toggleLike, while loads and playVideo pass false.
     */
    private void refreshLikeState(boolean animate) {
        if (details == null) {
            return;
        }
        String likeString = details.likeCount > 0 ? String.valueOf(details.likeCount) : "点赞";
        praiseText.setText(likeString);
        if (details.isLike > 0) {
            likeAnimationView.setVisibility(View.VISIBLE);
            if (animate) likeAnimationView.playAnimation();
            praiseIcon.setImageResource(R.drawable.video_icon_like_selected);
        } else {
            praiseIcon.setImageResource(R.drawable.video_icon_like_default);
            likeAnimationView.setVisibility(View.GONE);
        }
    }

    public VideoDataHolder buildVideoModel() {
        videoModel.setDetailsBean(details);
        videoModel.setItemBean(itemBean);
        return videoModel;
    }

    /**
     * Sets STATE_PAUSE so the next playVideo resumes instead of reloading the source.
     */
    public void pausePlay() {
        if (videoView != null) {
            videoView.pausePlayback();
            stopProgressUpdate();
            playState = STATE_PAUSE;
        }
    }

    /**
     * Sets STATE_STOP, so the next playVideo sets the source again. It also clears the chat
     * history.
     */
    public void stopPlay() {
        // The listeners are removed before stopping, so the stop raises no onComplete callback and
        // needsRefresh is not set.
        videoView.setOnPlayStatusChangeListener(null);
        videoView.setLoadingChangeListener(null);
        videoView.stopPlayback();
        stopProgressUpdate();
        playState = STATE_STOP;
        if (chatHistoryView != null) {
            chatHistoryView.clearMessages();
        }
    }

    /**
     * Releases the player and chat views but leaves playState unchanged.
     */
    public void release() {
        videoView.release();
        stopProgressUpdate();
        if (chatHistoryView != null) {
            chatHistoryView.clearMessages();
        }
        if (bottomChatView != null) {
            bottomChatView.release();
        }
    }

    private void startProgressUpdate() {
        // Posts a single run. progressUpdater reposts itself, and removeCallbacks in
        // stopProgressUpdate removes every pending post of it.
        videoView.postDelayed(progressUpdater, 200);
    }

    private void stopProgressUpdate() {
        videoView.removeCallbacks(progressUpdater);
    }

    /**
     * Ignored in bottom mode. In the other mode the bottom bar is hidden whether content is shown
     * or not.
     */
    public void setContentVisible(boolean contentVisible) {
        if (bottomModeEnabled) return;
        this.contentVisible = contentVisible;
        if (contentVisible) {
            contentLayout.setVisibility(View.VISIBLE);
            bottomProgressBar.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            bottomProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only the play-status listener is removed. loadingListener calls playStatusListener directly,
     * so buffering changes still reach the VideoActionListener.
     */
    public void detachPlayListener() {
        if (videoView != null) {
            videoView.setOnPlayStatusChangeListener(null);
        }
    }

    public void setChatAvatars(List<String> avatars, String totalNum) {
        if (bottomChatView != null) bottomChatView.showOnlineUsers(avatars, totalNum);
    }

    public PlayInfo getPlayInfo() {
        return videoView.getPlayInfo();
    }

    /**
     * Null or empty lists are ignored. With insertToTop the messages go to appendMessages, and
     * otherwise the caller's list is reversed in place before replacing the shown messages.
     */
    public void addChatMessages(boolean insertToTop, List<ChatRoomMessage> messages) {
        if (messages == null || messages.size() == 0) return;
        if (chatHistoryView != null) {
            if (insertToTop) {
                chatHistoryView.appendMessages(messages);
            } else {
                Collections.reverse(messages);
                chatHistoryView.setMessages(messages);
            }
        }
    }

    public void setDetailsCallback(DetailsListener detailsCallback) {
        this.detailsCallback = detailsCallback;
    }

    public interface DetailsListener {
        void onDetailsLoaded(DetailsBean details);
    }

    public interface VideoActionListener {
        void onPlayPaused(VideoDataHolder model);

        void onPlayStarted(VideoDataHolder model, boolean needsRefresh, boolean buffering);

        void onPlayCompleted(VideoDataHolder model);
    }

    /**
     * The ACTION codes are passed to onActionClicked. onItemClicked receives the clicked view, the
     * current VideoDataHolder as extra, and the bound position.
     */
    public interface ItemClickListener {
        int ACTION_NONE = -1;
        int ACTION_HISTORY = 1;
        int ACTION_AVATARS = 2;
        int ACTION_ROOM_NUM = 3;
        int ACTION_GO_CHAT = 4;
        int ACTION_EXTRA = 5;

        void onActionClicked(int what);

        void onItemClicked(View v, Object extra, int position);
    }

}
