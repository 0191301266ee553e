package cn.ralvitor.ecalendar.common.netunit;

import android.content.Context;

/**
 * The top-level name of NetRequestHelper.ContextCallback, which its callers import.
 */
public abstract class ContextCallback<T extends NetResponse> extends NetRequestHelper.ContextCallback<T> {

  public ContextCallback(Context context) {
    super(context);
  }
}
