package cn.ralvitor.ecalendar.life.video;

/**
 * What VideoPlayer tells the one view that plays through it: prepared, buffering started and
 * ended, completed, failed.
 */
public interface MediaPlayerListener {
    void onMediaPrepared();

    void onMediaBuffering();

    void onMediaBufferingEnd();

    void onMediaCompletion();

    void onMediaError();
}
