/*
 * Wraps a video view, a play button and a replay panel into one player. A static reference in
 * AdCacheManager lets a layout that starts playing pause the one that started before it. Play
 * requests are posted to the view's queue. On Wi-Fi they play when the view is shown, not
 * completed, and either inside the visible band or forced. On other networks only forced requests
 * play, after a data-use confirmation whose answer is remembered process-wide in a static flag.
 * Losing window focus pauses, detaching pauses or releases, and playback state changes toggle the
 * controls and reach an optional listener.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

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

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ProcessUtils;
import cn.ralvitor.ecalendar.media.VideoListeners;
import cn.ralvitor.ecalendar.media.WLMediaController;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.tools.life.ad.AdCacheManager;
import cn.lannenia.story.R;

public class VideoLayout extends FrameLayout implements View.OnClickListener {
    private final static String wifiType="WIFI";
    private final static String mobileType="Mobile";
    private WLVideoView videoView;
    private WLMediaController mediaController;
    private ImageView playButton;
    private FrameLayout completeLayout;
    private TextView replayView;
    /**
     * Set on completion and cleared by setVideo or by a replay or play tap; while it is true,
     * playIfAllowed starts nothing.
     */
    private boolean completed;
    private String videoUrl;
    private VideoStatusListener statusListener;
    /**
     * Top edge of the visible band in pixels: 40 dp plus the status bar height.
     */
    private int minTop;
    /**
     * Bottom reference for the visible band, read once from AppConstants during init.
     */
    private int screenHeight;

    public VideoLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public VideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnVideoStatusListener(VideoStatusListener listener) {
        this.statusListener = listener;
    }

    private void initView(@NonNull Context context) {
        minTop = CommonUtils.dpToPx(context, 40.0F) + CommonUtils.getStatusBarHeight(
                context);
        screenHeight = AppConstants.screenHeight;
        LayoutInflater.from(context).inflate(R.layout.view_video_detail, this);
        videoView = findViewById(R.id.wl_video_view);
        playButton = findViewById(R.id.img_play);
        completeLayout = findViewById(R.id.rl_complete);
        playButton.setOnClickListener(this);
        videoView.setOnPlayStatusChangeListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onStart() {
                playButton.setVisibility(GONE);
                completeLayout.setVisibility(GONE);
                // 暂停其他正在播放的地方
                if (AdCacheManager.videoLayout != null && AdCacheManager.videoLayout != VideoLayout.this) {
                    AdCacheManager.videoLayout.pause();
                }
                // The static reference holds the layout that last started; taking it over makes
                // this layout the one paused by the next start elsewhere.
                AdCacheManager.videoLayout = VideoLayout.this;
                if (statusListener != null) {
                    statusListener.onPlayStarted();
                }
            }

            @Override
            public void onPause() {
                playButton.setVisibility(VISIBLE);
                completeLayout.setVisibility(GONE);
                if (statusListener != null) {
                    statusListener.onPlayStopped();
                }
            }

            @Override
            public void onError() {
                // Clearing the shared reference leaves a later start elsewhere with nothing to
                // pause.
                AdCacheManager.videoLayout = null;
                playButton.setVisibility(VISIBLE);
                completeLayout.setVisibility(GONE);
                if (statusListener != null) {
                    statusListener.onPlayStopped();
                }
            }

            @Override
            public void onComplete() {
                AdCacheManager.videoLayout = null;
                // Blocks further plays until a replay or play tap or setVideo resets it.
                completed = true;
                playButton.setVisibility(GONE);
                completeLayout.setVisibility(VISIBLE);
                if (mediaController != null) {
                    mediaController.setControllViewEnable(false);
                }
                if (statusListener != null) {
                    statusListener.onPlayStopped();
                }
            }
        });
    }

    public void setVolumeEnable(boolean enable) {
        videoView.setVolumeEnable(enable);
    }

    public boolean getVolumeEnable() {
        return videoView.getVolumeEnable();
    }

    public long getCurrentDuration() {
        return videoView.getCurrentDuration();
    }

    /**
     * Resets completion and shows the play button, then builds a new controller with the given
     * duration and with its error view and controls turned off. Each call also inflates another
     * replay view into the complete panel. The video path is set later by onClick, and only when
     * it differs.
     */
    public void setVideo(String videoUrl, String preImageUrl, long duration) {
        completed = false;
        this.videoUrl = videoUrl;
        completeLayout.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        videoView.setVolumeEnable(true);
        videoView.setPreViewImage(preImageUrl);
        mediaController = new WLMediaController(getContext());
        videoView.setMediaController(mediaController);
        mediaController.setShowErrorView(false);
        mediaController.setControllViewEnable(false);
        mediaController.setDuration(duration);
        addReplayView();
    }

    private void addReplayView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_ad_reply_activity, null);
        replayView = view.findViewById(R.id.tv_replay);
        replayView.setOnClickListener(this);
        completeLayout.addView(view);
    }

    /**
     * Maps the active network to "WIFI" or "Mobile", or to an empty string when there is no
     * network or it is another type.
     */
    private String getNetworkType(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return wifiType;
        } else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return mobileType;
        }
        return "";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While the host Activity is alive, detaching only pauses; otherwise both the player and
        // the AdCacheManager instance are released.
        if (ProcessUtils.isActivityAlive(getContext())) {
            pause();
        } else {
            release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        System.out.println("jdoe onWindowFocusChanged xx "+hasWindowFocus);
        if (hasWindowFocus) {
            onFocusGained();
        } else {
            pause();
        }
    }

    public void onFocusGained() {

    }
    
    public void playIfAllowed(final boolean ignoreVisibility) {
        // Posting runs the checks later on the UI thread's queue instead of immediately in the
        // caller.
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(getNetworkType(getContext()), wifiType)) {
                    // On Wi-Fi, a forced request skips the band test, but completion and isShown
                    // still apply.
                    if (!completed && (ignoreVisibility || isInVisibleArea()) && isShown()) {
                        // Requests go through the controller when there is one and straight to the
                        // video view otherwise; setVideo always creates a controller, so the
                        // fallback applies only before the first setVideo.
                        if (mediaController != null) {
                            mediaController.play();
                        } else {
                            videoView.startPlayback();
                        }
                    }
                } else {
                    // Off Wi-Fi, including when no network is active, only forced requests
                    // continue; once fishPoolActive is set, they skip the dialog.
                    if (ignoreVisibility) {
                        if (AdCacheManager.fishPoolActive){
                            if (!completed && isShown()) {
                                if (mediaController != null) {
                                    mediaController.play();
                                } else {
                                    videoView.startPlayback();
                                }
                            }
                        }else {
                            showMobileDataDialog();
                        }
                    }
                }
            }
        });
    }

    private void showMobileDataDialog() {
        NoticeDialog dialog = new NoticeDialog(getContext());
        dialog.setMessage("检测到当前为非Wi-Fi环境，播放会消耗少许流量，是否继续播放？");
        dialog.setPositiveButton("继续播放", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sets the static flag, so later forced plays in any VideoLayout on a
                // non-Wi-Fi network skip this dialog.
                AdCacheManager.fishPoolActive=true;
                if (!completed && isShown()) {
                    if (mediaController != null) {
                        mediaController.play();
                    } else {
                        videoView.startPlayback();
                    }
                }
            }
        });
        dialog.setNegativeButton("暂不播放", null);
        dialog.show();
    }

    private boolean isInVisibleArea() {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // The view's top must lie strictly between minTop and screenHeight minus the view height:
        // with minTop 192, a screen of 1920 and a height of 600, y from 193 to 1319 passes.
        return location[1] > minTop && location[1] < screenHeight - getHeight();
    }

    public void pause() {
        // Exceptions from the player are printed and not rethrown, so pause does not pass them to
        // callers.
        try {
            if (mediaController != null) {
                mediaController.pausePlayback();
            } else {
                videoView.pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        try {
            videoView.release();
            // Also releases the shared AdCacheManager instance, not only this view's player.
            AdCacheManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clears completion so playIfAllowed can proceed, sets the path only when it differs from
        // the loaded one, and then requests a forced play.
        if (v == replayView || v == playButton) {
            completed = false;
            if (!TextUtils.equals(videoUrl, videoView.getVideoPath())) {
                videoView.setVideoPath(videoUrl);
            }
            playIfAllowed(true);
        }
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetachFromWindow) {
        if (videoView != null) {
            videoView.setReleaseOnDetachFromWindow(releaseOnDetachFromWindow);
        }
    }

    /**
     * Notified when playback starts, and again on pause, error or completion.
     */
    public static interface VideoStatusListener {
        void onPlayStarted();

        void onPlayStopped();
    }
}
