package video.movieous.droid.player.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.a.a;

/**
 * Stand-in for the Movieous player SDK's video view (a video engine that no registry serves): a
 * plain player that decodes nothing. A path makes it prepared; start, pause, stop, seek, volume and
 * release keep their state, and the position runs with the clock while it plays. The listeners and
 * the analytics listener hear the matching events (state 3 ready, 4 ended). The shrunk names are
 * the callers': d() is playing, e() start, h() restart, f() pause, g() stop, c() reset, a()
 * release, a(long) seek, a(float) volume.
 */
public class VideoView extends FrameLayout {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(Exception e);
    }

    public interface OnVideoSizedChangedListener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface OnBufferUpdateListener {
        void onBufferingUpdate(int percent);
    }

    public interface OnSeekCompletionListener {
        void onSeekComplete();
    }

    private String path;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private float volume = 1f;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompletionListener seekListener;
    private a analyticsListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleAudioFocus(boolean handle) {
    }

    public void setReleaseOnDetachFromWindow(boolean release) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnVideoSizedChangedListener(OnVideoSizedChangedListener l) {
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener l) {
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener l) {
        seekListener = l;
    }

    public void setAnalyticsListener(a l) {
        analyticsListener = l;
    }

    /** An empty path is an error; any other makes the player prepared at position 0. */
    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
        position = 0;
        prepared = path != null && path.length() > 0;
        if (!prepared) {
            if (errorListener != null) {
                errorListener.onError(new IllegalArgumentException("no video path"));
            }
        } else if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    public boolean d() {
        return playing;
    }

    public void e() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        stateChanged(true, 3);
    }

    public void h() {
        e();
    }

    public void f() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            stateChanged(false, 3);
        }
    }

    public void g() {
        boolean was = playing;
        position = getCurrentPosition();
        playing = false;
        if (was) {
            stateChanged(false, 4);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    }

    public void c() {
        playing = false;
        prepared = false;
        position = 0;
    }

    public void a() {
        c();
        path = null;
    }

    public void a(long time) {
        position = Math.max(0, time);
        startedAt = SystemClock.uptimeMillis();
        if (seekListener != null) {
            seekListener.onSeekComplete();
        }
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Nothing is decoded, so the length of the video is unknown: 0. */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    private void stateChanged(boolean playWhenReady, int state) {
        if (analyticsListener != null) {
            analyticsListener.a(new a.a_2(SystemClock.elapsedRealtime(), getCurrentPosition()), playWhenReady, state);
        }
    }
}
