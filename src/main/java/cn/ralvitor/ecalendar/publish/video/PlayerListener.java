package cn.ralvitor.ecalendar.publish.video;

/**
 * Receives the events of one VideoPlayer; each does nothing until a listener overrides it.
 */
public class PlayerListener {

    public void onPrepared() {
    }

    public void onStarted() {
    }

    public void onPaused() {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onSeekComplete() {
    }

    public void onCompletion() {
    }

    public void onError() {
    }
}
