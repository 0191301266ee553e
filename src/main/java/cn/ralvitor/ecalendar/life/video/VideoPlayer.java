/*
 * Wraps a single MediaPlayer that all video views share through a lazily built singleton. play and
 * playWithMute reset the player, remember the url and the owning view, then prepare
 * asynchronously; MediaPlayer callbacks are forwarded to one MediaPlayerListener. The state field
 * tracks IDLE, PREPARING, PLAYING and PAUSED, so the getters return defaults while nothing is
 * playable. Views decide ownership by comparing their url with getUrl, and reset or release send
 * the owning view back to idle through stopPlayback. The normal/fullscreen mode shared by views is
 * also stored here.
 */
package cn.ralvitor.ecalendar.life.video;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ETVideoBaseView;

/**
 * The instance registers itself for the four MediaPlayer callbacks in the constructor.
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener{

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * Stored whenever the player is reset or released, so a view's url comparison fails after
     * either.
     */
    public static final String DEFAULT_URL = "-1";

    /**
     * The view currently showing playback; reset and release call its stopPlayback and then forget
     * it.
     */
    private ETVideoBaseView videoView;

    public int getState() {
        return state;
    }

    private int state = STATE_IDLE;

    public String getUrl() {
        return url;
    }

    private String url = DEFAULT_URL;
    /**
     * Last percentage from onBufferingUpdate; reset and release clear it to 0.
     */
    private int bufferPercent;

    private MediaPlayer mediaPlayer;
    private static VideoPlayer instance;
    /**
     * synchronized so concurrent first calls build one instance; release sets instance to null,
     * and the next call builds a new MediaPlayer.
     */
    public static synchronized VideoPlayer getInstance(){
        if(instance == null){
            instance = new VideoPlayer();
        }
        return instance;
    }

    private VideoPlayer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    // 0 为普通模式，1 为全屏
    public int mode = 0;

    public int getMode() {
        return mode;
    }

    /**
     * Returns 0 when the call throws, for example after release has set mediaPlayer to null.
     */
    public int getVideoWidth(){
        try {
            return mediaPlayer.getVideoWidth();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public int getVideoHeight(){
        try {
            return mediaPlayer.getVideoHeight();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only one listener is held: the last view to call setListener receives every callback, and
     * reset does not clear it.
     */
    private MediaPlayerListener listener;
    public void setListener(MediaPlayerListener listener){
        this.listener = listener;
    }

    @TargetApi(14)
    public void play(String url, Surface surface, ETVideoBaseView videoView){
        playWithMute(url, surface, videoView, false);
    }

    /**
     * reset runs first, so the previous view is stopped and detached before this url and view are
     * stored. prepareAsync returns at once and onPrepared later notifies the listener. Any
     * failure, such as a bad data source, stops the given view and reports onMediaError.
     */
    @TargetApi(14)
    public void playWithMute(String url, Surface surface, ETVideoBaseView videoView, boolean isMute){
        try {
            reset();
            this.url = url;
            this.videoView = videoView;
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            // Set before prepareAsync so isPlayable stays false until start() marks PLAYING.
            state = STATE_PREPARING;
            mediaPlayer.prepareAsync();
            if (isMute) {
                setVolume(0f, 0f);
            } else {
                setVolume(1.0f, 1.0f);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(videoView != null){
                videoView.stopPlayback();
            }
            if(listener != null){
                listener.onMediaError();
            }
        }
    }

    @TargetApi(14)
    public void setSurface(Surface surface){
        mediaPlayer.setSurface(surface);
    }

    public void setVolume(float left, float right){
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Marks PLAYING and keeps the owning view's screen on; pause, reset and release clear that
     * flag again.
     */
    public void start(){
        try {
            state = STATE_PLAYING;
            mediaPlayer.start();
            if(videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(videoView != null){
                videoView.stopPlayback();
            }
            if(listener != null){
                listener.onMediaError();
            }
        }
    }

    /**
     * False while IDLE or PREPARING, which includes buffering after onInfo reports
     * BUFFERING_START; the getters below then return -1 or 0 instead of querying the MediaPlayer.
     */
    public boolean isPlayable(){
        return mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING;
    }

    public int getDuration () {
        if(isPlayable()){
            return mediaPlayer.getDuration();
        }else{
            return -1;
        }
    }

    public int getCurrentPosition(){
        if(isPlayable()){
            return mediaPlayer.getCurrentPosition();
        }else{
            return 0;
        }
    }

    public int getBufferPercent(){
        if(isPlayable()){
            return bufferPercent;
        }else{
            return 0;
        }
    }

    public void seekTo(int newPosition) {
        if(isPlayable()) {
            mediaPlayer.seekTo(newPosition);
        }
    }

    public void pause(){
        try{
            state = STATE_PAUSED;
            mediaPlayer.pause();
            if(videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(videoView != null){
                videoView.stopPlayback();
            }
            if(listener != null){
                listener.onMediaError();
            }
        }
    }


    /**
     * Returns state, url and buffer percent to their defaults and resets the MediaPlayer so it can
     * be reused; the stored view gets stopPlayback and loses keep-screen-on, then is forgotten.
     * The listener is kept.
     */
    public void reset(){
        try{
            CommonUtils.noOpStringE("jdoe reset mediaPlayer");
            state = STATE_IDLE;
            url = DEFAULT_URL;
            bufferPercent = 0;
            mediaPlayer.reset();
            if(videoView != null) {
                videoView.stopPlayback();
                videoView.setKeepScreenOn(false);
                videoView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(videoView != null){
                videoView.stopPlayback();
            }
            if(listener != null){
                listener.onMediaError();
            }
        }
    }

    /**
     * Unlike reset, this frees the MediaPlayer and drops the singleton, so getInstance builds a
     * new player on its next call.
     */
    public void release(){
        try{
            state = STATE_IDLE;
            url = DEFAULT_URL;
            bufferPercent = 0;
            mediaPlayer.release();
            mediaPlayer = null;
            instance = null;
            if(videoView != null) {
                videoView.stopPlayback();
                videoView.setKeepScreenOn(false);
                videoView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(videoView != null){
                videoView.stopPlayback();
            }
            if(listener != null){
                listener.onMediaError();
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if(listener != null){
            listener.onMediaPrepared();
        }
    }

    /**
     * Buffering start moves the state back to PREPARING; buffering end restores PLAYING only from
     * PREPARING, so a pause made during buffering stays PAUSED. Returning false reports the info
     * as unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
            state = STATE_PREPARING;
            if(listener != null){
                listener.onMediaBuffering();
            }
        }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
            if(state == STATE_PREPARING){
                state = STATE_PLAYING;
            }
            if(listener != null){
                listener.onMediaBufferingEnd();
            }
        }
        return false;
    }

    /**
     * The listener runs before reset, so it still sees the loaded url; reset then sets the url to
     * DEFAULT_URL and sends the view to idle.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(listener != null){
            listener.onMediaCompletion();
        }
        reset();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.bufferPercent = percent;
    }

}
