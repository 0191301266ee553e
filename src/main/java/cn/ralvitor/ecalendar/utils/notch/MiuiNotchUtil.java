package cn.ralvitor.ecalendar.utils.notch;

import android.content.Context;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Xiaomi phones: the ro.miui.notch system property, and MIUI's extra window flags to draw into
 * the notch. Elsewhere the standard cutout answers.
 */
public class MiuiNotchUtil {

  private static final int FLAG_NOTCH_ALL = 0x00000100 | 0x00000200 | 0x00000400;

  public static boolean hasMiuiNotch(Context context, WindowInsets insets) {
    try {
      Class<?> properties = Class.forName("android.os.SystemProperties");
      int notch = (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0);
      return notch == 1 || DisplayCutoutUtil.hasDisplayCutout(insets);
    } catch (Throwable e) {
      return DisplayCutoutUtil.hasDisplayCutout(insets);
    }
  }

  public static void setExtraFlags(Window window) {
    try {
      Window.class.getMethod("addExtraFlags", int.class).invoke(window, FLAG_NOTCH_ALL);
    } catch (Throwable e) {
      DisplayCutoutUtil.enableCutoutMode(window);
    }
  }
}
