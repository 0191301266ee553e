package cn.ralvitor.ecalendar.common.netunit.callback;

import android.content.Context;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * The name that the red packet screens use for NetRequestHelper.ContextCallback.
 */
public abstract class RedPacketResponse<T extends NetResponse> extends NetRequestHelper.ContextCallback<T> {

  public RedPacketResponse(Context context) {
    super(context);
  }
}
