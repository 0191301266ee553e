package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.eloader.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image URLs at the width a view needs (the image servers cut widths of CommonUtils.levelValues),
 * and the copies of such images kept under AppConstants.ICON_DIR, named by the hash of the sized
 * URL. A lookup with no copy answers the URL itself.
 */
public class ImageLoaderManager {

  private static ImageLoaderManager instance;

  public static synchronized ImageLoaderManager getInstance(Context context) {
    if (instance == null) {
      instance = new ImageLoaderManager();
    }
    return instance;
  }

  public cn.ralvitor.ecalendar.common.image.ImageLoader getImageLoader() {
    return cn.ralvitor.ecalendar.common.image.ImageLoader.getInstance();
  }

  public ImageLoader getLoader() {
    return getImageLoader();
  }

  /** The URL of the image cut to the smallest level at least width wide; others unchanged. */
  public String getUrlForWidth(String url, int width) {
    if (TextUtils.isEmpty(url) || width <= 0) {
      return url;
    }
    int level = CommonUtils.levelForValue(width);
    if (url.startsWith("http://static.cdnhost.example")) {
      return url + ".w" + level + ".jpg";
    }
    if (url.contains(".static.cdnhost.example") || url.contains("img.newsimages.example")) {
      return url.replaceAll("!w[0-9]*\\.jpg", "") + "!w" + level + ".jpg";
    }
    return url;
  }

  public String buildSizedUrl(String url, int width) {
    return getUrlForWidth(url, width);
  }

  public String getCropUrl(String url, int width) {
    return getUrlForWidth(url, width);
  }

  public String getResizedUrl(String url, int width) {
    return getUrlForWidth(url, width);
  }

  private File cacheFile(String url, int width) {
    return new File(AppConstants.ICON_DIR + CommonUtils.hashBytesHex(getUrlForWidth(url, width).getBytes()));
  }

  /** The local copy of the image at that width, or the URL itself when there is none. */
  public String getCachedImagePath(String url, int width) {
    if (TextUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("ftp"))) {
      return url;
    }
    File file = cacheFile(url, width);
    return file.exists() && file.length() > 0 ? file.getAbsolutePath() : url;
  }

  public String getCachedPath(String url, int width) {
    return getCachedImagePath(url, width);
  }

  public String getCachedPathOrUrl(String url, int width) {
    return getCachedImagePath(url, width);
  }

  public String getLocalImagePath(String url, int width) {
    return getCachedImagePath(url, width);
  }

  public String getLocalPath(String url, int width) {
    return getCachedImagePath(url, width);
  }

  public String getImagePath(String url, int width) {
    return getCachedImagePath(url, width);
  }

  /**
   * Downloads the image at that width unless a copy is kept; blocks, so it runs off the main
   * thread. Returns the local path, or the URL when the download fails.
   */
  public String cacheImage(String url, int width) {
    String cached = getCachedImagePath(url, width);
    if (cached == null || !cached.equals(url)) {
      return cached;
    }
    File file = cacheFile(url, width);
    File part = new File(file.getPath() + ".part");
    HttpURLConnection conn = null;
    try {
      file.getParentFile().mkdirs();
      conn = (HttpURLConnection) new URL(getUrlForWidth(url, width)).openConnection();
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      InputStream in = conn.getInputStream();
      FileOutputStream out = new FileOutputStream(part);
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      out.close();
      in.close();
      return part.renameTo(file) ? file.getAbsolutePath() : url;
    } catch (Exception e) {
      MLog.e(e);
      part.delete();
      return url;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
