package cn.ralvitor.ecalendar.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.tools.life.ad.AdCacheManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;

/**
 * Plays the video of the cached ad named by the "item_id" argument, from its cover, and tells the
 * listener when the video plays and when it stops (paused, failed or done).
 */
public class PlayAdVideoFragment extends Fragment {

    public interface VideoEventListener {
        void onVideoPlayed();

        void onVideoStopped();
    }

    private WLVideoView videoView;
    private VideoEventListener listener;

    public static PlayAdVideoFragment newInstance(Bundle args) {
        PlayAdVideoFragment fragment = new PlayAdVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        videoView = new WLVideoView(inflater.getContext());
        videoView.setOnPlayStatusChangeListener(new VideoListeners.PlayStatusListener() {
            @Override
            public void onStart() {
                if (listener != null) listener.onVideoPlayed();
            }

            @Override
            public void onPause() {
                if (listener != null) listener.onVideoStopped();
            }

            @Override
            public void onError() {
                if (listener != null) listener.onVideoStopped();
            }

            @Override
            public void onComplete() {
                if (listener != null) listener.onVideoStopped();
            }
        });
        String itemId = getArguments() == null ? "" : getArguments().getString("item_id", "");
        AdDataImpl adData = AdCacheManager.getInstance().getAdData(itemId);
        if (adData != null && adData.isVideo()) {
            videoView.setPreViewImage(adData.getVideoCover());
            videoView.setAutoPlay(true);
            videoView.setVideoPath(adData.getVideoUrl());
        }
        return videoView;
    }

    public boolean isVolumeEnabled() {
        return videoView != null && videoView.getVolumeEnable();
    }

    public void setVolumeEnabled(boolean enabled) {
        if (videoView != null) {
            videoView.setVolumeEnable(enabled);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            videoView.release();
        }
    }
}
