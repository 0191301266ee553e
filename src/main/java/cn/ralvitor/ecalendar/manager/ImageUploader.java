package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.common.MLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads local images to the app's image server, one by one. The server answers JSON
 * {"status": 1000, "url": ..., "width": ..., "height": ...}; any other status is a failure.
 */
public class ImageUploader {

  static final String UPLOAD_URL = "https://upload.example/api/upload/image";
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final Context context;

  public ImageUploader(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * The answers of an upload of several images, on the main thread. A name hands on to its
   * other name, so a caller gets the event under whichever one it overrides.
   */
  public interface ImageUploadCallback {

    /** After each image: those done so far and the index of the one just done. */
    default void onProgress(ArrayList<UploadedImage> images, int index) {
      onUploadProgress(images, index);
    }

    default void onUploadProgress(ArrayList<UploadedImage> images, int index) {
    }

    default void onSuccess(ArrayList<UploadedImage> images) {
      onComplete(images);
    }

    default void onComplete(ArrayList<UploadedImage> images) {
      onUploadSuccess(images);
    }

    default void onUploadSuccess(ArrayList<UploadedImage> images) {
    }

    /** The upload stopped at the image of that index; the images before it are given. */
    default void onFailure(ArrayList<UploadedImage> images, int index) {
      onFailed(images, index);
    }

    default void onFailed(ArrayList<UploadedImage> images, int index) {
      onUploadFailed(images, index);
    }

    default void onUploadFailed(ArrayList<UploadedImage> images, int index) {
    }
  }

  /** Uploads the images in order on a worker thread and reports on the main thread. */
  public void upload(final List<String> paths, final ImageUploadCallback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        final ArrayList<UploadedImage> done = new ArrayList<>();
        for (int i = 0; paths != null && i < paths.size(); i++) {
          JSONObject reply = upload(paths.get(i));
          final int index = i;
          if (reply == null || reply.optInt("status") != 1000 || reply.optString("url").isEmpty()) {
            MAIN.post(new Runnable() {
              @Override
              public void run() {
                callback.onFailure(new ArrayList<>(done), index);
              }
            });
            return;
          }
          UploadedImage image = new UploadedImage();
          image.url = reply.optString("url");
          image.width = reply.optString("width");
          image.height = reply.optString("height");
          done.add(image);
          final ArrayList<UploadedImage> sofar = new ArrayList<>(done);
          MAIN.post(new Runnable() {
            @Override
            public void run() {
              callback.onProgress(sofar, index);
            }
          });
        }
        MAIN.post(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(done);
          }
        });
      }
    }).start();
  }

  /**
   * Uploads one image and returns the server's JSON answer, or null when it could not be sent.
   * Blocks: it runs off the main thread. The image's size goes along as width and height.
   */
  public JSONObject upload(String path) {
    File file = new File(path);
    if (!file.isFile()) {
      return null;
    }
    HttpURLConnection conn = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      HashMap<String, String> params = new HashMap<>();
      CommonParams.addCommonParams(context, params);
      params.put("app_sign", CommonUtils.signParamsMap(params));
      HttpEntity entity = MultipartEntityBuilder.create()
          .addBinaryBody("file", file)
          .addTextBody("width", String.valueOf(Math.max(options.outWidth, 0)))
          .addTextBody("height", String.valueOf(Math.max(options.outHeight, 0)))
          .build();
      conn = (HttpURLConnection) new URL(UPLOAD_URL + "?" + CommonParams.buildQuery(params)).openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(60000);
      conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
      OutputStream out = conn.getOutputStream();
      entity.writeTo(out);
      out.close();
      InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while (in != null && (n = in.read(buffer)) > 0) {
        body.write(buffer, 0, n);
      }
      return new JSONObject(body.toString("UTF-8"));
    } catch (Exception e) {
      MLog.e(e);
      return null;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  public JSONObject uploadImage(String path) {
    JSONObject reply = upload(path);
    return reply == null ? new JSONObject() : reply;
  }
}
