package cn.ralvitor.ecalendar.manager;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.ralvitor.ecalendar.common.AppConstants;

/**
 * Date text in a pattern, and text with a part in the theme color.
 */
public class DateUtil {

  public static String formatDate(String pattern, long time) {
    return CommonUtils.formatDate(time, pattern);
  }

  /** The text with each place the part stands in the theme color. */
  public static SpannableStringBuilder highlightText(String text, String part) {
    SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
    if (text == null || part == null || part.isEmpty()) {
      return builder;
    }
    int from = text.indexOf(part);
    while (from >= 0) {
      builder.setSpan(new ForegroundColorSpan(AppConstants.THEME_COLOR), from, from + part.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      from = text.indexOf(part, from + part.length());
    }
    return builder;
  }
}
