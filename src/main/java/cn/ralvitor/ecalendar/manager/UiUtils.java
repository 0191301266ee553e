package cn.ralvitor.ecalendar.manager;

import android.content.Context;

/**
 * The name that some callers use for CommonUtils' dp conversion.
 */
public class UiUtils {

  public static int dpToPx(Context context, float dp) {
    return CommonUtils.dpToPx(context, dp);
  }
}
