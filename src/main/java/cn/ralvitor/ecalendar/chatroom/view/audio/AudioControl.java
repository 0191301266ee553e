package cn.ralvitor.ecalendar.chatroom.view.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio clip at a time and reports start, progress and end to its listener.
 */
public abstract class AudioControl<T> {

    public interface PlayListener {
        void onProgress(PlayableAudio audio, long curPosition);

        void onPlayStart(PlayableAudio audio);

        void onPlayEnd(PlayableAudio audio);
    }

    private static final long PROGRESS_INTERVAL = 500;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PlayListener playListener;
    protected PlayableAudio playingAudio;
    private MediaPlayer mediaPlayer;
    private boolean earphoneMode;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && playingAudio != null) {
                if (playListener != null) {
                    playListener.onProgress(playingAudio, mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public PlayListener getPlayListener() {
        return playListener;
    }

    /** Earphone mode plays through the receiver instead of the speaker, from the next clip on. */
    public void setEarphoneMode(boolean earphoneMode) {
        this.earphoneMode = earphoneMode;
    }

    public boolean isPlaying() {
        return playingAudio != null;
    }

    /** Plays the clip after delayMillis, stopping the one that plays now. */
    protected void play(long delayMillis, final PlayableAudio audio) {
        stop();
        playingAudio = audio;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playingAudio != audio) {
                    return;
                }
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(earphoneMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
                    player.setDataSource(audio.getPath());
                    player.setOnCompletionListener(mp -> finish(audio));
                    player.setOnErrorListener((mp, what, extra) -> {
                        finish(audio);
                        return true;
                    });
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    player.release();
                    finish(audio);
                    return;
                }
                mediaPlayer = player;
                if (playListener != null) {
                    playListener.onPlayStart(audio);
                }
                handler.post(progress);
            }
        }, delayMillis);
    }

    private void finish(PlayableAudio audio) {
        if (playingAudio != audio) {
            return;
        }
        releasePlayer();
        playingAudio = null;
        if (playListener != null) {
            playListener.onPlayEnd(audio);
        }
        onPlayEnd(audio);
    }

    /** Called after a clip has ended by itself. */
    protected void onPlayEnd(PlayableAudio audio) {
    }

    public void stop() {
        PlayableAudio audio = playingAudio;
        releasePlayer();
        playingAudio = null;
        if (audio != null && playListener != null) {
            playListener.onPlayEnd(audio);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
