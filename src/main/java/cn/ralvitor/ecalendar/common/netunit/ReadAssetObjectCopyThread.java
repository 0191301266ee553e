/*
 * Worker thread that waits 300 ms, reads the asset fileName plus ".json", parses it with the
 * shared Gson into clazz and feeds the result to callback as if it came from the network. onCache
 * is called on this worker thread, while onResponse and onError are posted to handler and run on
 * its looper. A null parse result, or any exception, including one thrown from onCache, ends in
 * onError with a fixed-message VolleyError.
 */
package cn.ralvitor.ecalendar.common.netunit;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import cn.ralvitor.ecalendar.utils.JsonUtils;
import com.android.volley.VolleyError;

final class ReadAssetObjectCopyThread extends Thread {

  final Context context;
  final String fileName;
  final Handler handler;
  final NetRequestHelper.Callback callback;

  final Class clazz;

  ReadAssetObjectCopyThread(Context context, String asset_file, Class clazz,
      NetRequestHelper.Callback callback, Handler handler) {
    super();
    this.context = context;
    this.fileName = asset_file;
    this.clazz = clazz;
    this.callback = callback;
    this.handler = handler;
  }

  @Override
  public void run() {
    super.run();
    SystemClock.sleep(300);
    try {
      String data = NetRequestHelper.readAssetJson(context, fileName);
      // clazz must map to a NetResponse type; otherwise the cast throws and the catch reports
      // onError.
      final NetResponse response = (NetResponse) JsonUtils.getGson().fromJson(data, clazz);
      if (response != null) {
        if (callback != null) {
          callback.onCache(response);
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onResponse(response);
            }
          }
        });
      } else {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onError(new VolleyError("失败"));
            }
          }
        });
      }
    } catch (Exception e) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onError(new VolleyError("失败"));
          }
        }
      });
      e.printStackTrace();
    }
  }


}
