/*
 * Groups the callback interfaces WLVideoView uses to report playback status, video size,
 * buffering, first-frame and player-error events to its owner.
 */
package cn.ralvitor.ecalendar.media;

public interface VideoListeners  {
    interface PlayStatusListener {
        void onStart();
        void onPause();
        void onError();
        void onComplete();
    }

    interface VideoSizeListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    interface BufferingListener {
        void onBufferingStart();
        void onBufferingEnd();
    }
    interface VideoEventListener  {
        void onRenderedFirstFrame();
        void onPlayerError(int errorSource, Exception error);
    }

    /**
     * Gives both callbacks empty bodies, so a listener can override only the one it needs.
     */
    abstract class VideoEventAdapter implements VideoEventListener {
        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onPlayerError(int errorSource, Exception error) {

        }

    }
}
