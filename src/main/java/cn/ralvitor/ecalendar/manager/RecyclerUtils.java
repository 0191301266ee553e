package cn.ralvitor.ecalendar.manager;

import java.io.File;

/**
 * Device facts for the ad requests.
 */
public class RecyclerUtils {

  private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
      "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};

  /** True when an su binary is on the device. */
  public static boolean isRooted() {
    for (String path : SU_PATHS) {
      if (new File(path).exists()) {
        return true;
      }
    }
    return false;
  }
}
