package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The parameters that every request of the app carries (app key, time, device, user, version),
 * the User-Agent, the network state, and a blocking HTTP client for the calls made on worker
 * threads, which return the body as text ("" on failure).
 */
public class CommonParams {

  public static final String APP_KEY = "YOUR_APP_KEY";
  static final String REPORT_URL = "https://market.example/api/report/installed";
  private static final int TIMEOUT = 30000;

  private static CommonParams instance;
  private HttpClient httpClient;

  public static synchronized CommonParams getInstance() {
    if (instance == null) {
      instance = new CommonParams();
    }
    return instance;
  }

  // ---------- the common parameters ----------

  /**
   * Puts the common parameters into the map: app_key, app_ts, devid, uid, os, os_version,
   * ver_code, ver_name, channel and model. Keys the map holds already are replaced.
   */
  public static void addCommonParams(Context context, Map params) {
    if (params == null) {
      return;
    }
    Context app = context == null ? ApplicationManager.appContext : context.getApplicationContext();
    params.put("app_key", APP_KEY);
    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
    params.put("devid", CommonUtils.deviceMd5Full());
    String uid = UserPrefs.getInstance(app).getUserUid();
    params.put("uid", uid == null ? "" : uid);
    params.put("os", "android");
    params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
    PackageInfo info = packageInfo(app);
    params.put("ver_code", info == null ? "0" : String.valueOf(info.versionCode));
    params.put("ver_name", info == null || info.versionName == null ? "" : info.versionName);
    params.put("channel", "official");
    params.put("model", Build.MODEL == null ? "" : Build.MODEL);
  }

  public static void fillCommonParams(Context context, Map params) {
    addCommonParams(context, params);
  }

  public static void putCommonParams(Context context, Map params) {
    addCommonParams(context, params);
  }

  public static void appendCommonParams(Context context, Map params) {
    addCommonParams(context, params);
  }

  public static void addParams(Context context, Map params) {
    addCommonParams(context, params);
  }

  public static void addCommonParamsMap(Context context, Map params) {
    addCommonParams(context, params);
  }

  public static void appendTo(Context context, Map params) {
    addCommonParams(context, params);
  }

  /** The common parameters and then app_sign over all of the map. */
  public static void addSignedCommonParams(Context context, Map<String, String> params) {
    addCommonParams(context, params);
    params.put("app_sign", CommonUtils.signParamsMap(params));
  }

  private static PackageInfo packageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  // ---------- User-Agent ----------

  /**
   * "ECalendar/<version> (Android <release>; <model>)"; withNetwork adds " NetType/<type>", and
   * fromWebView adds " WebView".
   */
  public static String buildUserAgent(Context context, boolean fromWebView, boolean withNetwork) {
    PackageInfo info = context == null ? null : packageInfo(context);
    StringBuilder sb = new StringBuilder("ECalendar/");
    sb.append(info == null || info.versionName == null ? "0" : info.versionName);
    sb.append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(')');
    if (withNetwork && context != null) {
      sb.append(" NetType/").append(CommonUtils.getNetworkType(context));
    }
    if (fromWebView) {
      sb.append(" WebView");
    }
    return sb.toString();
  }

  /** What the app's web views add to the system User-Agent. */
  public static String buildUserAgentSuffix(Context context, boolean topWebView) {
    return " " + buildUserAgent(context, topWebView, true);
  }

  // ---------- network state ----------

