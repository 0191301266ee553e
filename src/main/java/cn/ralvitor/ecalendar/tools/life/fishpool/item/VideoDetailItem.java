/*
 * A FishDetailHolder variant whose content area is a video player. inflateContent attaches the
 * video layout and listens for playback. When play starts, it records the position and forwards a
 * click to the item listener. When play stops, it reports a "play" event with the time played.
 * bindImages reads the list as entry 0, entry 1 and a numeric duration at entry 2. The list-state
 * callbacks map to focus, release and pause on the player.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.tools.life.fishpool.VideoLayout;
import cn.ralvitor.ecalendar.tools.life.fishpool.listener.ListStateListener;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoDetailItem extends FishDetailHolder implements ListStateListener {
    private VideoLayout videoLayout;
    /**
     * Player position when playback started; reset to 0 after every stop report.
     */
    private long startPosition;

    public VideoDetailItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        // Because attachToRoot is true, the returned view is the parent itself, and the player is
        // found inside it.
        View videoView = inflater.inflate(R.layout.layout_video_base_shu_detail, parent, true);
        videoLayout = videoView.findViewById(R.id.video_layout);
        // The player is not released on detach; release comes through onRetry instead.
        videoLayout.setReleaseOnDetachFromWindow(false);
        videoLayout.setOnVideoStatusListener(new VideoLayout.VideoStatusListener() {
            @Override
            public void onPlayStarted() {
                startPosition = videoLayout.getCurrentDuration();
                if (listener != null) {
                    listener.onItemClick(videoLayout, item, position);
                }
            }

            @Override
            public void onPlayStopped() {
                try {
                    JSONObject object = new JSONObject();
                    long endPosition = videoLayout.getCurrentDuration();
                    // Played time and end position are clamped to the total duration. For example,
                    // start 10000, end 95000 and total 90000 give end 90000 and play time 85000.
                    long playTime = endPosition - startPosition;
                    long totalDuration = Long.parseLong(item.getUrls().get(2));
                    endPosition = endPosition > totalDuration ? totalDuration : endPosition;
                    playTime = playTime > totalDuration ? totalDuration : playTime;
                    object.put("play_time", playTime);
                    object.put("total_time", totalDuration);
                    object.put("end_time", endPosition);
                    EventReporter.report("play", item.getId(), 7, 0, "", object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    startPosition = 0;
                }
            }
        });
        return videoView;
    }

    @Override
    public void bindImages(ArrayList<String> urls) {
        try {
            videoLayout.setVisibility(View.VISIBLE);
            // With fewer than three entries or a non-numeric third entry, the call throws and is
            // caught, leaving the player visible but without a video.
            videoLayout.setVideo(urls.get(0), urls.get(1), Long.parseLong(urls.get(2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        if (videoLayout != null) {
            videoLayout.onFocusGained();
        }
    }

    @Override
    public void onRetry() {
        if (videoLayout != null) {
            videoLayout.release();
        }
    }

    @Override
    public void onEmpty() {
        if (videoLayout != null) {
            videoLayout.pause();
        }
    }
}
