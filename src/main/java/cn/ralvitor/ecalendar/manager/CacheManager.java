package cn.ralvitor.ecalendar.manager;

import java.io.File;

/**
 * Clears cache folders.
 */
public class CacheManager {

  /** Deletes the folder and all it holds. */
  public static void deleteDir(String path) {
    CommonUtils.deleteRecursively(new File(path));
  }
}
