/*
 * Plays a video ad either in a list item or, in activity mode, on a full page. bindAd sets up the
 * list case: playback starts automatically only on Wi-Fi, and only while the view's top lies
 * within the band given by screenTop, screenBottom and viewHeight. bindAdById sets up activity
 * mode with a media controller and always plays automatically. AdCacheManager, keyed by adId,
 * holds shared state: pausePlayback stores the position in list mode, onStart seeks to it and
 * clears it, and the player callbacks start and remove a timer whose result is passed into the
 * reports. Window focus and detachment pause or resume the player; the replay button clears the
 * stored position and resumes, and a click on clickTarget caches the ad and reports the click.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.WLMediaController;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.tools.life.ad.AdCacheManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.lannenia.story.R;

/**
 * 视频广告播放控件
 */
public class KuaiMaVideoLayout extends FrameLayout implements View.OnClickListener {

    private WLVideoView videoView;
    private ImageView bgImage;
    private ImageView playImage;
    private FrameLayout completeLayout;
    private TextView replayText;
    private View replayView;

    private WLMediaController mediaController;

    /**
     * True after bindAdById and false after bindAd; in activity mode, isInScreen always passes and
     * pausePlayback stores no position.
     */
    private boolean activityMode;

    // 点击后进行上报的视图
    private View clickTarget;

    // 视频View大小
    private int viewHeight;
    /**
     * Screen-coordinate bounds that isInScreen compares against, together with viewHeight.
     */
    private int screenTop;
    private int screenBottom;

    // 视频广告信息
    private AdDataImpl adInfo;
    /**
     * Set by bindAd only on Wi-Fi with a video ad, and always by bindAdById; resume, pause and
     * release do nothing while it is false.
     */
    private boolean autoPlay;
    // 视频是否播放完成
    private boolean playCompleted;
    /**
     * Key for all AdCacheManager lookups; empty until an ad is bound.
     */
    private String adId = "";

    public VideoLayoutListener listener;

    /**
     * Values returned by getNetworkType; only the Wi-Fi value is compared, in bindAd.
     */
    private final String wifiLabel = "WIFI";
    private final String mobileLabel = "Mobile";