  public static boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    }
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean hasNetwork(Context context) {
    return isNetworkAvailable(context);
  }

  public static boolean isNetworkConnected(Context context) {
    return isNetworkAvailable(context);
  }

  public static boolean isWifi(Context context) {
    return CommonUtils.isWifiConnected(context);
  }

  public static boolean isWifiConnected(Context context) {
    return isWifi(context);
  }

  // ---------- errors ----------

  public static void showErrorToast(String desc) {
    CommonUtils.showToast(TextUtils.isEmpty(desc)
        ? ApplicationManager.appContext.getString(cn.lannenia.story.R.string.net_error) : desc);
  }

  public static void showNetworkError(String desc) {
    showErrorToast(desc);
  }

  public static void logError(String msg) {
    MLog.e(msg);
  }

  /** Shows the server's desc of a failed response, or the network error. */
  public static void handleResponseError(NetResponse response) {
    showErrorToast(response == null ? null : response.desc);
  }

  public static void handleErrorResponse(NetResponse response) {
    handleResponseError(response);
  }

  // ---------- blocking HTTP ----------

  public HttpClient getHttpClient() {
    if (httpClient == null) {
      httpClient = HttpClients.createDefault();
    }
    return httpClient;
  }

  /** "k1=v1&k2=v2" with URL-encoded values; null values are sent empty. */
  public static String buildQuery(Map<String, String> params) {
    StringBuilder sb = new StringBuilder();
    if (params == null) {
      return "";
    }
    try {
      for (Map.Entry<String, String> e : params.entrySet()) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
      }
    } catch (java.io.UnsupportedEncodingException ignored) {
    }
    return sb.toString();
  }

  /** The query goes after "?" or "&" as the URL needs; a URL ending in "?" or "&" takes it as is. */
  static String withQuery(String url, Map<String, String> params) {
    String query = buildQuery(params);
    if (query.isEmpty()) {
      return url;
    }
    if (url.endsWith("?") || url.endsWith("&")) {
      return url + query;
    }
    return url + (url.contains("?") ? "&" : "?") + query;
  }

  private String execute(String method, String url, String contentType, String body) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setRequestMethod(method);
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      conn.setRequestProperty("User-Agent", buildUserAgent(ApplicationManager.appContext, false, false));
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
      }
      int code = conn.getResponseCode();
      InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
      if (in == null) {
        return "";
      }
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int n;
      while ((n = in.read(chunk)) > 0) {
        buffer.write(chunk, 0, n);
      }
      in.close();
      return buffer.toString("UTF-8");
    } catch (Exception e) {
      MLog.e(e);
      return "";
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /** GET with the parameters in the query. */
  public String get(String url, Map<String, String> params) {
    return execute("GET", withQuery(url, params), null, null);
  }

  public String doGet(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String httpGet(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String doGetRequest(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String getForm(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String fetchString(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String requestString(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String doRequest(String url, Map<String, String> params) {
    return get(url, params);
  }

  public String fetchUrlContent(String url) {
    return get(url, null);
  }

  public String requestUrl(String url) {
    return get(url, null);
  }

  /** POST with the parameters as a form body. */
  public String post(String url, Map<String, String> params) {
    return execute("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", buildQuery(params));
  }

  public String doPost(String url, Map<String, String> params) {
    return post(url, params);
  }

  public String postForm(String url, Map<String, String> params) {
    return post(url, params);
  }

  public String postRequest(String url, Map<String, String> params) {
    return post(url, params);
  }

  public String postSync(String url, Map<String, String> params) {
    return post(url, params);
  }

  public String request(String url, Map<String, String> params) {
    return post(url, params);
  }

  public String requestForString(String url, Map<String, String> params) {
    return post(url, params);
  }

  /** POST of a JSON body, the parameters in the query. */
  public String postJson(String url, Map<String, String> params, String json) {
    return execute("POST", withQuery(url, params), "application/json; charset=UTF-8", json == null ? "" : json);
  }

  public String doPostJson(String url, Map<String, String> params, String json) {
    return postJson(url, params, json);
  }

  public String doBodyRequest(String url, Map<String, String> params, String json) {
    return postJson(url, params, json);
  }

  public String buildUrl(String url, Map<String, String> params, String json) {
    return postJson(url, params, json);
  }

  /** Reports an installed package to the market server; the HTTP status, or -1 when unsent. */
  public int sendReport(String packageName) {
    HttpURLConnection conn = null;
    try {
      java.util.HashMap<String, String> params = new java.util.HashMap<>();
      params.put("package", packageName);
      addCommonParams(ApplicationManager.appContext, params);
      params.put("app_sign", CommonUtils.signParamsMap(params));
      conn = (HttpURLConnection) new URL(withQuery(REPORT_URL, params)).openConnection();
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      return conn.getResponseCode();
    } catch (Exception e) {
      MLog.e(e);
      return -1;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
