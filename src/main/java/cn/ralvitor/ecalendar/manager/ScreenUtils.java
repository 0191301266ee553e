package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.content.Context;

import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;

/**
 * Notch sizes where the maker gives none: a notch is as tall as the status bar.
 */
public class ScreenUtils {

  public static int getDefaultNotchHeight(Context context) {
    return CommonUtils.getStatusBarHeight(context);
  }

  /** The height the notch takes off the top of the activity's window. */
  public static int getNotchOffset(Activity activity) {
    return NotchScreenUtils.getNotchHeight(activity);
  }
}
