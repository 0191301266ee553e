package cn.ralvitor.ecalendar.utils.notch;

import android.content.Context;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Huawei phones: com.huawei.android.util.HwNotchSizeUtil and LayoutParamsEx, which only they
 * have; elsewhere the standard cutout and the status bar height answer.
 */
public class NotchUtil {

  private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

  public static boolean hasNotch(Context context, WindowInsets insets) {
    try {
      Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
      return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
    } catch (Throwable e) {
      return DisplayCutoutUtil.hasDisplayCutout(insets);
    }
  }

  /** {width, height} of the notch in px. */
  public static int[] getNotchSize(Context context) {
    try {
      Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
      return (int[]) util.getMethod("getNotchSize").invoke(null);
    } catch (Throwable e) {
      return new int[] {0, cn.ralvitor.ecalendar.manager.ScreenUtils.getDefaultNotchHeight(context)};
    }
  }

  public static void addNotchFlag(Window window) {
    try {
      WindowManager.LayoutParams params = window.getAttributes();
      Class<?> ex = Class.forName("com.huawei.android.view.LayoutParamsEx");
      Object paramsEx = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
      ex.getMethod("addHwFlags", int.class).invoke(paramsEx, FLAG_NOTCH_SUPPORT);
      window.setAttributes(params);
    } catch (Throwable e) {
      DisplayCutoutUtil.enableCutoutMode(window);
    }
  }
}
