package cn.ralvitor.ecalendar.dailyremind;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingServiceTest {

    @Test
    public void theDailyRingPlaysOnceWithVibrationAndThenStops() {
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        boolean[] played = new boolean[1];
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            played[0] = true;
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // As the daily remind screen starts it: ring state left at its default (vibrate).
        Intent ring = new Intent(app, RingService.class).putExtra(RingService.DAILY_REMIND_KEY, true);
        ServiceController<RingService> service = Robolectric.buildService(RingService.class, ring).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(played[0]);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aSilentDailyRemindVibratesOnceAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        Intent ring = new Intent(app, RingService.class).putExtra(RingService.DAILY_REMIND_KEY, true);
        ServiceController<RingService> service = Robolectric.buildService(RingService.class, ring).create().startCommand(0, 1);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
