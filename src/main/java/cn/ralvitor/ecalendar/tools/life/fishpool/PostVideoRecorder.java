/*
 * Builds a fixed recording configuration for post videos: output video and cover image paths in an
 * app-cache subfolder, a 3 to 15 second duration range, and no filter or crop. The handler
 * callbacks take no action and return false.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.publish.video.record.VideoRecordConfig;
import cn.ralvitor.ecalendar.publish.video.record.RecordVideoHandler;

import java.io.File;

public class PostVideoRecorder implements RecordVideoHandler {
    public static final String VIDEO_DIR_NAME = "post_video";
    public static final int MAX_DURATION_MS = 15 * 1000;
    public static final int MIN_DURATION_MS = 3 * 1000;
    private VideoRecordConfig recordConfig;

    public PostVideoRecorder(Context context) {
        // One timestamp names both files, so a video and its cover share a base name, NNN.mp4 and
        // NNN.jpg.
        long currentTime = System.currentTimeMillis();
        String dirPath = context.getCacheDir() + File.separator + VIDEO_DIR_NAME;
        File dir = new File(dirPath);
        // mkdirs creates the cache subfolder and any missing parents before the paths are used.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String videoPath = new File(dirPath, currentTime + ".mp4").getAbsolutePath();
        String imagePath = new File(dirPath, currentTime + ".jpg").getAbsolutePath();
        // Durations are in milliseconds: 15000 at most and 3000 at least.
        recordConfig = new VideoRecordConfig(videoPath,imagePath,"",MAX_DURATION_MS,MIN_DURATION_MS);
        recordConfig.enableFilter = false;
        recordConfig.enableCrop = false;
    }

    @Override
    public VideoRecordConfig getRecordConfig() {
        return recordConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public boolean prepareRecording(Context context, VideoRecordConfig config, RecordVideoResult recordVideoResult, Bundle bundle) {
        return false;
    }

    @Override
    public boolean startRecording(Context context, VideoRecordConfig config, RecordVideoResult recordVideoResult, Bundle bundle) {
        return false;
    }
}
