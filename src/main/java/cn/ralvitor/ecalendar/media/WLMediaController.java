/*
 * Video-player control overlay that drives a MediaControl given through setMediaControl; most
 * methods dereference it, so it must be set first. A self-reposting task refreshes the seek bar,
 * thin progress bar, time labels and play button from getPlayInfo every 200 ms until it is
 * cancelled. A 3 s task hides the controller panel again after seeks and pauses. Taps, drags and
 * gestures all end in mediaControl.seekTo, start or pause. On a network reported as "Mobile",
 * setVideoPath can pause playback behind a data-usage prompt, and show can display a one-off data
 * toast. Errors show a replay screen that resumes playback from the saved position.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Locale;

public class WLMediaController extends FrameLayout implements View.OnClickListener, MediaController {
    private static final String TAG = WLMediaController.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. The first tap on the display view's play button
     * clears it, and after that setVideoPath never shows the mobile prompt again in any instance.
     */
    private static boolean autoPlayOnMobile = true;
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextView seekTipView;
    private View controllerView;
    private TextView startTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private MediaGestureView gestureView;
    private MediaDiaplayView displayView;

    private MediaControl mediaControl;

    /**
     * 是否允许显示控制器
     */
    private boolean enabled = true;
    /**
     * Set when the error view is shown, and cleared by replay or resetDragState. While it is set,
     * checkMobileAutoPlay does nothing.
     */
    private boolean resumePending = false;
    private Runnable hideTask = null;
    /**
     * Playback position captured in onError, which replay seeks back to after resetting the
     * player.
     */
    private long savedPosition = 0;
    /**
     * Limits the mobile data toast to one showing per instance.
     */
    private boolean mobileTipPending = true;

    /**
     * While this is 0 or less, both mobile-network checks return without doing anything.
     */
    private long videoSize = 0;
    /**
     * Lets show and onWindowFocusChanged skip starting a refresh loop when one is already pending.
     */
    private boolean refreshScheduled = false;
    /**
     * Set when the mobile prompt stops playback and cleared by play; isAdShowing returns it.
     */
    private boolean playedOnMobile = false;
    private boolean mobileConfirmed = false;
    /**
     * Set by setDuration and used only while the player reports no positive duration. It is
     * multiplied by 1000 wherever it is used.
     */
    private long durationFallback = 0;
    /**
     * Holds the first positive duration the player reports; see getDuration.
     */
    private long durationCache;
    /**
     * When false, hide and pause return immediately and the controller panel is hidden.
     */
    private boolean controlsEnabled = true;
    private boolean visibleFlag = true;
    private DragListener dragListener = null;
    private boolean showErrorView = true;

    public WLMediaController(Context context) {
        super(context);
        initViews();
    }

    public WLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WLMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_play_media_control, this);
        controllerView = findViewById(R.id.cl_controller_view);
        playButton = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.play_progressBar);
        seekTipView = findViewById(R.id.tv_seek_progress);
        int color = ActivityCompat.getColor(getContext(), R.color.color_333333_80);
        CommonUtils.setRoundedStateBackground(seekTipView, CommonUtils.dpToPx(getContext(), 25),
                color, color);
        startTimeView = findViewById(R.id.tv_start_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.seekbar);
        gestureView = findViewById(R.id.gesture_view);
        displayView = findViewById(R.id.display_view);

        playButton.setOnClickListener(this);
        gestureView.setmGestureListener(gestureListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keep the last progress and whether it came from a touch, so releasing the thumb only
            // seeks after a change the user made.
            int lastProgress = 0;
            boolean userDragging = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                userDragging = fromUser;
                if (fromUser) {
                    startTimeView.setText(formatTime(progress));
                    if (dragListener != null) {
                        dragListener.onDragging();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The refresh loop and any pending hide are stopped while the thumb is held, so a
                // refresh cannot move it under the user's finger.
                cancelRefresh();
                if (hideTask != null) {
                    removeCallbacks(hideTask);
                    hideTask = null;
                }
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userDragging) {
                    // Seeks to the released position, then restarts auto-hide and the refresh
                    // loop. The seek tip is hidden 200 ms later.
                    mediaControl.seekTo(lastProgress);
                    scheduleHide();
                    scheduleRefresh();
                    postDelayed(() -> seekTipView.setVisibility(GONE), 200);
                }
            }
        });
        displayView.setOnPlayClickListener(new MediaDiaplayView.PlayListener() {
            @Override
            public void onPlayClick() {
                // Tapping play on the display view turns off the mobile prompt for every instance.
                autoPlayOnMobile = false;
                displayView.hide();
                play();
            }

            @Override
            public void onReplayClick() {
                resumePending = false;
                displayView.hide();
                // Replay resets the player and starts it, then seeks to the position captured in
                // onError.
                mediaControl.reset();
                play();
                mediaControl.seekTo(savedPosition);
            }
        });
    }

    /**
     * Each call posts the next refresh, so once started this repeats every 200 ms until
     * cancelRefresh runs.
     */
    private void refreshUi() {
        updateProgressViews();
        updateLoadingBar();
        updatePlayButton();
        scheduleRefresh();
    }

    private void updateProgressViews() {
        PlayInfo info = mediaControl.getPlayInfo();
        seekBar.setProgress((int) info.position);
        // bufferPercent is a percentage of the duration. For example, 40 with a duration of 120000
        // gives a secondary progress of 48000.
        seekBar.setSecondaryProgress((int) ((info.bufferPercent * 0.01f) * info.duration));
        startTimeView.setText(formatTime(info.position));
    }

    /**
     * 更新加载条
     */
    private void updateLoadingBar() {
        PlayInfo info = mediaControl.getPlayInfo();
        // The thin progress bar is hidden while the controller panel is visible and shown while it
        // is hidden.
        if (isFullScreen()) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress((int) info.position);
            progressBar.setSecondaryProgress((int) ((info.bufferPercent * 0.01f) * info.duration));
        }
    }

    private Runnable refreshTask = null;

    private void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = this::refreshUi;
        }
        postDelayed(refreshTask, 200);
        refreshScheduled = true;
    }

    private void cancelRefresh() {
        // Dropping the runnable makes the next scheduleRefresh create a new one.
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
            refreshTask = null;
        }
        refreshScheduled = false;
    }

    private void scheduleHide() {
        cancelHide();
        // The task clears its own reference after it runs, so cancelHide has nothing stale to
        // remove.
        hideTask = () -> {
            hide();
            hideTask = null;
        };
        postDelayed(hideTask, 3000);
    }

    private void cancelHide() {
        if (hideTask != null) {
            removeCallbacks(hideTask);
            hideTask = null;
        }
    }

    private long getDuration() {
        // The player is asked again on each call until it reports a positive duration. After that
        // the cached value is used.
        if (durationCache <= 0) {
            durationCache = mediaControl.getPlayInfo().duration;
        }
        return durationCache;
    }

    private void updatePlayButton() {
        playButton.setVisibility(VISIBLE);
        if (mediaControl.isPlaying()) {
            playButton.setImageResource(R.drawable.video_button_stop);
        } else {
            playButton.setImageResource(R.drawable.video_button_play);
        }
    }

    /**
     * 设置 seekBar 和进度条的最大值
     */
    private void updateSeekMax() {
        // The fallback is multiplied by 1000 here as in updateTimeTexts, so the seek max and the
        // label use the fallback in the same units.
        long duration = getDuration() <= 0 ? durationFallback * 1000 : getDuration();
        seekBar.setMax((int) duration);
        progressBar.setMax((int) duration);
    }

    @Override
    public void setMediaControl(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
        // The time labels and seek maximum are refreshed as soon as a controller is attached.
        updateTimeTexts();
    }

    private void updateTimeTexts() {
        startTimeView.setText(formatTime(mediaControl.getPlayInfo().position));
        long duration = getDuration() <= 0 ? durationFallback * 1000 : getDuration();
        totalTimeView.setText(formatTime(duration));
        updateSeekMax();
    }

    /**
     * Shows "position/duration" in the tip and the start label, and hides the play button while
     * seeking.
     */
    private void showSeekProgress(int position, int duration) {
        seekTipView.setVisibility(VISIBLE);
        seekTipView.setText(String.format(Locale.getDefault(), "%s/%s",
                formatTime(position), formatTime(duration)));
        startTimeView.setText(formatTime(position));
        playButton.setVisibility(GONE);
    }


    @Override
    public void hide() {
        // This only acts while the panel is visible: it hides the panel and refreshes, which keeps
        // the refresh loop going.
        if (!controlsEnabled) {
            return;
        }
        if (isFullScreen()) {
            controllerView.setVisibility(GONE);
            refreshUi();
        }
    }

    @Override
    public void pause() {
        if (!controlsEnabled) {
            return;
        }
        // This only acts while the panel is hidden: it shows the panel and the play button, and
        // schedules auto-hide if the video is still playing.
        if (!isFullScreen()) {
            controllerView.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            refreshUi();
            if (mediaControl.isPlaying()) {
                scheduleHide();
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        // Reports whether the controller panel is visible. hide, pause, the thin progress bar and
        // the gesture tap handler all branch on this.
        return controllerView.getVisibility() == VISIBLE;
    }

    @Override
    public boolean isAdShowing() {
        return playedOnMobile;
    }

    @Override
    public View getView() {
        return visibleFlag ? this : null;
    }

    @Override
    public void onError() {
        // With the error view enabled, controls are disabled, the position is saved for replay and
        // further mobile checks are blocked. Otherwise any error view on screen is hidden.
        if (showErrorView) {
            enabled = false;
            displayView.showError();
            savedPosition = mediaControl.getPlayInfo().position;
            resumePending = true;
        } else {
            updateErrorView();
        }
    }

    @Override
    public void onComplete() {
        // Stops the refresh loop, hides the panel and the thin progress bar.
        cancelRefresh();
        hide();
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPrepared() {
        updateTimeTexts();
    }

    @Override
    public void show() {
        // Clears the error state, may show the mobile data toast, and starts the refresh loop if
        // none is pending.
        resetDragState();
        checkMobileAutoPlay();

        if (!refreshScheduled) {
            scheduleRefresh();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == playButton) {
            if (mediaControl.isPlaying()) {
                pausePlayback();
            } else {
                play();
            }
        }
    }

    public void play() {
        // Does nothing when already playing. It clears the mobile-prompt state, starts playback,
        // hides the panel and re-enables the controls.
        if (mediaControl != null && !mediaControl.isPlaying()) {
            playedOnMobile = false;
            mediaControl.start();
            refreshUi();
            hide();
            enabled = true;
        }
    }

    public void pausePlayback() {
        // Playback stops before pause() runs, so pause shows the panel without scheduling
        // auto-hide.
        if (mediaControl != null && mediaControl.isPlaying()) {
            mediaControl.pause();
            updatePlayButton();
            cancelRefresh();
            cancelHide();
            pause();
        }
    }

    private void checkMobileAutoPlay() {
        // The toast appears only when the size is known, no error is pending, the network is
        // "Mobile", it has not shown before, and setVideoPath has not already shown the prompt.
        if (videoSize <= 0) {
            return;
        }
        if (resumePending) {
            return;
        }
        String type = CommonUtils.getNetworkType(getContext());
        if (TextUtils.equals(type, "Mobile") && mobileTipPending && !mobileConfirmed) {
            displayView.showNetChangeToast(videoSize);
            mobileTipPending = false;
        }

    }


    /**
     * 移动网络下是否显示流量提示并停止播放
     *
     * @return true 已显示提示  false 未显示
     */
    private boolean tryPlayOnMobile() {
        if (videoSize <= 0) {
            return false;
        }
        String type = CommonUtils.getNetworkType(getContext());
        // Shows the data prompt, disables the controls, hides the panel and thin progress bar, and
        // reports true so that setVideoPath pauses playback.
        if (autoPlayOnMobile && TextUtils.equals(type, "Mobile")) {
            displayView.showNetTips(videoSize);
            enabled = false;
            playedOnMobile = true;
            this.hide();
            progressBar.setVisibility(GONE);
            return true;
        }
        return false;
    }

    @Override
    public void setVideoPath(String path) {
        // The path itself is not used here; only the mobile check runs. mobileConfirmed keeps the
        // later toast from repeating the prompt.
        if (tryPlayOnMobile()) {
            mobileConfirmed = true;
            mediaControl.pause();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus restarts the refresh loop if none is pending; losing focus stops it.
        if (hasWindowFocus) {
            if (!refreshScheduled) {
                scheduleRefresh();
            }
        } else {
            cancelRefresh();
        }
    }

    public void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private boolean getEnable() {
        // Both flags must be true. The gesture view reads this through isControlsShowing.
        return enabled && controlsEnabled;
    }


    public void setShowErrorView(boolean showErrorView) {
        this.showErrorView = showErrorView;
        updateErrorView();
    }

    public void setControllViewEnable(boolean enable) {
        // Sets both enable flags and the panel visibility together.
        enabled = enable;
        setControllViewVisible(enable);
    }

    private void setControllViewVisible(boolean visible) {
        controlsEnabled = visible;
        controllerView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void updateErrorView() {
        // Turning the error view off hides any error already on screen; turning it on does not
        // show one.
        if (displayView != null && !showErrorView) {
            displayView.hideError();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending refresh and hide runnables are removed so they do not run after the view leaves
        // the window.
        cancelRefresh();
        if (hideTask != null) {
            removeCallbacks(hideTask);
            hideTask = null;
        }
    }

    MediaGestureView.GestureListener gestureListener = new MediaGestureView.GestureListener() {
        @Override
        public void hideControls() {
            // A tap toggles the panel: a visible panel is hidden, and a hidden one is shown
            // through pause.
            if (isFullScreen()) {
                hide();
            } else {
                pause();
            }

        }

        @Override
        public void showControls() {
        }

        @Override
        public boolean isControlsShowing() {
            return getEnable();
        }

        @Override
        public Pair<Integer, Integer> getSeekRange() {
            // Returns null until the player reports a positive duration; durationFallback is not
            // used here. Otherwise it returns (duration, current position).
            if (getDuration() <= 0) {
                return null;
            }
            return new Pair<>((int) getDuration(), (int) mediaControl.getPlayInfo().position);
        }

        @Override
        public void seekTo(int position, boolean seeking) {
            // seeking=true commits the seek, restarts refresh and auto-hide, and hides the tip
            // after 200 ms. seeking=false is a preview that pauses refresh and auto-hide so the
            // previewed position is not overwritten. Both paths move both bars and show the tip.
            if (seeking) {
                mediaControl.seekTo(position);
                postDelayed(() -> seekTipView.setVisibility(GONE), 200);

                scheduleRefresh();
                if (mediaControl.isPlaying()) {
                    scheduleHide();
                }

                if (dragListener != null) {
                    dragListener.onDragStart();
                }
            } else {
                cancelRefresh();
                cancelHide();
                if (dragListener != null) {
                    dragListener.onDragging();
                }
            }
            seekBar.setProgress(position);
            progressBar.setProgress(position);
            MLog.i("TAG", "onChangeDuration: " + formatTime(position));
            showSeekProgress(position, (int) getDuration());
        }
    };

    /**
     * Non-positive input gives "00:00". Example: 3725000 ms gives 3725 s, which is 1 hour with 125
     * s left, so 2 minutes and 5 seconds and "01:02:05". 65000 ms has no hours and gives "01:05".
     */
    public static String formatTime(long milliseconds) {
        if (milliseconds <= 0) {
            return "00:00";
        }
        int total = (int) (milliseconds / 1000);
        long hours = total / 3600;
        int minutes = total % 3600;
        long seconds = (long) (minutes % 60);
        minutes = minutes / 60;
        if (hours == 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Clears the error and replay state and hides the display overlay.
     */
    public void resetDragState() {
        resumePending = false;
        displayView.hide();
    }

    public void setVideoSize(long size) {
        videoSize = size;
    }

    /**
     * mediaControl must already be set, because updateTimeTexts reads its play info.
     */
    public void setDuration(long d) {
        durationFallback = d;
        updateSeekMax();
        updateTimeTexts();
    }

    public interface DragListener {
        void onDragStart();

        /**
         * 用户正在拖动
         */
        void onDragging();
    }

    public void setOnDragProgressListener(DragListener listener) {
        dragListener = listener;
    }
}
