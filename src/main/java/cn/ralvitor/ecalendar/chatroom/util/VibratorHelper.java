/*
 * Holds one lazily created wrapper around the system vibrator taken from
 * ApplicationManager.appContext. It offers a short buzz, a repeating pattern and a cancel call.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.content.Context;
import android.os.Vibrator;

import cn.ralvitor.ecalendar.common.ApplicationManager;

public class VibratorHelper {
    private static VibratorHelper instance;
    private Vibrator vibrator;

    private VibratorHelper() {
        vibrator = (Vibrator) ApplicationManager.appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorHelper getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (VibratorHelper.class) {
                if (instance == null) {
                    instance = new VibratorHelper();
                }
            }
        }
        return instance;
    }

    public void vibrate() {
        vibrator.vibrate(50);
    }

    public void vibratePattern(long[] pattern) {
        if (vibrator != null) {
            // Repeat index 0 loops the pattern from its start until cancelVibration is called.
            vibrator.vibrate(pattern, 0);
        }
    }

    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
