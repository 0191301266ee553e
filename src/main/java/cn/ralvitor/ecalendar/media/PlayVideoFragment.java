/*
 * Hosts one video in a WLVideoView with a WLMediaController. When playback ends it shows either a
 * post-roll ad in VideoBehindADImageLayout or an end view with share and replay buttons. Callers
 * set it up through setters, and the source may arrive before or after the view exists:
 * setVideoSource parks it in the arguments until onActivityCreated builds the player and loads it.
 * setAdData loads the ad in the background, and onComplete shows the ad instead of the end view
 * only once that load has filled lifeItem. Player and controller events go to the optional
 * listeners; lifecycle callbacks and EnabledFlag events from EventBus pause, resume and release
 * the video and the ad.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.AdConfigBean;
import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.chatroom.bean.EnabledFlag;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayVideoFragment extends EBaseFragment {
    private WLVideoView videoView;// 视频播放器控件
    private final String logTag = getClass().getSimpleName();
    private WLMediaController mediaController;
    private VideoListeners.PlayStatusListener playStateListener;
    private VideoListeners.VideoEventListener analyticsListener;
    private String videoUrl = "";
    private EndViewListener endViewListener;
    private PlaybackActionListener playbackActionListener;
    private WLMediaController.DragListener dragListener;
    private View endView;
    private VideoBehindADImageLayout adLayout;
    private AdLoader adManager;
    private AdConfigBean adData;
    /**
     * Set only by the ad loader callback in setAdData; non-null means a post-roll ad is ready, and
     * onComplete checks it to choose the ad over the end view.
     */
    private Life_ItemBean lifeItem;
    private long videoSize;
    private DetailsBean details;

    /**
     * Size and URL travel in the fragment arguments, which onActivityCreated reads back, so they
     * are kept when the framework recreates the fragment.
     */
    public static PlayVideoFragment newInstance(Context context, long videoSize, String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putLong("video_size", videoSize);
        bundle.putString("video_url", videoUrl);
        return (PlayVideoFragment) Fragment.instantiate(context, PlayVideoFragment.class.getName(), bundle);
    }

    public PlayVideoFragment() {
        this.videoSize = 0;
        this.lifeItem = null;
    }

    public void setPlayStateListener(VideoListeners.PlayStatusListener listener) {
        this.playStateListener = listener;
    }

    public void setEndViewListener(EndViewListener listener) {
        this.endViewListener = listener;
    }

    public void setPlaybackActionListener(PlaybackActionListener listener) {
        this.playbackActionListener = listener;
    }

    public void setDragListener(WLMediaController.DragListener l) {
        this.dragListener = l;
    }

    public void setAnalyticsListener(VideoListeners.VideoEventListener listener) {
        this.analyticsListener = listener;
    }

    /**
     * With a non-empty URL this loads straight away through mediaController and videoView once
     * onActivityCreated has run initPlayer. Before that, loading waits for onActivityCreated.
     */
    public void setVideoSource(long videoSize, String videoUrl) {
        this.videoSize = videoSize;
        this.videoUrl = videoUrl;
        // mediaController is created only in initPlayer, so non-null here means the view is ready
        // and the new source can load at once.
        if (null != mediaController) {
            loadVideo();
        } else if (null != getArguments()) {
            // Before the player exists the values also go into the arguments, because
            // onActivityCreated overwrites the fields from the bundle and would otherwise bring
            // back the newInstance values.
            getArguments().putLong("video_size", videoSize);
            getArguments().putString("video_url", videoUrl);
        }
    }

    public void setDetails(DetailsBean bean) {
        this.details = bean;
        // Without a view yet the id is applied later by loadVideo, which reads details again.
        if (this.details != null && videoView != null) {
            videoView.setItemId(this.details.itemId);
        }
    }

    /**
     * 获取已播放的时间和总时长time,0=已播放时间, 1=总时长
     */
    public Pair<Long, Long> getPlayProgress() {
        // Returns null until onActivityCreated has run initPlayer.
        if (videoView == null) {
            return null;
        }
        return new Pair<>(videoView.getCurrentDuration(), videoView.getDuration());
    }

    /**
     * 设置预览图
     */
    public void setPreviewImage(String imgUrl) {
        if (null != videoView) {
            videoView.setPreViewImage(imgUrl);
        }
    }

    /**
     * 设置视频时长
     */
    public void setVideoDuration(long videoDuration) {
        if (null != mediaController) {
            mediaController.setDuration(videoDuration);
        }
    }

    public void setAdData(AdConfigBean data) {
        this.adData = data;
        // activity comes from EBaseFragment; data must be non-null because it is dereferenced at
        // once.
        adManager = AdLoader.getInstance(activity);
        // Only the first configured post-roll entry is used; a null or empty list leaves lifeItem
        // null, so playback ends on the end view.
        if (this.adData.detailAfterPlayAd != null && this.adData.detailAfterPlayAd.size() >= 1) {
            Life_ItemBean itemBean = this.adData.detailAfterPlayAd.get(0);
            // The callback fills the same itemBean with the loaded extra data and ad list and
            // publishes it as lifeItem; a completion before the callback runs still shows the end
            // view.
            adManager.loadAd(itemBean.extra, (ads, extraData) -> {
                lifeItem = itemBean;
                lifeItem.extra = extraData;
                lifeItem.adList = ads;
            }, itemBean.adList, 6);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_video, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setVideoSource keeps a size and URL given before this point in the arguments. A missing
        // "video_url" yields null, which loadVideo skips.
        Bundle bundle = getArguments();
        if (null != bundle) {
            videoSize = bundle.getLong("video_size");
            videoUrl = bundle.getString("video_url");
        }
        adLayout = getView().findViewById(R.id.video_ad_layout);
        endView = getView().findViewById(R.id.end_view);
        getView().findViewById(R.id.iv_share).setOnClickListener(view -> {
            if (null != playbackActionListener) {
                playbackActionListener.onShareClicked();
            }
        });
        getView().findViewById(R.id.iv_replay).setOnClickListener(view -> {
            if (null != playbackActionListener) {
                // With a listener set, canReplay decides whether playback restarts; without one,
                // replay always starts. The end view is hidden in both cases, even when canReplay
                // returns false.
                if (playbackActionListener.canReplay()) {
                    videoView.startPlayback();
                }
            } else {
                videoView.startPlayback();
            }
            endView.setVisibility(View.GONE);
        });
        // initPlayer must run before loadVideo, which uses mediaController and videoView; adLayout
        // is looked up above because adjustTitleForInsets needs it.
        initPlayer();
        loadVideo();
        adjustTitleForInsets();
        // Registration enables onEventMainThread; onDestroyView removes it again.
        EventBus.getDefault().register(this);
    }

    private void adjustTitleForInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // check hasDisplayCutout for P
            boolean hasDisplayCutout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P the root window insets are passed so the cutout can be detected
                // from them; older versions pass null.
                hasDisplayCutout = NotchScreenUtils.isNotchScreen(activity, getView().getRootWindowInsets());
            } else {
                hasDisplayCutout = NotchScreenUtils.isNotchScreen(activity, null);
            }
            // Only when no cutout is found is the ad title moved down by the status bar height.
            if (!hasDisplayCutout) {
                int topOffset = CommonUtils.getStatusBarHeight(activity);
                adLayout.setTitleMarginTop(topOffset);
            }
        }
    }

    private void loadVideo() {
        // Also covers a null URL from missing arguments. Needs initPlayer to have run, since
        // mediaController and videoView are dereferenced.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        mediaController.setVideoSize(videoSize);
        videoView.setVideoPath(videoUrl);
        if (details != null) {
            // 设置内容id
            videoView.setItemId(details.itemId);
        }
    }

    private void initPlayer() {
        mediaController = new WLMediaController(getActivity());
        videoView = getView().findViewById(R.id.video_view);
        videoView.setMediaController(mediaController);
        videoView.setAutoPlay(true);
        mediaController.show();
        // The inner listener wraps the optional playStateListener so the fragment can toggle the
        // controls and choose the end screen, whatever the caller registers.
        videoView.setOnPlayStatusChangeListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onStart() {
                mediaController.setControllViewEnable(true);
                if (null != playStateListener) {
                    playStateListener.onStart();
                }
                MLog.i(logTag, "video onStart ...");
            }

            @Override
            public void onPause() {
                if (null != playStateListener) {
                    playStateListener.onPause();
                }
                MLog.i(logTag, "video onPause ...");
            }

            @Override
            public void onError() {
                if (null != playStateListener) {
                    playStateListener.onError();
                }
                MLog.i(logTag, "video onError ...");
            }

            @Override
            public void onComplete() {
                if (null != playStateListener) {
                    playStateListener.onComplete();
                }
                MLog.i(logTag, "video onComplete ...");
                // Controls are disabled after completion and turned back on in onStart, for
                // example when the replay button restarts playback.
                mediaController.setControllViewEnable(false);
                if (lifeItem != null) {
                    showAdOverlay();
                } else {
                    showEndView();
                }
            }
        });
        // Of the analytics events, only the first rendered frame is forwarded.
        videoView.setOnAnalyticsListener(new VideoListeners.VideoEventAdapter() {
            @Override
            public void onRenderedFirstFrame() {
                if (null != analyticsListener) {
                    analyticsListener.onRenderedFirstFrame();
                }
            }
        });
        mediaController.setOnDragProgressListener(new WLMediaController.DragListener() {
            @Override
            public void onDragging() {
                if (null != dragListener) {
                    dragListener.onDragging();
                }
            }

            @Override
            public void onDragStart() {
                if (null != dragListener) {
                    dragListener.onDragStart();
                }

            }
        });
    }

    private void showAdOverlay() {
        adLayout.setVisibility(View.VISIBLE);
        // Each of the three ending callbacks (countdown done, close clicked, no ad data) shows the
        // end view and hides the overlay; onAdShown does nothing.
        adLayout.setOnADListener(new VideoBehindADImageLayout.AdEventListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onCountdownFinished() {
                showEndView();
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCloseClicked() {
                showEndView();
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdNoData() {
                showEndView();
                adLayout.setVisibility(View.GONE);
            }
        });
        // The configured duration is in seconds and becomes milliseconds for the countdown; for
        // example, 5 becomes 5000, shown as 5s down to 0s.
        adLayout.setAdShowTime(adData.detailAfterPlayAdDuration * 1000);
        adLayout.bindAd(lifeItem, adManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlag flag) {
        // Any non-null EnabledFlag that arrives while the fragment is attached pauses the video
        // and the ad through the same code as the lifecycle pause.
        if (null != flag && isAdded()) {
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the ad overlay is visible on resume, reportCardView resumes the native ad and, if
        // the ad is still showing, restarts its countdown.
        if (null != adLayout && adLayout.getVisibility() == View.VISIBLE) {
            adLayout.reportCardView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mediaController) {
            mediaController.pausePlayback();
        }
        if (null != adLayout && adLayout.getVisibility() == View.VISIBLE) {
            adLayout.pauseAd();
        }
    }

    @Override
    public void onDestroyView() {
        // Assumes onActivityCreated has run, since videoView is set only there by initPlayer.
        videoView.release();
        if (null != adLayout) {
            adLayout.destroyAd();
        }
        super.onDestroyView();
        // Guarded because registration happens only in onActivityCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void showEndView() {
        // The listener is told before the view becomes visible. Reached on completion without an
        // ad and from each ad-ending callback.
        if (null != endViewListener) {
            endViewListener.onEndViewShown();
        }
        endView.setVisibility(View.VISIBLE);
    }

    public interface EndViewListener {
        void onEndViewShown();
    }

    public interface PlaybackActionListener {
        void onShareClicked();

        /**
         * Consulted by the replay button; false keeps the video stopped but still hides the end
         * view.
         */
        boolean canReplay();
    }
}
