package cn.ralvitor.ecalendar.manager;

import android.content.Context;

/**
 * The name that some callers use for CommonUtils' dp conversion.
 */
public class DisplayUtils {

  public static int dip2px(Context context, float dp) {
    return CommonUtils.dpToPx(context, dp);
  }
}
