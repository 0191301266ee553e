package cn.ralvitor.ecalendar.utils.notch;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The display cutout of Android 9 and later.
 */
public class DisplayCutoutUtil {

  public static boolean hasDisplayCutout(WindowInsets insets) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null && insets.getDisplayCutout() != null;
  }

  /** Lets the window draw into the cutout at the short edges. */
  public static void enableCutoutMode(Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      window.setAttributes(params);
    }
  }

  public static boolean isWindowNotched(Activity activity, Window window) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || window == null) {
      return false;
    }
    View decor = window.getDecorView();
    return hasDisplayCutout(decor.getRootWindowInsets());
  }
}
