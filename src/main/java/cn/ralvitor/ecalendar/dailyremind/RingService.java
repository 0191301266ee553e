/*
 * Plays the sound and vibration for alarms, notices and daily reminders as a started, unbound
 * service. onCreate pauses other music, listens for phone calls and takes a wake lock. Each start
 * command reads its request from intent extras and passes it to handleRingRequest, which picks a
 * vibration pattern and a ringtone type and, for alarms, also raises the alarm volume step by
 * step. Playback, vibration and timers end either in stopMusic, which stops the service, or in
 * onDestroy, which also restores the saved alarm volume and releases the wake lock.
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;

import java.io.File;

public class RingService extends Service {
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    private Vibrator vibrator;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    /**
     * Call state read after the latest start command; the listener stops the service only when the
     * state leaves idle for a value different from this one.
     */
    private int callState;
    /**
     * Set once a player is prepared and started, and cleared on completion; while it is true, new
     * start commands are ignored.
     */
    private boolean prepared;
    private boolean isDailyRemind;
    private String ringPath;
    /**
     * Alarm volume before the ramp began; -1 means startRinging never ran, so onDestroy leaves the
     * volume alone.
     */
    private int originalVolume = -1;
    /**
     * Shared by the ramp thread and onDestroy: it is set while the thread runs, so a second ramp
     * does not start, and cleared to make a running loop exit.
     */
    private boolean volumeRamping = false;
    /**
     * Mask bit at the alarm stream's index, matching how the mode_ringer_streams_affected setting
     * marks each stream.
     */
    private static final int RINGER_AFFECTED_FLAG = 1 << AudioManager.STREAM_ALARM;
    public static final String DAILY_REMIND_KEY = "KEY_DAILY_REMIND";

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A call state other than idle that differs from the one seen at start ends the
            // ringing, with cleanup done by onDestroy.
            if ((state != TelephonyManager.CALL_STATE_IDLE)
                    && (state != callState)) {
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so other music stops before the reminder sounds.
        pauseMusic();
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        // Unregistered again in onDestroy.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Held until onDestroy, so the CPU keeps running while the sound plays with the screen
        // off.
        WakeLockHelper.acquireWakeLock(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts the service it can deliver a null intent; in that case nothing
        // is read and no request is handled.
        if (intent != null) {
            boolean isNotice = intent.getBooleanExtra("isNotice", false);
            // A missing ringState extra counts as vibrate mode.
            int ringState = intent.getIntExtra("ringState", RingStates.STATE_VIBRATE);
            isDailyRemind = intent.getBooleanExtra(DAILY_REMIND_KEY, false);
            ringPath = intent.getStringExtra("ringPath");
            boolean isNotNeedSnooze = intent.getBooleanExtra("isNotNeedSnooze", false);
            handleRingRequest(isNotice, ringState, isNotNeedSnooze);
            // Recorded after the request is handled, so the listener compares later changes
            // against the call state at this start.
            callState = telephonyManager.getCallState();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    Runnable stopRingRunnable = new Runnable() {

        @Override
        public void run() {
            stopMusic("5分钟了，停止");
        }

    };

    private void handleRingRequest(boolean isNotice, int ringState, boolean isNotNeedSnooze) {
        // Stops the sound from restarting when a start command arrives while a ringtone is already
        // prepared and playing.
        if(prepared){
            return;
        }
        MLog.d("isNotice--->" + isNotice);
        MLog.d("ringState--->" + ringState);
        MLog.d("isNotNeedSnooze--->" + isNotNeedSnooze);
        // During a call the request is dropped, with no sound and no vibration.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // Cancels any vibration left from an earlier start command before a new pattern
            // begins.
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            // A ring-stream volume of zero counts as silent, even though the sound itself plays on
            // the alarm stream.
            boolean silent = audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0;

            if (isDailyRemind) {
                if (silent) {
                    if (ringState == RingStates.STATE_VIBRATE) {
                        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                        // The pattern waits 1000 ms, vibrates 10 ms, pauses 100 ms and vibrates
                        // 1000 ms; a repeat index of -1 plays it once.
                        vibrator.vibrate(new long[]{1000, 10, 100, 1000}, -1);
                    }
                    // The single vibration is left to finish on its own while the service stops.
                    vibrator = null;
                    stopSelf();
                } else {
                    if (ringState == RingStates.STATE_VIBRATE) {
                        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                        // Repeat index 0 loops the pattern from its start until stopMusic or
                        // onDestroy cancels the vibrator.
                        vibrator.vibrate(new long[]{1000, 10, 100, 1000}, 0);
                    }
                    // Type 3 is a one-shot sound, and its completion ends the service.
                    playRingtone(3);
                }
            } else {
                // Notices take the same silent and non-silent paths as daily reminders but play
                // ringtone type 2.
                if (isNotice) {
                    if (silent) {
                        if (ringState == RingStates.STATE_VIBRATE) {
                            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(new long[]{1000, 10, 100, 1000}, -1);
                        }
                        vibrator = null;
                        stopSelf();
                    } else {
                        if (ringState == RingStates.STATE_VIBRATE) {
                            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(new long[]{1000, 10, 100, 1000}, 0);
                        }
                        playRingtone(2);
                    }
                } else {
                    if (ringState == RingStates.STATE_VIBRATE) {
                        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{1000, 10, 100, 1000}, 0);
                    }
                    // Any request that is neither a daily reminder nor a notice is treated as an
                    // alarm and rings with the volume ramp.
                    startRinging(isNotNeedSnooze);
                }
            }
        }
    }


    private void stopMusic(String from) {
        // The from text only labels the log line with the reason for stopping.
        MLog.d("RingService==stopMusic....>" + from);
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // stopSelf leads to onDestroy, which repeats this cleanup; the null checks there make the
        // second pass harmless.
        stopSelf();
    }

    // ringType: 1 = alarm (looping), 2 = notice, 3 = daily remind
    private void playRingtone(final int ringType) {
        // One player is reused across calls; reset puts an existing player back in its idle state
        // so a new data source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        if (ringType == 1) {
            // Only alarms loop, and a looping player never reaches completion, so an alarm ends
            // only through stopMusic, the 55-second timer or onDestroy.
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync below returns at once, so playback starts here when preparation
                // finishes.
                mp.start();
                prepared = true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reminder and notice sounds stop the service when they finish; an alarm reaching
                // completion only clears prepared.
                switch (ringType){
                    case 2:
                    case 3:
                        stopMusic("提醒类型的响铃完就停止");
                        break;
                }
                prepared = false;
            }
        });
        try {
            // Sources are tried in this order: the ringPath file if it exists, then for types 1
            // and 3 the bundled alarm_ring.mp3 asset, then the default notification sound; if none
            // is available the service stops.
            if(!TextUtils.isEmpty(ringPath) && new File(ringPath).exists()){
                mediaPlayer.setDataSource(ringPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.prepareAsync();
            }else{
                boolean useDefault = false;
                if (ringType == 1 || ringType == 3) {
                    AssetFileDescriptor afd = getApplication().getAssets().openFd("alarm_ring.mp3");
                    if (afd.getFileDescriptor() != null) {
                        // The asset is read through its descriptor's offset and length because it
                        // lies inside the APK, not in a file of its own.
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.prepareAsync();
                        useDefault = true;
                    }
                }

                if (!useDefault) {
                    Uri alertUri = RingtoneManager
                            .getActualDefaultRingtoneUri(this,
                                    RingtoneManager.TYPE_NOTIFICATION);
                    if (alertUri != null) {
                        mediaPlayer.setDataSource(this, alertUri);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.prepareAsync();
                    } else {
                        stopMusic("没有播放的uri");
                    }
                }
            }

        } catch (Exception e) {
            // Errors from opening or setting a source are printed and not rethrown, so the service
            // stays running without sound.
            e.printStackTrace();
        }
    }

    private void startRinging(boolean isNotNeedSnooze) {
        // The maximum alarm volume is the ramp's target; the current level is saved so onDestroy
        // can restore it.
        final int alarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // Raise the alarm volume one step per second
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (volumeRamping) {
                    return;
                }
                volumeRamping = true;
                int i = 1;
                // The loop ends when the step reaches the maximum, when the maximum is 0, or when
                // onDestroy clears volumeRamping; the step is clamped so it never goes past the
                // maximum.
                while (i != alarmVolume && alarmVolume != 0 &&  volumeRamping) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, i, 0);
                    i++;
                    if (i >= alarmVolume) {
                        i = alarmVolume;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                volumeRamping = false;
            }
        }).start();
        // Keep the alarm stream out of the streams affected by the ringer mode
        int ringer = Settings.System.getInt(getContentResolver(),
                "mode_ringer_streams_affected", 0);
        // Clears only the alarm bit, so the ringer's silent or vibrate mode no longer mutes the
        // alarm stream; the setting is written only if that bit was set.
        int alarm = ringer & (~RINGER_AFFECTED_FLAG);
        if (ringer != alarm) {
            // The platform can refuse writes to system settings; the exception is ignored and
            // ringing goes ahead.
            try {
                Settings.System.putInt(getContentResolver(),
                        "mode_ringer_streams_affected", alarm);
            } catch (Exception e) {
            }
        }
        playRingtone(1);

        if(isNotNeedSnooze){
            // Alarms without snooze stop after 55 seconds; onDestroy removes this callback if the
            // service ends first.
            handler.postDelayed(stopRingRunnable, 55 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the listener from calling stopSelf on a service that has already
        // ended.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        WakeLockHelper.releaseWakeLock();
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(originalVolume != -1){
            // Clearing the flag makes a running ramp thread leave its loop before the saved volume
            // is put back.
            volumeRamping = false;
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops a pending 55-second stop so it cannot run after the service has ended.
        handler.removeCallbacks(stopRingRunnable);
        MLog.d("RingService==onDestroy....>");
    }


    private void pauseMusic() {
        Intent intent = new Intent();
        // The pause command goes out as a broadcast, so only music players listening for this
        // action respond.
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }

}
