// Stand-in for Pangle (ByteDance ad SDK) com.bytedance.sdk.openadsdk.TTFeedAd: a feed ad that may hold a video.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
    double getVideoDuration();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
