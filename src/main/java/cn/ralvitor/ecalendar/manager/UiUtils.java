package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.view.View;

/**
 * The name that some callers use for CommonUtils' dp conversion and backgrounds.
 */
public class UiUtils {

  public static int dpToPx(Context context, float dp) {
    return CommonUtils.dpToPx(context, dp);
  }

  public static void setStrokedBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
      int fillColor, int fillPressedColor, int radius) {
    CommonUtils.setStrokedBackground(view, strokeWidth, strokeColor, strokePressedColor, fillColor, fillPressedColor, radius);
  }
}
