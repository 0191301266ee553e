/*
 * A FrameLayout that inflates a video layout, lays a preview image over the player widget and adds
 * app-level state, audio focus and listener fan-out around it. Player callbacks are reposted
 * through a Handler created in init. There they update playState, toggle the preview and loading
 * bar, and notify the MediaController and the optional listeners. The play, restart, pause and
 * stop methods also drive AudioFocusManager: focus is requested when the player is started and
 * abandoned on pause, stop, release or detach. A controller attached with setMediaController
 * drives the view back through the inner mediaControl adapter, and release runs its body at most
 * once.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.a.b;
import com.google.android.exoplayer2.ao;
import com.google.android.exoplayer2.audio.o;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.trackselection.q;

import java.io.IOException;

import video.movieous.droid.player.MovieousPlayer;
import video.movieous.droid.player.ui.widget.VideoView;

public class WLVideoView extends FrameLayout {
    private static final String TAG = "WLVideoView";

    /**
     * The one instance getPlayInfo returns; bufferPercent is written by the buffer callback as it
     * arrives, while duration and position are written only inside getPlayInfo.
     */
    private PlayInfo playInfo = new PlayInfo();
    /**
     * Empty until setVideoPath and again after release; an empty path makes error reports say
     * no_address instead of play_fail.
     */
    private String videoPath = "";
    /**
     * When true, setVideoPath posts startPlayback 500 ms later and the prepared callback also
     * calls it, so one path can trigger startPlayback twice.
     */
    private boolean autoPlay = false;
    /**
     * Read only in onDetachedFromWindow, where it chooses release over pausePlayback.
     */
    private boolean releaseOnDetach = true;
    /**
     * Read only by showLoadingBar; when false the bar is kept gone even while buffering.
     */
    private boolean showLoading = true;

    /**
     * Holds one of the PlayState codes. Public commands and posted player callbacks set it; the
     * buffering logic reads it to decide whether to show the bar and whether STARTING or PREPARED
     * becomes PLAYING.
     */
    private int playState = PlayState.STATE_IDLE;//播放器的播放状态
    private VideoView videoView;
    private LinearLayout imageContainer;//预览图容器
    private ETNetworkImageView previewImage;//预览图
    private ProgressBar loadingBar;//缓冲条
    private MediaController mediaController;
    private AudioFocusManager audioFocusManager;
    private VideoListeners.PlayStatusListener playStatusListener;
    private VideoListeners.VideoSizeListener videoSizeListener;
    /**
     * Public and also settable through setOnAnalyticsListener; it is read on each first-frame and
     * player-error event, so swapping it takes effect on the next event.
     */
    public VideoListeners.VideoEventListener analyticsListener;

    private VideoListeners.BufferingListener bufferingListener;
    /**
     * Built in init on the current thread's Looper; it carries the delayed autoplay start and
     * every reposted player callback, and removeCallbacks clears it.
     */
    private Handler handler;

    /**
     * Set only by a release whose body finishes without an exception and never cleared, so later
     * release calls return at once.
     */
    private boolean released = false;
    /**
     * Passed as the item id to PlayerErrorReporter.reportLoadFailure; 0 until setItemId is called.
     */
    private long itemId = 0;// 用于事件上报区分不同的项目

    public WLVideoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WLVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WLVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated before findViewById, and videoView must exist
     * before initPlayerListeners registers on it.
     */
    public void init(@NonNull Context context) {
        handler = new Handler();
        MLog.i(TAG, "initVideoView: ");
        LayoutInflater.from(context).inflate(R.layout.video_view, this);
        // Added after inflation, so the preview container sits above the inflated children; a
        // controller view added later sits above it.
        initPreview();
        loadingBar = findViewById(R.id.loading);
        videoView = findViewById(R.id.video);
        // Focus is requested and abandoned by AudioFocusManager here, and onDetachedFromWindow
        // decides between release and pause, so the widget's own focus handling and detach release
        // are switched off.
        videoView.setHandleAudioFocus(false);
        videoView.setReleaseOnDetachFromWindow(false);
        initAudioFocus();
        initPlayerListeners();
    }

    private void initPreview() {
        // The null check keeps a repeated init from adding a second preview; the container copies
        // this view's background so the area around an unloaded image matches it.
        if(previewImage == null) {
            previewImage = new ETNetworkImageView(getContext());
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            imageContainer = new LinearLayout(getContext());
            imageContainer.addView(previewImage);
            if (getBackground() != null) {
                imageContainer.setBackground(getBackground());
            }
            addView(imageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Focus events act only while isPlaying() is true: gain sets volume to 1, a transient loss
     * mutes to 0 without pausing, and a permanent loss pauses.
     */
    private void initAudioFocus() {
        audioFocusManager = new AudioFocusManager(getContext());
        audioFocusManager.setFocusListener(new AudioFocusManager.FocusListener() {
            @Override
            void onFocusGain() {
                if (isPlaying()) {
                    setVolumeEnable(true);
                }
            }

            @Override
            void onFocusLossTransient() {
                if (isPlaying()) {
                    setVolumeEnable(false);
                }
            }

            @Override
            public void onFocusLoss() {
                //暂停
                if (isPlaying()) {
                    // pausePlayback also abandons focus, so after a permanent loss this view holds
                    // no focus request until the next start.
                    pausePlayback();
                }
            }

        });
    }

    private void initPlayerListeners() {
        // Error, completion, size and prepared callbacks are reposted through postOnUiThread, so
        // views and playState change on the handler's thread in the order the events were posted.
        videoView.setOnErrorListener(error -> {
            postOnUiThread(() -> {
                playState = PlayState.STATE_ERROR;
                if (playStatusListener != null) {
                    playStatusListener.onError();
                }
                if (mediaController != null) {
                    mediaController.onError();
                }
                hideLoadingBar();
                MLog.i(TAG, "onError: " + error.getMessage());
            });
            return false;
        });
        videoView.setOnCompletionListener(() -> {
            postOnUiThread(() -> {
                playState = PlayState.STATE_COMPLETED;
                if (playStatusListener != null) {
                    playStatusListener.onComplete();
                }
                if (mediaController != null) {
                    mediaController.onComplete();
                }
                // Completion shows the preview again, covering the last frame until a later start
                // reaches PLAYING.
                showPreview();
                hideLoadingBar();
            });
        });

        videoView.setOnVideoSizedChangedListener((width, height, pixelRatio) -> {
            postOnUiThread(() -> {
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(width, height);
                }
            });
        });

        // Not reposted: only this field is written, straight from the callback's thread.
        videoView.setOnBufferUpdateListener(percent -> {
            playInfo.bufferPercent = percent;
        });

        //拖动结束
        videoView.setOnSeekCompletionListener(() -> {
            MLog.i(TAG, "onSeekComplete: ");
        });

        videoView.setOnPreparedListener(() -> {
            postOnUiThread(() -> {
                if (mediaController != null) {
                    mediaController.onPrepared();
                }
                MLog.i(TAG, "onPrepared: ");
                // PREPARED is set before the autoplay start, which then sets STARTING; either
                // state can be promoted to PLAYING by the ready callback.
                playState = PlayState.STATE_PREPARED;
                if (autoPlay) {
                    startPlayback();
                }
            });
        });

        // Four overrides have bodies of their own: the Surface one, the one that only logs loading
        // changes, the playWhenReady/playbackState one and the ExoPlaybackException one. Every
        // other override passes its arguments unchanged to the same-named static method of b.
        videoView.setAnalyticsListener(new com.google.android.exoplayer2.a.a() {
            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int playbackState) {
                b.a(this, eventTime, playbackState);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, boolean playing) {
                b.a(this, eventTime, playing);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, Surface surface) {
                // The Surface callback is treated as the first rendered frame; the analytics
                // listener is called directly here, not through the handler.
                MLog.i(TAG, "onRenderedFirstFrame: ");
                if (analyticsListener != null) {
                    analyticsListener.onRenderedFirstFrame();
                }
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, boolean b) {
                MLog.i(TAG, "onLoadingChanged() called with:  isLoading = [" + b + "]");
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, boolean playWhenReady, int playbackState) {
                MLog.i(TAG, "onPlayerStateChanged() called with:  " +
                        "playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
                // Example: after startPlayback sets STARTING, a call with playWhenReady true and
                // state 3 sets PLAYING and hides the preview. The same call while PAUSED only
                // hides the bar and fires onBufferingEnd.
                postOnUiThread(() -> {
                    // playbackState: 2 buffering, 3 ready, 4 ended
                    if (playbackState == 2) {
                        // playState is IDLE only before the first prepared, start, pause, stop or
                        // error event, so buffering in that window shows no bar and sends no
                        // onBufferingStart.
                        if (playState != PlayState.STATE_IDLE) {
                            showLoadingBar();
                            if (bufferingListener != null) {
                                bufferingListener.onBufferingStart();
                            }
                        }
                    } else if (playbackState == 3
                            || playbackState == 4) {
                        if (playWhenReady && playbackState == 3
                                && (playState == PlayState.STATE_STARTING
                                || playState == PlayState.STATE_PREPARED)) {
                            playState = PlayState.STATE_PLAYING;
                            hidePreview();
                        }
                        // Ready and ended both end buffering, so onBufferingEnd can fire without
                        // an onBufferingStart, for example while still IDLE.
                        hideLoadingBar();
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingEnd();
                        }
                    } else {
                        // Any other state value only hides the bar and does not notify the
                        // buffering listener.
                        hideLoadingBar();
                    }
                });
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, ExoPlaybackException error) {
                // A null error skips the report but still reaches the analytics listener, with
                // source -1 and a placeholder exception, so the listener always gets a non-null
                // Exception.
                if (error != null) {
                    // error.a and error.b fill the code and renderer-index slots of the fail
                    // reason.
                    PlayerErrorReporter.reportLoadFailure(itemId, PlayerErrorReporter.buildFailReason(TextUtils.isEmpty(videoPath),
                            error.a, error.b, error.getMessage()));
                }
                if (analyticsListener != null) {
                    analyticsListener.onPlayerError(error == null ? -1 : error.a,
                            error == null ? new Exception("UnKnown") : error);
                }
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.a(this, eventTime);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, float volume) {
                b.a(this, eventTime, volume);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int width, int height) {
                b.a(this, eventTime, width, height);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int width, int height, int rotationDegrees, float pixelRatio) {
                b.a(this, eventTime, width, height, rotationDegrees, pixelRatio);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int count, long elapsedMs) {
                b.a(this, eventTime, count, elapsedMs);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedMs) {
                b.a(this, eventTime, bufferSize, bufferSizeMs, elapsedMs);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int trackType, Format format) {
                b.a(this, eventTime, trackType, format);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters) {
                b.a(this, eventTime, trackType, counters);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, int trackType, String decoderName, long durationMs) {
                b.a(this, eventTime, trackType, decoderName, durationMs);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, ao state) {
                b.a(this, eventTime, state);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, o audioAttributes) {
                b.a(this, eventTime, audioAttributes);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, Metadata metadata) {
                b.a(this, eventTime, metadata);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, TrackGroupArray trackGroups, q trackSelections) {
                b.a(this, eventTime, trackGroups, trackSelections);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, k.b loadEventInfo, k.c mediaLoadData) {
                b.a(this, eventTime, loadEventInfo, mediaLoadData);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, k.b loadEventInfo, k.c mediaLoadData, IOException error, boolean wasCanceled) {
                b.a(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, k.c mediaLoadData) {
                b.a(this, eventTime, mediaLoadData);
            }

            @Override
            public void a(com.google.android.exoplayer2.a.a.a_2 eventTime, Exception error) {
                b.a(this, eventTime, error);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.b(this, eventTime);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, int reason) {
                b.b(this, eventTime, reason);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, int loadTimeMs, long bytesLoaded, long bitrate) {
                b.b(this, eventTime, loadTimeMs, bytesLoaded, bitrate);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters) {
                b.b(this, eventTime, trackType, counters);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, k.b loadEventInfo, k.c mediaLoadData) {
                b.b(this, eventTime, loadEventInfo, mediaLoadData);
            }

            @Override
            public void b(com.google.android.exoplayer2.a.a.a_2 eventTime, k.c mediaLoadData) {
                b.b(this, eventTime, mediaLoadData);
            }

            @Override
            public void c(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.c(this, eventTime);
            }

            @Override
            public void c(com.google.android.exoplayer2.a.a.a_2 eventTime, int mode) {
                b.c(this, eventTime, mode);
            }

            @Override
            public void c(com.google.android.exoplayer2.a.a.a_2 eventTime, k.b loadEventInfo, k.c mediaLoadData) {
                b.c(this, eventTime, loadEventInfo, mediaLoadData);
            }

            @Override
            public void d(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.d(this, eventTime);
            }

            @Override
            public void d(com.google.android.exoplayer2.a.a.a_2 eventTime, int id) {
                b.d(this, eventTime, id);
            }

            @Override
            public void e(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.e(this, eventTime);
            }

            @Override
            public void f(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.f(this, eventTime);
            }

            @Override
            public void g(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.g(this, eventTime);
            }

            @Override
            public void h(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.h(this, eventTime);
            }

            @Override
            public void i(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.i(this, eventTime);
            }

            @Override
            public void j(com.google.android.exoplayer2.a.a.a_2 eventTime) {
                b.j(this, eventTime);
            }

        });

    }

    /**
     * The preview is shown on completion, on stop and when a preview image is set, and hidden only
     * when playback reaches PLAYING.
     */
    private void showPreview() {
        imageContainer.setVisibility(View.VISIBLE);
    }

    private void hidePreview() {
        imageContainer.setVisibility(View.GONE);
    }

    /**
     * mediaController must be non-null, since setMediaControl is called on it unconditionally. The
     * previous controller is only hidden, and the new controller's view is added on top of all
     * current children.
     */
    public void setMediaController(MediaController mediaController) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        this.mediaController = mediaController;
        this.mediaController.setMediaControl(mediaControl);
        if (this.mediaController.getView() != null) {
            addView(this.mediaController.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoPath(String path) {
        MLog.i(TAG, "setVideoPath: " + path);
        // When MovieousPlayer.a() returns an instance, it is cast and given the same i() call that
        // pausePlayback makes.
        if (MovieousPlayer.a() != null) {
            ((video.movieous.droid.player.c.a) MovieousPlayer.a()).i();
        }

        videoPath = path;
        if (mediaController != null) {
            mediaController.setVideoPath(path);
        }
        videoView.setVideoPath(path);
        if (autoPlay) {
            // Posted through the handler, so removeCallbacks in release or detach cancels a start
            // that is still pending.
            handler.postDelayed(this::startPlayback, 500);
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void startPlayback() {
        MLog.i(TAG, "startPlayVideo");
        // While the controller reports an ad showing, nothing is started and only the loading bar
        // is hidden.
        if(mediaController != null && mediaController.isAdShowing()) {
            hideLoadingBar();
        } else {
            // STARTING is set even when videoView.d() is true and the player calls are skipped.
            // onStart and the focus request happen only inside that branch, while the controller
            // is hidden and reshown in both cases.
            playState = PlayState.STATE_STARTING;
            if (!videoView.d()) {
                videoView.h();
                videoView.e();
                if (playStatusListener != null) {
                    playStatusListener.onStart();
                }
                audioFocusManager.requestFocus();
                if (MovieousPlayer.a() != null) {
                    ((video.movieous.droid.player.c.a) MovieousPlayer.a()).h();
                }
            }
            if (mediaController != null) {
                mediaController.hide();
                mediaController.show();
            }
        }
    }

    /**
     * Every effect, including the PAUSED state, onPause and abandoning focus, depends on
     * videoView.d() being true; otherwise the call does nothing.
     */
    public void pausePlayback() {
        if (videoView.d()) {
            videoView.f();
            if (playStatusListener != null) {
                playStatusListener.onPause();
            }
            audioFocusManager.abandonFocus();
            playState = PlayState.STATE_PAUSED;
            if (MovieousPlayer.a() != null) {
                ((video.movieous.droid.player.c.a) MovieousPlayer.a()).i();
            }
        }
    }

    /**
     * Unlike pause, the preview is shown even when videoView.d() is false; the listener gets
     * onComplete, not a separate stop event, and playState becomes COMPLETED.
     */
    public void stopPlayback() {
        if (videoView.d()) {
            videoView.g();
            if (playStatusListener != null) {
                playStatusListener.onComplete();
            }
            audioFocusManager.abandonFocus();
            playState = PlayState.STATE_COMPLETED;
        }
        showPreview();
    }

    /**
     * Same as startPlayback, except it makes only the h() call on the widget (no e()) and fires no
     * onStart.
     */
    public void restart() {
        MLog.i(TAG, "restart");
        if(mediaController != null && mediaController.isAdShowing()) {
            hideLoadingBar();
        } else {
            playState = PlayState.STATE_STARTING;
            if (!videoView.d()) {
                videoView.h();
                audioFocusManager.requestFocus();
                if (MovieousPlayer.a() != null) {
                    ((video.movieous.droid.player.c.a) MovieousPlayer.a()).h();
                }
            }
            if (mediaController != null) {
                mediaController.hide();
                mediaController.show();
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Calls c() on the widget, then hands it the stored path again; playState, the preview and
     * focus are left as they are, and after release the stored path is empty.
     */
    public void resetPlayer() {
        videoView.c();
        videoView.setVideoPath(videoPath);
    }

    /**
     * Adapter given to every controller; each method forwards to the outer view held in owner.
     */
    private MediaController.MediaControl mediaControl = new MediaController.MediaControl() {
        private WLVideoView owner = WLVideoView.this;

        @Override
        public void start() {
            owner.startPlayback();
        }

        @Override
        public void pause() {
            owner.pausePlayback();
        }

        @Override
        public void release() {
            owner.release();
        }

        @Override
        public void reset() {
            owner.resetPlayer();
        }

        @Override
        public void restart() {
            owner.restart();
        }

        @Override
        public void seekTo(long time) {
            owner.seekTo(time);
        }

        @Override
        public boolean isPlaying() {
            return owner.isPlaying();
        }

        @Override
        public PlayInfo getPlayInfo() {
            return owner.getPlayInfo();
        }
    };

    /**
     * Refreshes duration and position into the shared instance before returning it, so a caller
     * holding the object sees the values from its last call.
     */
    public PlayInfo getPlayInfo() {
        playInfo.duration = videoView.getDuration();
        playInfo.position = getCurrentDuration();
        return playInfo;
    }

    public void setVolumeEnable(boolean enable) {
        // Volume is binary here: 1.0 or 0.0. getVolumeEnable compares with exactly 1, so any other
        // volume reads as disabled.
        videoView.a(enable ? 1.0f : 0.0f);
    }

    public boolean getVolumeEnable() {
        return videoView.getVolume() == 1;
    }

    public void setShowLoadingView(boolean show) {
        this.showLoading = show;
    }

    /**
     * Shows the preview container before starting the load, so it covers the player again even if
     * PLAYING had hidden it.
     */
    public void setPreViewImage(String previewImageUrl) {
        showPreview();
        previewImage.loadImage(previewImageUrl,0);
    }

    /**
     * An exception anywhere in the try is only printed and skips the rest, so released stays false
     * and the path is kept if an earlier step throws; removeCallbacks also drops any pending
     * autoplay start.
     */
    public void release() {
        if (released) {
            return;
        }
        try {
            audioFocusManager.abandonFocus();
            videoView.a();
            removeCallbacks();
            released = true;
            videoPath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(long time) {
        videoView.a(time);
    }

    public boolean isPlaying() {
        return videoView.d();
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    /**
     * Returns the current playback position, not a duration; getPlayInfo stores it as position.
     */
    public long getCurrentDuration() {
        return videoView.getCurrentPosition();
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        this.releaseOnDetach = releaseOnDetach;
    }

    public void setOnPlayStatusChangeListener(VideoListeners.PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public void setOnVideoSizeChangedListener(VideoListeners.VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    public void setLoadingChangeListener(VideoListeners.BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    public void setOnAnalyticsListener(VideoListeners.VideoEventListener listener) {
        this.analyticsListener = listener;
    }

    private void showLoadingBar() {
        if (showLoading) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }

    }

    private void hideLoadingBar() {
        if(loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public ETNetworkImageView getPreViewImage() {
        return previewImage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        audioFocusManager.abandonFocus();
        if (releaseOnDetach) {
            release();
        } else {
            pausePlayback();
        }
        removeCallbacks();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 代表播放器播放的一些状态，主要用于控制 UI 显示
     */
    public interface PlayState {
        /**
         * Plain int codes compared with == against playState; only STARTING and PREPARED can be
         * promoted to PLAYING by the ready callback.
         */
        int STATE_IDLE = 0;         // 播放器创建
        int STATE_PREPARED = 1;     // 播放器 Prepared
        int STATE_STARTING = 2;     // 播放器开始播放
        int STATE_PAUSED = 3;       // 播放器暂停
        int STATE_PLAYING = 4;      // 视频播放中
        int STATE_COMPLETED = 5;    // 视频播放完成
        int STATE_ERROR = 6;        // 播放器播放异常
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Runnables run in posting order on the handler's Looper, and removeCallbacks drops any that
     * are still queued.
     */
    private void postOnUiThread(Runnable runnable) {
        if(handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * A null token removes every pending callback and message on this handler, including the
     * delayed autoplay start.
     */
    private void removeCallbacks() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
