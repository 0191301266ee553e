/*
 * Supplies the recording setup and hand-off for the publish flow. The constructor wipes and
 * recreates a cache subdirectory, then builds a VideoRecordConfig with timestamped video and cover
 * paths and a 3 to 15 second duration range. The recording screen reads that config through
 * getRecordConfig and then calls prepareRecording or startRecording. Both of these open
 * PublishNewsActivity and return true, so the caller never finishes itself because of them.
 * onActivityResult relays a matching picker result on to PublishNewsActivity.
 */
package cn.ralvitor.ecalendar.publish.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.publish.PublishNewsActivity;
import cn.ralvitor.ecalendar.publish.video.record.RecordVideoHandler;
import cn.ralvitor.ecalendar.publish.video.record.VideoRecordConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布界面处理录制
 */
public class PublishVideoHandler implements RecordVideoHandler {

    public static final int MAX_DURATION_MS = 15 * 1000;
    public static final int MIN_DURATION_MS = 3 * 1000;

    public static final String DIR_NAME = "publish_video";


    private VideoRecordConfig config;

    private Context context;

    public PublishVideoHandler(Context context) {
        long time = System.currentTimeMillis();

        // Deleting the whole directory first means only one set of recording files exists at a
        // time, and any earlier video or cover in it is lost.
        String dir = context.getCacheDir() + File.separator + DIR_NAME;
        File file = new File(dir);
        if (file.exists()) {
            FileCache.deletePath(dir);
        }
        file.mkdirs();

        // Both files use the same timestamp, so the video and its cover pair up by name.
        String video = new File(dir, time + ".mp4").getAbsolutePath();
        String cover = new File(dir, time + ".jpg").getAbsolutePath();
        config = new VideoRecordConfig(video, cover, "", MAX_DURATION_MS, MIN_DURATION_MS);
        this.context = context;
    }


    @Override
    public boolean startRecording(Context context, VideoRecordConfig config, RecordVideoResult result, Bundle extras) {
        // A non-activity context skips the addImage call but still returns true.
        if (context instanceof Activity) {
            PublishNewsActivity.addImage((Activity) context, 0);
            return true;
        }
        return true;
    }

    @Override
    public boolean prepareRecording(Context context, VideoRecordConfig config, RecordVideoResult result, Bundle extras) {
        Intent intent = new Intent(context, PublishNewsActivity.class);
        // The result travels to PublishNewsActivity under record_result, together with the
        // recording screen's own launch extras.
        intent.putExtra("record_result", result);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public VideoRecordConfig getRecordConfig() {
        return config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (null == data) {
                return;
            }
            // Results are relayed only for request code 1000. publish_type is always 2, but the
            // data's extras are copied only when pictures or orientation is non-empty.
            if (requestCode == 1000) {
                Intent intent = new Intent(context, PublishNewsActivity.class);
                intent.putExtra("publish_type", 2);
                ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientation = data.getIntegerArrayListExtra("orientation");
                boolean hasPic = pictures != null && pictures.size() > 0;
                boolean hasOr = orientation != null && orientation.size() > 0;
                if (hasPic || hasOr) {
                    intent.putExtras(data);
                }
                context.startActivity(intent);
            }
        }
    }
}
