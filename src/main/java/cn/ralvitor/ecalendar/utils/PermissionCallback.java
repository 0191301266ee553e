package cn.ralvitor.ecalendar.utils;

/**
 * The answer of a permission request from NetworkUtils: onResults gets one result per
 * permission, and by default hands on to onResult whether all were granted.
 */
public class PermissionCallback {

  public void onResults(PermissionResult... results) {
    boolean all = true;
    for (PermissionResult result : results) {
      all &= result != null && result.granted;
    }
    onResult(all);
  }

  public void onResult(boolean granted) {
  }
}
