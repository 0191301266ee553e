package cn.ralvitor.ecalendar.shortvideo;

/**
 * Interface for views that support video playback control.
 */
public interface ShortVideoPlayable {
    void startPlayback();

    void pausePlayback();

    int getVideoId();

    void releasePlayer();

    /** The page's position in the list. */
    int getIndex();
}
