package cn.ralvitor.ecalendar.utils.notch;

import android.content.Context;

/**
 * vivo phones answer through android.util.FtFeature, which only they have; elsewhere there is no
 * notch of theirs.
 */
public class FtNotchUtil {

  private static final int NOTCH_FEATURE = 0x00000020;

  public static boolean isNotchSupported(Context context) {
    try {
      Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
      return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, NOTCH_FEATURE);
    } catch (Throwable e) {
      return false;
    }
  }
}
