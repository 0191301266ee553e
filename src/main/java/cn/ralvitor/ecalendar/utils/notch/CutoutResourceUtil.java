package cn.ralvitor.ecalendar.utils.notch;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * A cutout that the system declares in its resources (config_mainBuiltInDisplayCutout).
 */
public class CutoutResourceUtil {

  public static boolean hasCutoutResource(Context context) {
    try {
      Resources res = context.getResources();
      int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
      return id > 0 && !TextUtils.isEmpty(res.getString(id));
    } catch (Exception e) {
      return false;
    }
  }
}
