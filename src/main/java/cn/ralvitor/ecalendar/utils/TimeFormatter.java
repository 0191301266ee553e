package cn.ralvitor.ecalendar.utils;

/**
 * Seconds as the two-digit hours, minutes and seconds of a countdown.
 */
public class TimeFormatter {

  /** {"HH", "mm", "ss"}; 3725 gives {"01", "02", "05"}; a negative value counts as 0. */
  public static String[] toHourMinuteSecond(int seconds) {
    seconds = Math.max(seconds, 0);
    return new String[] {two(seconds / 3600), two(seconds % 3600 / 60), two(seconds % 60)};
  }

  public static String[] splitDuration(int seconds) {
    return toHourMinuteSecond(seconds);
  }

  private static String two(int value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }
}
