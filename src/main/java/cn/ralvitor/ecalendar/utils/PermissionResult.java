package cn.ralvitor.ecalendar.utils;

/**
 * The answer for one permission: granted, or denied with or without the system's
 * rationale (false there means "don't ask again" was ticked).
 */
public class PermissionResult {

  public final String name;
  public final boolean granted;
  public final boolean shouldShowRationale;

  public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
    this.name = name;
    this.granted = granted;
    this.shouldShowRationale = shouldShowRationale;
  }
}
