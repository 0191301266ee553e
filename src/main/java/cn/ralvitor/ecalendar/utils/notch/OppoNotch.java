package cn.ralvitor.ecalendar.utils.notch;

import android.content.Context;

/**
 * OPPO phones declare their notch as a system feature.
 */
public class OppoNotch {

  public static boolean hasNotch(Context context) {
    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }
}
