package cn.ralvitor.ecalendar.utils;

import android.content.Context;

/**
 * The name that some callers use for CustomSpan.
 */
public class StyledSpan extends CustomSpan {

  public StyledSpan(Context context, String fontName) {
    super(context, fontName);
  }
}
