/*
 * Wraps one MediaPlayer with its own state field and fans the player's callbacks out to a list of
 * PlayerListener objects. A typical sequence is open (reset, set the source, prepareAsync), after
 * which onPrepared marks the player ready. If playWhenReady was set, onPrepared also starts
 * playback before listeners hear onPrepared. start and pause act only once prepared, and the
 * position, buffer and seek methods act only while isPlaying is true. Exceptions from the player
 * are caught, printed and, in most methods, reported through each listener's onError instead of
 * being thrown. release nulls the MediaPlayer, so after it a call to open only ends in onError.
 */
package cn.ralvitor.ecalendar.publish.video;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING = 5;

    /**
     * Sentinel held in dataSource while nothing is loaded; reset and release restore it.
     */
    public static final String NO_SOURCE = "-1";

    private ArrayList<PlayerListener> listeners = new ArrayList<>();

    private int state = STATE_IDLE;

    private String dataSource = NO_SOURCE;

    private boolean playWhenReady = false; //如果准备完成，立即播放

    /**
     * Remembered so that onPrepared can reapply it to the prepared player.
     */
    private boolean looping = false;

    /**
     * Set by onPrepared and cleared only by reset. Completion leaves it true, so start can replay
     * without reopening.
     */
    private boolean prepared = false;

    /**
     * Last percentage from onBufferingUpdate; reset and release set it back to 0.
     */
    private int bufferPercent;

    private boolean muted = false;

    private MediaPlayer mediaPlayer = new MediaPlayer();

    private VideoPlayer() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * Although synchronized, each call returns a fresh instance with its own MediaPlayer, so
     * nothing is shared between instances.
     */
    public static synchronized VideoPlayer create() {
        return new VideoPlayer();
    }

    @TargetApi(14)
    public void setSurface(Surface surface) {
        try {
            mediaPlayer.setSurface(surface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(14)
    public void open(String url) {
        try {
            // Resetting first returns the MediaPlayer to its idle state, which setDataSource
            // requires. It also clears the surface, so setSurface must be called again after open.
            reset();
            dataSource = url;
            prepareSource(url);
        } catch (Exception ex) {
            ex.printStackTrace();
            for (PlayerListener listener : listeners) {
                listener.onError();
            }
        }
    }

    public void setLooping(boolean looping) {
        try {
            this.looping = looping;
            mediaPlayer.setLooping(looping);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * prepareAsync returns at once. The player becomes usable only when onPrepared fires, so state
     * stays PREPARING until then.
     */
    void prepareSource(String url) throws IOException {
        mediaPlayer.setDataSource(url);
        state = STATE_PREPARING;
        mediaPlayer.prepareAsync();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void start() {
        // A second start while playing is ignored. Before onPrepared nothing happens and no
        // listener is told, so callers wanting autoplay use setPlayWhenReady instead.
        if (state == STATE_PLAYING)
            return;
        try {
            if (prepared) {
                state = STATE_PLAYING;
                mediaPlayer.start();

                for (PlayerListener listener : listeners) {
                    listener.onStarted();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            for (PlayerListener listener : listeners) {
                listener.onError();
            }
        }
    }

    public boolean isPlaying() {
        // PAUSED and BUFFERING pass the state checks, so the answer then rests on
        // MediaPlayer.isPlaying. After release, the null check gives false.
        return mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        int duration = -1;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return duration;
    }

    public int getCurrentPosition() {
        // A paused or completed player reports 0 here, not its real position.
        return isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercent() {
        return isPlaying() ? bufferPercent : 0;
    }

    public void seekTo(int mesc) {
        // A seek is dropped unless the player is playing. When a seek completes, onSeekComplete
        // calls start.
        if (isPlaying()) {
            mediaPlayer.seekTo(mesc);
        }
    }

    public void pause() {
        try {
            // Only a PLAYING player pauses; in BUFFERING or PAUSED state the call does nothing.
            if (prepared && state == STATE_PLAYING) {
                state = STATE_PAUSED;
                mediaPlayer.pause();
                for (PlayerListener listener : listeners) {
                    listener.onPaused();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            for (PlayerListener listener : listeners) {
                listener.onError();
            }
        }
    }

    public void reset() {
        try {
            dataSource = NO_SOURCE;
            bufferPercent = 0;
            prepared = false;
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            if (state != STATE_IDLE)
                state = STATE_IDLE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void release() {
        try {
            // State and source are cleared before the null check, so a second release still resets
            // these fields and then returns.
            if (state != STATE_IDLE) {
                state = STATE_IDLE;
            }
            dataSource = NO_SOURCE;
            bufferPercent = 0;
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            // With the field nulled, later calls either fail inside their try blocks or are
            // skipped by null checks.
            mediaPlayer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            for (PlayerListener listener : listeners) {
                listener.onError();
            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mediaPlayer.setLooping(looping);
        // playWhenReady is one-shot: it is cleared here, so a later open does not autoplay unless
        // the flag is set again. start runs first, so listeners get onStarted before onPrepared.
        if (playWhenReady && state == STATE_PREPARING) {
            playWhenReady = false;
            start();
        }
        for (PlayerListener listener : listeners) {
            listener.onPrepared();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end overwrite state directly; the end event sets PLAYING whatever
        // the state was before.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            state = STATE_BUFFERING;
            for (PlayerListener listener : listeners) {
                listener.onBufferingStart();
            }
            // buffer indicator show
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // buffer indicator hide
            state = STATE_PLAYING;
            for (PlayerListener listener : listeners) {
                listener.onBufferingEnd();
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true after completion, so start can play the same source again from the
        // IDLE state.
        state = STATE_IDLE;

        for (PlayerListener listener : listeners) {
            listener.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        for (PlayerListener listener : listeners) {
            listener.onBufferingUpdate(percent);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getState() {
        return state;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getVideoWidth() {
        try {
            return mediaPlayer.getVideoWidth();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public int getVideoHeight() {
        try {
            return mediaPlayer.getVideoHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (PlayerListener listener : listeners) {
            listener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. The state field is left unchanged.
        return true;
    }

    public void addListener(PlayerListener listener) {
        // Nulls and duplicates are ignored, so each listener is notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Resumes playback after each seek. Because seekTo runs only while playing, start usually
        // returns early on its PLAYING check.
        start();
        for (PlayerListener listener : listeners) {
            listener.onSeekComplete();
        }
    }


    public boolean toggleMute() {
        if (mediaPlayer != null) {
            // Flips between full and zero volume and returns the new flag. From unmuted, this sets
            // 0, 0 and returns true. After release nothing changes and the current flag is
            // returned.
            mediaPlayer.setVolume(muted ? 1.0f : 0.0f, muted ? 1.0f : 0.0f);
            muted = !muted;
        }
        return muted;
    }

    public void togglePlayPause() {
        if (mediaPlayer != null) {
            // A paused, completed or prepared-but-unstarted player is started. A buffering player
            // that isPlaying reports as playing goes to pause, which then does nothing.
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

}
