/*
 * Detail body holding one video player. bindImages passes the first three URL-list entries to the
 * player and parses the third as a length. When playback starts, it records the time and notifies
 * the inherited listener with the player, item and position. When playback stops, it reports a
 * play event with watched time, length and end position. The list-state callbacks drive the
 * player: onLoadMore gives it focus, onRetry releases it and onEmpty pauses it.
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

public class VideoBaseItem extends FishDetailHolder implements ListStateListener {

    private VideoLayout videoLayout;
    /**
     * Wall-clock time of the last play start in milliseconds; it is reset to 0 after each stop
     * report.
     */
    private long playStartTime;

    public VideoBaseItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_video_base_heng_detail, parent, true);
        videoLayout = view.findViewById(R.id.video_layout);
        // Release is not tied to detaching, so it is left to an explicit call such as the one in
        // onRetry.
        videoLayout.setReleaseOnDetachFromWindow(false);
        videoLayout.setOnVideoStatusListener(new VideoLayout.VideoStatusListener() {
            @Override
            public void onPlayStarted() {
                playStartTime = System.currentTimeMillis();
                if (listener != null)
                    listener.onItemClick(videoLayout, item, position);
            }

            @Override
            public void onPlayStopped() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Watched time is capped at the video length. Starting 10000 ms earlier with a
                    // length value of 8000 reports 8000. If stop fires while playStartTime is
                    // still 0, duration is the full current time and is capped the same way.
                    long duration = System.currentTimeMillis() - playStartTime;
                    // Reads the same third URL entry that bindImages parses; a missing or
                    // non-numeric entry throws and skips the report.
                    long videoLength = Long.parseLong(item.getUrls().get(2));
                    jsonObject.put("play_time", duration > videoLength ? videoLength : duration);
                    jsonObject.put("total_time", videoLength);
                    jsonObject.put("end_time", videoLayout.getCurrentDuration());
                    EventReporter.report("play", item.getId(), 7, 0, "", jsonObject
                            .toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Resetting in finally runs even when building or sending the report fails.
                    playStartTime = 0;
                }
            }
        });
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        try {
            videoLayout.setVisibility(View.VISIBLE);
            // Entries 0 and 1 are passed as they are, and entry 2 is parsed as a long. With fewer
            // than three entries or a bad number, the exception is printed and the layout stays
            // visible without a new video.
            videoLayout.setVideo(imageUrls.get(0), imageUrls.get(1), Long.parseLong(imageUrls.get(2)));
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
        if (videoLayout != null) videoLayout.pause();
    }
}
