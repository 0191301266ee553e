package cn.ralvitor.ecalendar.manager;

import android.content.Context;

import java.util.Map;

/**
 * The name that some callers use for CommonParams' common parameters.
 */
public class NetParamsHelper {

  public static void appendCommonParams(Context context, Map<String, String> params) {
    CommonParams.addCommonParams(context, params);
  }
}
