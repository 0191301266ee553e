/*
 * Plays one video inside a frame layout, drawing it onto a TextureView and driving a
 * remaining-time label, a progress bar, a cover image and a pause icon. A VideoPlayer made at
 * construction reports its events to playerListener. The listener hides the cover when playback
 * starts and shows the controls on pause, error or completion. While the video plays, it runs
 * progressUpdater on the view's handler every 200 ms. Loading is gated on Wi-Fi: setPath opens the
 * source at once only when Wi-Fi is connected or the user has earlier accepted a dialog whose
 * answer is saved in AppPreferences, and togglePlayback and resume check the same wifiAllowed
 * flag. Time spent playing is summed across spans into totalPlayTime, and release or destroy
 * detach the listener, free the player and stop the progress loop.
 */
package cn.ralvitor.ecalendar.publish.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {
    private ImageView pauseView;
    private TextureView textureView;
    private TextView timeView;
    private TextView playView;
    private TextView wifiHintView;
    private ETNetworkImageView coverView;
    private ProgressBar progressBar;

    private String videoPath;
    /**
     * Set by pausePlayback and cleared by startPlayback and resume; onPrepared starts playback
     * only while it is false, so a pause before preparation ends keeps the video still.
     */
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * False only after setPath found neither Wi-Fi nor saved consent; togglePlayback then shows
     * the dialog instead of loading, and confirmPlay sets it back to true.
     */
    private boolean wifiAllowed = true;
    /**
     * True once player.open has been called for videoPath, so setPath, startPlayback and
     * togglePlayback never open the same source twice.
     */
    private boolean sourceLoaded = false;
    /**
     * Mirrors pauseView visibility as set by showControls and hideControls; toggleControls reads
     * it to choose which to call.
     */
    private boolean controlsVisible = true;
    /**
     * startPlayback goes on only while this equals 3, its initial value; no shown code assigns it.
     */
    private int playState = 3;
    private PowerManager.WakeLock wakeLock;

    private VideoPlayer player;
    /**
     * -1 means no play span is running (never started, or paused or completed since); getPlayTime
     * then returns the total so far.
     */
    private long lastStartTime = -1;
    /**
     * Milliseconds of playback from all finished spans, plus whatever getPlayTime has already
     * folded in from a running span.
     */
    private long totalPlayTime;

    PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPrepared() {
            // Once the player is prepared, the video size is known, so the transform can be
            // fitted, and the label shows the full duration until the progress loop takes over.
            hidePauseIcon(true);
            setVideoTime(false);
            updateTextureTransform();
            if (!paused) {
                hidePauseIcon(true);
                startPlayback();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            super.onBufferingUpdate(percent);
            if (progressBar != null) {
                // Buffered share of the stream, drawn behind the playback progress.
                progressBar.setSecondaryProgress(percent);
            }
        }

        @Override
        public void onError() {
            super.onError();
            // The cover is shown again over the last frame, and the icon is made visible so the
            // user can retry.
            coverView.setVisibility(VISIBLE);
            pauseView.setImageResource(R.drawable.icon_broke_news_video_pause);
            cancelProgressUpdates();
            stopped = true;
            showControls();
        }

        @Override
        public void onCompletion() {
            super.onCompletion();
            // Each play span is added to the total on completion or pause. These spans are
            // measured from the last onStarted or from the last getPlayTime call.
            if (lastStartTime != -1) {
                totalPlayTime += (System.currentTimeMillis() - lastStartTime);
                lastStartTime = -1;
            }
            coverView.setVisibility(VISIBLE);
            pauseView.setImageResource(R.drawable.icon_broke_news_video_pause);
            cancelProgressUpdates();
            // Passing true also fills the bar, so it shows full at the end instead of stopping at
            // the last 200 ms tick.
            setVideoTime(true);
            stopped = true;
            showControls();
        }

        @Override
        public void onStarted() {
            super.onStarted();
            // Opens a new play span; onPaused, onCompletion or getPlayTime close or advance it.
            lastStartTime = System.currentTimeMillis();
            coverView.setVisibility(GONE);
            hidePauseIcon(false);
            pauseView.setVisibility(GONE);
            // Any loop already posted is removed before a new one is posted, so repeated onStarted
            // calls never stack two loops that each tick every 200 ms.
            cancelProgressUpdates();
            if (getHandler() != null) {
                getHandler().postDelayed(progressUpdater, 200);
            }
        }

        @Override
        public void onPaused() {
            super.onPaused();
            if (lastStartTime != -1) {
                totalPlayTime += (System.currentTimeMillis() - lastStartTime);
                lastStartTime = -1;
            }
            pauseView.setImageResource(R.drawable.icon_broke_news_video_pause);
            cancelProgressUpdates();
            showControls();
        }

        @Override
        public void onBufferingStart() {
            super.onBufferingStart();
            hidePauseIcon(false);
        }

        @Override
        public void onBufferingEnd() {
            super.onBufferingEnd();
            pauseView.setImageResource(R.drawable.icon_broke_news_video_pause);
        }
    };


    DateFormat timeFormat;
    Date timeDate;

    // Shows the remaining time and progress, re-posting itself every 200 ms
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop keeps posting itself until cancelProgressUpdates removes it, or until no
            // handler exists because the view is detached.
            if (player != null) {
                int duration = player.getDuration();
                int position = player.getCurrentPosition();

                if (timeView != null) {
                    // Example: a duration of 95000 and a position of 20000 leave 75000 ms, which
                    // is shown as 01:15; a position past the duration is clamped to 00:00.
                    int remainTime = duration - position;
                    if (remainTime < 0) {
                        remainTime = 0;
                    }
                    timeDate.setTime(remainTime);
                    timeView.setText(timeFormat.format(timeDate));

                    // The bar works in milliseconds, so max and progress come straight from the
                    // player without scaling.
                    progressBar.setMax(duration);
                    progressBar.setProgress(position);
                }

                if (getHandler() != null) {
                    getHandler().postDelayed(this, 200);
                }
            }
        }
    };

    public VideoPlayerView(@NonNull Context context) {
        super(context);
        // Each constructor inflates the layout into this view before initView looks up its
        // children, and initView must run before initPlayer, which needs textureView.
        View.inflate(getContext(), R.layout.view_pager_video, this);
        initView();
        initPlayer();
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.view_pager_video, this);
        initView();
        initPlayer();
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.view_pager_video, this);
        initView();
        initPlayer();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(getContext(), R.layout.view_pager_video, this);
        initView();
        initPlayer();
    }

    void initView() {
        textureView = findViewById(R.id.texture_view);
        timeView = findViewById(R.id.tv_time);
        pauseView = findViewById(R.id.iv_pause);
        progressBar = findViewById(R.id.progress_bar);
        playView = findViewById(R.id.tv_play);
        wifiHintView = findViewById(R.id.tv_wifi_hint);
        coverView = findViewById(R.id.img_bg);

        // Clicks on the time label reach onClick, but no case there matches its id, so they do
        // nothing.
        timeView.setOnClickListener(this);
        playView.setOnClickListener(this);
        textureView.setOnClickListener(this);
    }

    void initPlayer() {
        player = VideoPlayer.create();
        player.addListener(playerListener);
        player.setPlayWhenReady(true);
        textureView.setSurfaceTextureListener(this);

        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Not reference counted, so a single release call undoes any number of acquire calls.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());
            if (wakeLock != null) {
                wakeLock.setReferenceCounted(false);
            }
        }

        // Uses minutes and seconds only; a Date is reused for each format instead of a new one per
        // tick.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        timeDate = new Date();
    }

    public void setPath(String path) {
        videoPath = path;
        if (textureView == null || player == null) {
            return;
        }
        boolean isWifiAlert = AppPreferences.getInstance(getContext()).isWifiAlert();
        // A saved consent counts the same as a live Wi-Fi connection, so the user is asked at most
        // once while the preference stays set.
        if (CommonUtils.isWifiConnected(getContext()) || isWifiAlert) {
            wifiAllowed = true;
            player.open(path);
            sourceLoaded = true;
            hidePauseIcon(true);
        } else {
            wifiAllowed = false;
            // The source stays unopened, and sourceLoaded stays false, until the user accepts.
            showWifiDialog();
        }

    }

    Runnable hidePauseTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Only true hides the icon; false leaves it as it is.
     */
    private void hidePauseIcon(boolean immediately) {
        if(immediately)
            pauseView.setVisibility(GONE);
    }

    private void showWifiDialog() {
        // The dialog cannot be cancelled by back or outside touch, so only its two buttons close
        // it.
        NoticeDialog noticeDialog = new NoticeDialog(getContext());
        noticeDialog.setTitleVisibility(GONE);
        noticeDialog.setTouchDismissEnabled(false);
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setMessageColor(ContextCompat.getColor(getContext(), R.color.color_222222));
        noticeDialog.setMessageRes(R.string.play_wifi_hint);
        noticeDialog.setPositiveButtonColor(getResources().getString(R.string.play_go_on), ContextCompat.getColor(getContext(), R.color.blue), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving consent lets later setPath calls skip this dialog.
                AppPreferences.getInstance(getContext()).setWifiAlert(true);
                confirmPlay();
            }
        });
        noticeDialog.setNegativeButtonColor(getResources().getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.color_333333), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        noticeDialog.show();
    }

    //set video cover image
    public void setCover(String cover) {
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
            coverView.loadImage(cover, 0);
        }
    }

    public void startPlayback() {
        // Returns without effect before initPlayer has run or while playState is not 3.
        if (textureView == null || player == null
                || playState != 3) {
            return;
        }
        if (!sourceLoaded) {
            player.open(videoPath);
            sourceLoaded = true;
        }
        player.start();
        paused = false;
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        // The progress loop is stopped at once rather than waiting for onPaused.
        cancelProgressUpdates();
        paused = true;
        hidePauseIcon(false);
    }

    public void release() {
        // The listener is removed first, so the player's release sends no callbacks into this
        // view.
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
        }
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        cancelProgressUpdates();
    }

    /**
     * While a span runs, each call adds the time since the last start or call to the total and
     * moves the start point to now, so onPaused or onCompletion adds only the rest. Once paused or
     * completed, the total stands until the next start.
     */
    public long getPlayTime() {
        // Example: start at 1000, a call at 4000 adds 3000 and moves the start to 4000, and a
        // pause at 5000 adds 1000, for a total of 4000.
        if (lastStartTime == -1) {
            return totalPlayTime;
        }
        long now = System.currentTimeMillis();
        long runTime = (now - lastStartTime);
        lastStartTime = now;
        totalPlayTime += runTime;
        return totalPlayTime;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void destroy() {
        cancelProgressUpdates();
        release();
    }

    public void pause() {
        pausePlayback();
    }

    public void resume() {
        // Acts only after a pause and with Wi-Fi consent; togglePlayback then either opens the
        // source or restarts the player.
        if (paused && wifiAllowed) {
            togglePlayback();
            paused = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            // The SurfaceTexture is wrapped in a Surface for the player, and the local wrapper is
            // released right after it is handed over.
            Surface s = new Surface(surface);
            this.player.setSurface(s);
            s.release();
        }
        updateTextureTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            // Detaching the surface keeps the player from drawing into a texture that is going
            // away; onSurfaceTextureAvailable attaches a new one later.
            player.setSurface((Surface) null);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateTextureTransform() {
        // By default the TextureView stretches the video to the view. The matrix undoes the
        // stretch, centres the video and scales it to fit inside the view with its aspect kept.
        try {
            if (player == null || textureView == null)
                return;
            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();

            // Until preparation the size is zero; onPrepared calls this method again once the size
            // is known.
            if (videoWidth == 0 || videoHeight == 0)
                return;
            // The size used is the measured size of this whole layout, not of the TextureView.
            int surfaceWidth = getMeasuredWidth();
            int surfaceHeight = getMeasuredHeight();

            float rateWidth = surfaceWidth / (float) videoWidth;
            float rateHeight = surfaceHeight / (float) videoHeight;

            float tempX = 0, tempY = 0;

            Matrix matrix = new Matrix();
            matrix.preTranslate((surfaceWidth - videoWidth) / 2, (surfaceHeight - videoHeight) / 2);
            matrix.preScale(videoWidth / (float) surfaceWidth, videoHeight / (float) surfaceHeight);
            // Example: a 1080x1920 view with 1920x1080 video gives rateWidth 0.5625 and rateHeight
            // 1.78. The else branch scales by 0.5625 around (540, 960), giving a full-width
            // picture from y 656 to 1264.
            if (rateWidth >= rateHeight) {
                tempX = surfaceWidth / 2;
                tempY = surfaceHeight / 2;
                matrix.postScale(rateHeight, rateHeight, tempX, tempY);
            } else {
                tempX = surfaceWidth / 2;
                tempY = surfaceHeight / 2;
                matrix.postScale(rateWidth, rateWidth, tempX, tempY);
            }
            textureView.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pause:
            // Only the texture view gets this listener in initView, so taps on the picture toggle
            // playback.
            case R.id.texture_view:
                togglePlayback();
                break;
            case R.id.tv_play:
                confirmPlay();
                break;

        }
    }

    void confirmPlay() {
        // Clicking play counts as consent for this view only; unlike the dialog's button, it saves
        // no preference.
        wifiAllowed = true;
        wifiHintView.setVisibility(GONE);
        playView.setVisibility(GONE);
        togglePlayback();
        hidePauseIcon(true);
    }

    /**
     * On the first call this only loads the source and attaches the surface if the texture has
     * one; the player's autoplay starts it through onPrepared. Later calls resume the player.
     */
    void togglePlayback() {
        if (player == null) {
            return;
        }

        if (!wifiAllowed) {
            showWifiDialog();
            return;
        }

        if (!sourceLoaded) {
            // The source is opened here with no start call; the open path has no separate wait for
            // a surface.
            player.open(videoPath);
            // Before onSurfaceTextureAvailable there is no texture yet; that callback then hands
            // the player its surface.
            if (textureView.isAvailable()) {
                Surface s = new Surface(textureView.getSurfaceTexture());
                player.setSurface(s);
                s.release();
            }
            sourceLoaded = true;
            return;
        }

        // Once the source is loaded, this call starts the player; it never pauses it.
        player.start();
    }

    private void setVideoTime(boolean isEnd) {
        if (player != null) {
            int time = player.getDuration();
            if (timeView != null) {
                // A negative duration is clamped to zero, so the label shows 00:00.
                if (time < 0) {
                    time = 0;
                }
                timeDate.setTime(time);
                timeView.setText(timeFormat.format(timeDate));
                if (isEnd) {
                    progressBar.setMax(time);
                    progressBar.setProgress(time);
                }
            }
        }
    }


    private void cancelProgressUpdates() {
        if (getHandler() != null) {
            // Removes only this view's progress loop; the handler is shared by the whole window.
            getHandler().removeCallbacks(progressUpdater);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After preparation, a touch that lands on this view itself rather than on a child with a
        // click listener shows or hides the pause icon, and the event is consumed. Before
        // preparation, the default handling runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN && player != null
                && player.isPrepared()) {
            toggleControls();
            return true;
        } else
            return super.onTouchEvent(event);
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void hideControls() {
        pauseView.setVisibility(GONE);
        controlsVisible = false;
    }

    private void showControls() {
        pauseView.setVisibility(VISIBLE);
        controlsVisible = true;
    }


}
