package cn.ralvitor.ecalendar.common.netunit;

import android.app.Activity;

/**
 * The top-level name of NetRequestHelper.ActivityCallback, which its callers import.
 */
public abstract class ActivityCallback extends NetRequestHelper.ActivityCallback {

  public ActivityCallback(Activity activity) {
    super(activity);
  }
}
