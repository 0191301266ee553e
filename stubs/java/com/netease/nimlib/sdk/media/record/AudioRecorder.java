package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDurationSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                callback.onRecordReachedMaxTime(maxDurationSeconds);
            }
        }
    };
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDurationSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDurationSeconds = maxDurationSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + recordType.getFileSuffix());
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            file.delete();
            callback.onRecordFail();
            return;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxTimeReached, maxDurationSeconds * 1000L);
    }

    public int getCurrentRecordMaxAmplitude() {
        try {
            return recorder == null ? 0 : recorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Stops; a cancelled recording is deleted, a finished one handed on with its length in ms. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = System.currentTimeMillis() - startTime;
        boolean stopped = stop();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else if (!stopped) {
            file.delete();
            callback.onRecordFail();
        } else {
            callback.onRecordSuccess(file, length, recordType);
        }
    }

    /** Ends a recording that reached its limit; duration is in seconds. */
    public void handleEndRecord(boolean success, int duration) {
        if (recorder == null) {
            return;
        }
        boolean stopped = stop();
        if (success && stopped) {
            callback.onRecordSuccess(file, duration * 1000L, recordType);
        } else {
            file.delete();
            callback.onRecordFail();
        }
    }

    private boolean stop() {
        handler.removeCallbacks(maxTimeReached);
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        try {
            mediaRecorder.stop();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mediaRecorder.release();
        }
    }
}
