/*
 * Contract between the video view and a pluggable control overlay. The view pushes player events
 * and the path into the controller, and hands it a MediaControl through which the overlay drives
 * playback and reads PlayInfo.
 */
package cn.ralvitor.ecalendar.media;

import android.view.View;

public interface MediaController {
    void setMediaControl(MediaControl mediaControl);
    void show();
    void hide();
    View getView();
    void onError();
    void onPrepared();
    void onComplete();
    void pause();
    void setVideoPath(String videoPath);
    boolean isAdShowing();
    boolean isFullScreen();
    interface MediaControl {
        void start();
        void restart();
        void pause();
        void seekTo(long time);
        void release();
        void reset();
        boolean isPlaying();
        PlayInfo getPlayInfo();
    }
}
