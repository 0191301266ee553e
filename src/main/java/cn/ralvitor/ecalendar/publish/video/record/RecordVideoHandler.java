/*
 * Contract for a video recording flow: a handler supplies its VideoRecordConfig, then is asked to
 * prepare and to start recording with a context, config, result holder and saved state, and
 * receives activity results passed back to it.
 */
package cn.ralvitor.ecalendar.publish.video.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;

public interface RecordVideoHandler {
    VideoRecordConfig getRecordConfig();
    boolean prepareRecording(Context mContext, VideoRecordConfig config, RecordVideoResult result, Bundle savedInstanceState);
    boolean startRecording(Context mContext, VideoRecordConfig config, RecordVideoResult result, Bundle savedInstanceState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
