package cn.ralvitor.ecalendar.utils;

import android.os.CountDownTimer;

/**
 * A countdown that tells its listener the time left at each interval and when it ends.
 */
public class CountDownHelper {

  /** A name hands on to its other name, so a listener gets the tick under either. */
  public interface CountDownListener {

    default void onTick(long millisUntilFinished) {
      onCountDownTick(millisUntilFinished);
    }

    default void onCountDownTick(long millisUntilFinished) {
    }

    default void onFinish() {
    }
  }

  private final CountDownTimer timer;

  public CountDownHelper(long millisInFuture, long interval, final CountDownListener listener) {
    timer = new CountDownTimer(millisInFuture, interval) {
      @Override
      public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
      }

      @Override
      public void onFinish() {
        listener.onFinish();
      }
    };
  }

  public void start() {
    timer.start();
  }

  public void cancel() {
    timer.cancel();
  }
}
