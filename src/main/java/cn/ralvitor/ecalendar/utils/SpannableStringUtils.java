package cn.ralvitor.ecalendar.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import cn.ralvitor.ecalendar.common.ApplicationManager;

/**
 * Builds styled text piece by piece: append a piece, then style it (color, bold, size, click);
 * create() gives the whole text.
 */
public class SpannableStringUtils {

  /**
   * Each style call applies to the piece appended last.
   */
  public static class SpannableBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    public SpannableBuilder append(CharSequence text) {
      start = builder.length();
      builder.append(text == null ? "" : text);
      return this;
    }

    public SpannableBuilder appendText(CharSequence text) {
      return append(text);
    }

    public SpannableBuilder appendLine() {
      return append("\n");
    }

    public SpannableBuilder append(int number) {
      return append(String.valueOf(number));
    }

    /** An image of the drawable as one more piece, aligned as DynamicDrawableSpan says. */
    public SpannableBuilder appendImage(int drawableRes, int verticalAlignment) {
      append(" ");
      return span(new ImageSpan(ApplicationManager.appContext, drawableRes, verticalAlignment));
    }

    private SpannableBuilder span(Object span) {
      builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return this;
    }

    public SpannableBuilder setForegroundColor(int color) {
      return span(new ForegroundColorSpan(color));
    }

    public SpannableBuilder setBold() {
      return span(new StyleSpan(Typeface.BOLD));
    }

    /** The size in px, or in dp (dip true). */
    public SpannableBuilder setFontSize(int size, boolean dip) {
      return span(new AbsoluteSizeSpan(size, dip));
    }

    public SpannableBuilder setSize(int size, boolean dip) {
      return setFontSize(size, dip);
    }

    public SpannableBuilder color(int color) {
      return setForegroundColor(color);
    }

    /** Styles take effect as they are set, so this only closes the chain of a piece. */
    public SpannableBuilder endSpan() {
      return this;
    }

    /** Styles take effect as they are set; nothing is pending. */
    public SpannableBuilder applyStyle() {
      return this;
    }

    public SpannableBuilder setClickSpan(ClickableSpan clickSpan) {
      return span(clickSpan);
    }

    public SpannableStringBuilder create() {
      return builder;
    }

    public SpannableStringBuilder build() {
      return builder;
    }
  }

  /** The same builder under the other name its callers use. */
  public static class Builder extends SpannableBuilder {
  }
}
