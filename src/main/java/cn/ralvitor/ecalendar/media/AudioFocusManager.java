/*
 * Wraps the system AudioManager to request and give back transient audio focus, turning each focus
 * change it reports into a call on one registered FocusListener. The same change-listener object
 * goes to both requestFocus and abandonFocus, so the abandon matches the earlier request.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    private FocusListener focusListener;
    private int focusState = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Maps gain to onFocusGain, both transient losses (including duck) to onFocusLossTransient,
     * and permanent loss to onFocusLoss. focusListener is read on every change, so one set later
     * still gets events; with none set, changes are dropped.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (null != this.focusListener) {
                    this.focusListener.onFocusGain();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (null != this.focusListener) {
                    this.focusListener.onFocusLossTransient();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (null != this.focusListener) {
                    this.focusListener.onFocusLoss();
                }
                break;
            default:
                break;
        }

    };

    private AudioManager audioManager;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus() {
        if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
            return;
        }
        if (audioManager == null) {
            return;
        }
        audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonFocus() {
        if (audioManager == null) {
            return;
        }
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * onFocusLoss has an empty default, so overriding it is optional. The two abstract methods are
     * package-private, so only subclasses in this package can implement them.
     */
    public static abstract class FocusListener {

        public void onFocusLoss() {

        }

        abstract void onFocusGain();

        abstract void onFocusLossTransient();
    }
}
