package cn.ralvitor.ecalendar.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Text in the font of the app's assets/fonts/<name> (bold in the system font when no name is
 * given or the font is missing).
 */
public class CustomSpan extends MetricAffectingSpan {

  private final Typeface typeface;

  public CustomSpan(Context context, String fontName) {
    Typeface face = null;
    if (fontName != null && !fontName.isEmpty()) {
      try {
        face = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
      } catch (Exception ignored) {
      }
    }
    typeface = face != null ? face : Typeface.DEFAULT_BOLD;
  }

  @Override
  public void updateDrawState(TextPaint paint) {
    paint.setTypeface(typeface);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    paint.setTypeface(typeface);
  }
}
