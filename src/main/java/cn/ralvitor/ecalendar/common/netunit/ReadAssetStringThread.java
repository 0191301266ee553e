/*
 * Worker thread that waits 300 ms, reads the asset fileName plus ".json" as text and gives it to
 * callback: onCache directly on this thread, then onResponse posted to handler. An empty file, a
 * read failure or an exception from onCache leads instead to onError on the handler with a
 * fixed-message VolleyError.
 */
package cn.ralvitor.ecalendar.common.netunit;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.VolleyError;

final class ReadAssetStringThread extends Thread {

  final Context context;
  final String fileName;
  final Handler handler;
  final NetRequestHelper.Callback<String> callback;

  ReadAssetStringThread(Context context, String asset_file,
      NetRequestHelper.Callback<String> callback, Handler handler) {
    super();
    this.context = context;
    this.fileName = asset_file;
    this.callback = callback;
    this.handler = handler;
  }

  @Override
  public void run() {
    super.run();
    SystemClock.sleep(300);
    try {
      final String data = NetRequestHelper.readAssetJson(context, fileName);
      // An empty file counts as failure, so onCache and onResponse never see "".
      if (!TextUtils.isEmpty(data)) {
        if (callback != null) {
          callback.onCache(data);
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onResponse(data);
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