    public KuaiMaVideoLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public KuaiMaVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_kuai_ma_video_ad, this);
        bgImage = findViewById(R.id.img_bg);
        videoView = findViewById(R.id.wl_video_view);
        playImage = findViewById(R.id.img_play);
        completeLayout = findViewById(R.id.rl_complete);

        videoView.setOnPlayStatusChangeListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onPause() {
                if (listener != null) {
                    listener.onPlayPaused();
                }

                // 上报播放进度
                int volume = AdCacheManager.getInstance().removeTimer(adId);
                float percent = videoView.getCurrentDuration() * 1.0f / adInfo.getVideoDuration();
                adInfo.reportScroll(System.currentTimeMillis(), percent, volume);

            }

            @Override
            public void onStart() {
                // 更新UI
                bgImage.setVisibility(GONE);
                playImage.setVisibility(GONE);
                completeLayout.setVisibility(GONE);

                // Position stored by an earlier pausePlayback, or 0 if none.
                long timestamp = AdCacheManager.getInstance().getTimestamp(adId);

                // The timer starts only when the stored position is more than about a second
                // before the end: with a 15000 ms video, 14500 + 999 is not below 15000, so no
                // timer starts, while 0 starts one.
                if (timestamp + 999 < adInfo.getVideoDuration()) {
                    AdCacheManager.getInstance().startTimer(adId);
                }

                // After seeking, the stored position is cleared so a later start does not seek
                // back to it.
                if (timestamp != 0L) {
                    videoView.seekTo(timestamp);
                    AdCacheManager.getInstance().putTimestamp(adId, 0L);
                }

                // 恢复控制栏
                if (mediaController != null) {
                    mediaController.setControllViewEnable(true);
                }

                if (listener != null) {
                    listener.onPlayStarted();
                }

                // 首次播放开始上报
                if (timestamp == 0L && videoView.getCurrentDuration() == 0L) {
                    adInfo.reportTimestamp(System.currentTimeMillis());
                }
            }

            @Override
            public void onError() {
                // 更新UI
                bgImage.setVisibility(VISIBLE);
                playImage.setVisibility(VISIBLE);
                completeLayout.setVisibility(GONE);

                if (listener != null) {
                    listener.onPlayReset();
                }
            }

            @Override
            public void onComplete() {

                // 播放完成
                playCompleted = true;

                // 更新UI
                bgImage.setVisibility(VISIBLE);
                playImage.setVisibility(GONE);
                completeLayout.setVisibility(VISIBLE);

                // 锁定控制栏
                if (mediaController != null) {
                    mediaController.setControllViewEnable(false);
                }

                if (listener != null) {
                    listener.onPlayCompleted();
                }

                // 上报播放完成
                int volume = AdCacheManager.getInstance().removeTimer(adId);
                adInfo.reportState(System.currentTimeMillis(), volume);
            }
        });
    }

    public void setVolumeEnable(boolean volumeEnable) {
        videoView.setVolumeEnable(volumeEnable);
    }

    public boolean getVolumeEnable() {
        return videoView.getVolumeEnable();
    }

    public long getCurrentDuration() {
        return videoView.getCurrentDuration();
    }

    /**
     * Binds with the replay button shown.
     */
    public void bindAd(AdDataImpl adInfo, View clickTarget, int viewHeight, int screenTop, int screenBottom) {
        bindAd(adInfo, clickTarget, viewHeight, screenTop, screenBottom, false);
    }

    /**
     * 视频广告数据绑定
     *
     * @param hideReplay 是否隐藏重播按钮
     */
    public void bindAd(AdDataImpl adInfo, View clickTarget, int viewHeight, int screenTop, int screenBottom,
        boolean hideReplay) {
        if (adInfo == null) {
            return;
        }
        // bindAd attaches its controller without storing it in mediaController, so that field
        // keeps whatever bindAdById last set, or null if it was never called.
        activityMode = false;

        this.clickTarget = clickTarget;

        adId = adInfo.getAdId();
        this.adInfo = adInfo;
        this.viewHeight = viewHeight;
        this.screenTop = screenTop;
        this.screenBottom = screenBottom;

        playCompleted = false;
        completeLayout.setVisibility(GONE);
        bgImage.setVisibility(VISIBLE);

        String network = getNetworkType(getContext());
        // On a mobile network or with no network, autoPlay is false and no video path is set; only
        // the cover and the play icon appear.
        autoPlay = TextUtils.equals(network, wifiLabel) && adInfo.isVideo();
        playImage.setVisibility((adInfo.isVideo()) ? VISIBLE : GONE);
        ImageLoader.getInstance()
            .loadImage(getContext(), adInfo.getVideoCover(), -3, bgImage, null);

        if (autoPlay) {
            // Automatic playback starts muted, with the controller's controls disabled.
            videoView.setVolumeEnable(false);
            videoView.setVideoPath(adInfo.getVideoUrl());
            WLMediaController wlMediaController = new WLMediaController(this.getContext());
            wlMediaController.setControllViewEnable(false);
            videoView.setMediaController(wlMediaController);
        }

        if (clickTarget != null) {
            clickTarget.setOnClickListener(this);
        }

        // Every bind replaces the replay view in completeLayout and points replayText at the
        // new one.
        addReplayView();

        // hideReplay only hides the replay text; the replay view is still added.
        replayText.setVisibility((hideReplay) ? GONE : VISIBLE);
    }

    /**
     * 激励视频绑定到播放器上
     *
     * @param adInfo
     * @param adId
     */
    public void bindAdById(AdDataImpl adInfo, String adId) {
        if (adInfo == null) {
            return;
        }
        this.adInfo = adInfo;
        this.adId = adId;
        activityMode = true;

        playCompleted = false;
        // Activity mode plays automatically whatever the network type.
        autoPlay = true;
        completeLayout.setVisibility(GONE);
        bgImage.setVisibility(VISIBLE);
        playImage.setVisibility(VISIBLE);
        ImageLoader.getInstance()
            .loadImage(getContext(), adInfo.getVideoCover(), -3, bgImage, null);

        videoView.setVolumeEnable(false);
        videoView.setVideoPath(adInfo.getVideoUrl());
        mediaController = new WLMediaController(this.getContext());
        videoView.setMediaController(mediaController);
        // The new controller is marked prepared and given the ad's duration in ms right after it
        // is attached.
        mediaController.onPrepared();
        mediaController.setDuration(adInfo.getVideoDuration());

        // 重播按钮
        addReplayView();
    }

    /**
     * Removes the previous replay view so completeLayout holds a single one; the layout depends on
     * activityMode, so callers must set that flag first.
     */
    private void addReplayView() {
        if (replayView != null) {
            completeLayout.removeView(replayView);
        }
        View view = LayoutInflater.from(this.getContext())
            .inflate(activityMode ? R.layout.layout_video_ad_reply_activity : R.layout.layout_video_ad_reply_item,
                null);
        replayText = view.findViewById(R.id.tv_replay);
        replayText.setOnClickListener(this);
        completeLayout.addView(view);
        replayView = view;
    }

    private String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network falls through to the empty string.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return wifiLabel;
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return mobileLabel;
        }
        return "";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching pauses the player, which in list mode also stores the position for the next
        // start.
        pausePlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        System.out.println("jdoe onWindowFocusChanged xx " + hasWindowFocus);
        // Gaining focus tries to resume, subject to resumePlayback's checks; losing focus pauses.
        if (hasWindowFocus) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * 视频恢复播放事件（屏幕中央或activity） 1.wifi 2.当前可见 3.播放未完成 4. 而且屏幕在中央（activity不用考虑）
     */
    public void resumePlayback() {
        // Posting defers the checks until the view has been laid out, so isShown and the on-screen
        // location reflect the current position.
        post(() -> {
            if (autoPlay && !playCompleted && isInScreen() && isShown()) {
                // When a controller is set, playback goes through it so it stays in step;
                // otherwise the player is started directly.
                if (mediaController != null) {
                    mediaController.play();
                } else {
                    videoView.startPlayback();
                }
            }
        });
    }

    /**
     * 判断是否处于屏幕可播放区域内
     */
    private boolean isInScreen() {
        if (activityMode) {
            return true;
        }

        // 当前的位置
        int[] location = new int[2];
        this.getLocationOnScreen(location);

        // The top edge must lie strictly between screenTop and screenBottom, each shifted up by
        // half the view height: with 200, 1800 and a view height of 600, a y of 0 passes and 1500
        // does not.
        return (location[1] > screenTop - viewHeight / 2 && location[1] < screenBottom - viewHeight / 2);
    }

    /**
     * 暂停播放并缓存播放进度
     */
    public void pausePlayback() {
        // In list mode, the position is stored for the next onStart, or 0 once playback has
        // completed so the next start does not seek.
        if (autoPlay) {
            if (mediaController != null) {
                mediaController.pause();
            } else {
                videoView.pausePlayback();
            }

            if (!activityMode) {
                // 如果播放完成则置零，否则缓存时间戳
                AdCacheManager.getInstance().putTimestamp(adId, playCompleted ? 0L : videoView.getCurrentDuration());
            }
        }
    }

    public void releasePlayer() {
        if (autoPlay) {
            // Only released when autoPlay is set, the case where a video path was given to the
            // player.
            videoView.release();
        }
    }

    /**
     * 重新播放和用户点击
     */
    @Override
    public void onClick(View view) {
        // Replay clears completion and the stored position; resumePlayback still needs autoPlay,
        // visibility and the screen band.
        if (view == replayText) {
            playCompleted = false;
            AdCacheManager.getInstance().putTimestamp(adId, 0L);
            resumePlayback();

        } else if (view == clickTarget) {
            // 点击上报
            AdCacheManager.getInstance().putAdData(adId, adInfo);

            adInfo.reportClickById(adId);

            if (listener != null) {
                listener.onAdClick();
            }
        }
    }

    /**
     * Notifies the host of player start, pause, error reset, completion and ad clicks.
     */
    public interface VideoLayoutListener {

        /**
         * 开始播放
         */
        void onPlayStarted();

        /**
         * 暂停播放
         */
        void onPlayPaused();

        /**
         * 播放归零
         */
        void onPlayReset();

        /**
         * 播放完成
         */
        void onPlayCompleted();

        /**
         * 点击广告
         */
        void onAdClick();
    }

    public void setOnVideoStatusChangeListener(VideoLayoutListener listener) {
        this.listener = listener;
    }
}
