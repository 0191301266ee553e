/*
 * Builds signed Volley requests for the app's HTTP API and turns their outcomes into Callback
 * calls. The request methods first switch to the application context. All but getString then check
 * the network; when offline they return null and post a "No NetWork" onError to the main thread.
 * They add an app_sign computed over the map being sent, attach the encoded query to the URL (the
 * POST helpers with Map params send their params through GsonRequest instead), set User-Agent and,
 * when caching is off, Cache-Control headers, and enqueue on NetworkManager's queue with a
 * 60-second timeout. The nested callback classes turn onResponse into onSuccess, onFail, onEmpty
 * and onFinish, and a status of 1004 posts a SessionExpiredEvent.
 */
package cn.ralvitor.ecalendar.common.netunit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.http.GsonBodyRequest;
import cn.ralvitor.ecalendar.common.net.http.GsonRequest;
import cn.ralvitor.ecalendar.common.net.http.NetworkManager;
import cn.ralvitor.ecalendar.common.net.http.StringRequest;
import cn.ralvitor.ecalendar.eventbus.event.SessionExpiredEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members; cachedUserAgent is the one piece of state shared between calls.
 */
public class NetRequestHelper {

  /**
   * The NetResponse status that ContextCallback.deliverResponse routes to onSuccess. Any
   * other status goes to onFail.
   */
  public static final int STATUS_SUCCESS = 1000;

  /**
   * These codes equal Volley's Request.Method GET, POST, PUT and DELETE (0 to 3) and go straight
   * into the request constructors.
   */
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;
  public static final int METHOD_PUT = 2;
  public static final int METHOD_DELETE = 3;
  /**
   * Empty means not yet built; getUserAgent fills it once and reuses it for the life of the
   * process.
   */
  private static String cachedUserAgent = "";

  /**
   * Signed GET that passes the raw body to callback. It does no network check, adds no common
   * params and returns nothing, so the request can later be reached only through its tag.
   */
  public static void getString(String tag, Context context, String url,
      Map<String, String> params, final Callback<String> callback) {
    context = context.getApplicationContext();
    // With no "?", a "?" is added; a URL not ending in "?" or "&" gets "&". For "a?x=1" with
    // params {k=v} the result is "a?x=1&k=v".
    String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
    // A null map is replaced with a fresh one, but a caller's map is changed in place: app_sign is
    // added to it or wlkk_no_sign is removed from it.
    if (params == null) {
      params = new HashMap<>();
    }
    // wlkk_no_sign is only a flag: it is removed and the request goes out unsigned. An app_sign
    // that is already present is kept. Otherwise the signature is computed over the map before it
    // is inserted, so it never covers itself.
    if (params.containsKey("wlkk_no_sign")) {
      params.remove("wlkk_no_sign");
    } else if (!params.containsKey("app_sign")) {
      params.put("app_sign", CommonUtils.signParamsMap(params));
    }
    String query = buildQuery(params);
    // With an empty map and no sign, the query is "", so "a" becomes "a?".
    final String response_url = url + separator + query;

    // return value is not used
    url.startsWith("test://");
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));

    // The third callback carries a cached body into onCache. Null bodies from either path are
    // dropped rather than delivered.
    StringRequest request =
        new StringRequest(METHOD_GET, headerMap, response_url, null, new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            if (callback != null && s != null) {
              callback.onResponse(s);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
              callback.onError(volleyError);
            }
          }
        }, new StringRequest.ResultCallback() {
          @Override
          public void onResult(String result) {
            if (callback != null && result != null) {
              callback.onCache(result);
            }
          }
        });
    // Only non-empty tags are set, matching cancelRequest, which ignores empty ones.
    if (!TextUtils.isEmpty(tag)) {
      request.setTag(tag);
    }
    request.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(request);
  }

  /**
   * Signed GET with Volley caching on; returns null when offline.
   */
  public static <T extends NetResponse> Request<T> getObject(@Nullable String tag, Context context,
      String url, Map<String, String> params, final Class<T> clazz,
      final Callback<T> callback) {
    return getObjectCached(tag, context, url, params, false, true, clazz, callback);
  }

  /**
   * Signing is skipped only when skipSign is true.
   */
  public static <T extends NetResponse> Request<T> getObjectOptionallySigned(@Nullable String tag,
      Context context, String url, Map<String, String> params, boolean skipSign,
      final Class<T> clazz, final Callback<T> callback) {
    return getObjectCached(tag, context, url, params, skipSign, true, clazz, callback);
  }

  /**
   * Returns the enqueued request, or null when offline. In the offline case onError still arrives
   * later on the main thread, so callers must handle both the null return and the callback.
   */
  public static <T extends NetResponse> Request<T> getObjectCached(@Nullable String tag,
      Context context, String url, Map<String, String> params, boolean skipSign,
      boolean shouldCache, final Class<T> clazz, final Callback<T> callback) {
    context = context.getApplicationContext();
    // network is unavailable
    if (!CommonParams.hasNetwork(context)) {
      if (callback != null) {
        // Posting, instead of calling directly, makes onError run on the main thread after this
        // method has already returned null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onError(new VolleyError("No NetWork"));
          }
        });
      }
      return null;
    }

    // Same separator rule as getString: "a" gives "a?...", "a?" gives "a?..." and "a?x=1" gives
    // "a?x=1&...".
    String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
    if (params == null) {
      params = new HashMap<>();
    }
    // When skipSign is true, params go out exactly as given.
    if (!skipSign && !params.containsKey("app_sign")) {
      params.put("app_sign", CommonUtils.signParamsMap(params));
    }
    String query = buildQuery(params);
    final String response_url = url + separator + query;
    MLog.i(response_url);

    // return value is not used
    url.startsWith("test://");
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));
    // When caching is off, the header asks for no cached answer as well as turning off Volley's
    // own cache below.
    if (!shouldCache) {
      headerMap.put("Cache-Control", "no-cache");
    }

    GsonRequest<T> GsonRequest = new GsonRequest<>(METHOD_GET, headerMap, response_url, clazz,
        new Response.Listener<T>() {
          @Override
          public void onResponse(T t) {
            if (callback != null) {
              callback.onResponse(t);
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (callback != null) {
          callback.onError(volleyError);
        }
      }
    }, new GsonRequest.ObjectCallback<T>() {
      @Override
      public void onResult(T result) {
        if (callback != null && result != null) {
          callback.onCache(result);
        }
      }
    });

    if (!TextUtils.isEmpty(tag)) {
      GsonRequest.setTag(tag);
    }
    GsonRequest.setShouldCache(shouldCache);
    GsonRequest.setBodyAsJson(false);
    GsonRequest.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(GsonRequest);
    return GsonRequest;
  }

  /**
   * Signed POST with Volley caching off; the URL is used unchanged and params, with app_sign
   * added, go to GsonRequest.
   */
  public static <T extends NetResponse> Request<T> postObject(@Nullable String tag, Context context,
      String url, Map<String, String> params, Class<T> clazz, final Callback<T> callback) {
    return postObjectCached(tag, context, url, params, false, clazz, callback);
  }

  /**
   * The URL is sent as given, and params with app_sign go to GsonRequest. Cache-Control: no-cache
   * is sent even when cache is true, while setShouldCache follows cache.
   */
  @Deprecated
  public static <T extends NetResponse> Request<T> postObjectCached(@Nullable String tag,
      Context context, String url, Map<String, String> params, boolean cache,
      final Class<T> clazz, final Callback<T> callback) {
    context = context.getApplicationContext();
    // network is unavailable
    if (!CommonParams.hasNetwork(context)) {
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onError(new VolleyError("No NetWork"));
          }
        });
      }
      return null;
    }
    if (params == null) {
      params = new HashMap<String, String>();
    }
    // The signature is computed before app_sign is inserted and is written into the caller's map
    // when one was passed.
    if (!params.containsKey("app_sign")) {
      params.put("app_sign", CommonUtils.signParamsMap(params));
    }

    // return value is not used
    url.startsWith("test://");
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));
    headerMap.put("Cache-Control", "no-cache");
    GsonRequest<T> GsonRequest =
        new GsonRequest<>(METHOD_POST, headerMap, url, clazz, params,
            new Response.Listener<T>() {
              @Override
              public void onResponse(T t) {
                if (callback != null) {
                  callback.onResponse(t);
                }
              }
            }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
              callback.onError(volleyError);
            }
          }
        }, new GsonRequest.ObjectCallback<T>() {
          @Override
          public void onResult(T result) {
            if (callback != null && result != null) {
              callback.onCache(result);
            }
          }
        });
    if (!TextUtils.isEmpty(tag)) {
      GsonRequest.setTag(tag);
    }

    GsonRequest.setBodyAsJson(false);
    GsonRequest.setShouldCache(cache);
    GsonRequest.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(GsonRequest);
    return GsonRequest;
  }

  /**
   * A new instance is built per request, because DefaultRetryPolicy keeps a mutable retry count.
   * getCurrentTimeout is fixed at 60000 ms, so the backoff DefaultRetryPolicy applies to its own
   * timeout never changes what each attempt waits. The retry count stays at the library default.
   */
  public static RetryPolicy createRetryPolicy() {

    return new DefaultRetryPolicy() {
      @Override
      public int getCurrentTimeout() {
        return (int) TimeUnit.SECONDS.toMillis(60);
      }
    };
  }

  /**
   * Handles all four methods with the JSON body flag on. For GET and DELETE, params are copied
   * into the URL query along with the common params. For POST and PUT the query holds only the
   * common params and app_sign. params are handed to GsonRequest in every case. Only GET honours
   * cache.
   */
  public static <T extends NetResponse> Request<T> request(@Nullable String tag, Context context,
      int method, String url, Map<String, String> params, boolean cache, final Class<T> clazz,
      final Callback<T> callback) {
    String request_url = url;
    context = context.getApplicationContext();
    // network is unavailable
    if (!CommonParams.hasNetwork(context)) {
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onError(new VolleyError("No NetWork"));
          }
        });
      }
      return null;
    }
    if (params == null) {
      params = new HashMap<String, String>();
    }
    // A separate map, so this method never alters the caller's params.
    HashMap<String, String> urlMap = new HashMap<>();
    if (method == METHOD_GET || method == METHOD_DELETE) {
      urlMap.putAll(params);
    }
    // Common params are added before signing so that app_sign covers them. An app_sign already in
    // GET or DELETE params prevents a new one.
    CommonParams.addCommonParams(context, urlMap);
    if (!urlMap.containsKey("app_sign")) {
      urlMap.put("app_sign", CommonUtils.signParamsMap(urlMap));
    }
    String separator = "";
    // With no "?", a "?" is added. If the URL does not end in "?" or "&", "&" is
    // added. Otherwise nothing is added. For "a?x=1&y=2" the result is "a?x=1&y=2&...", and for
    // "a?x=1&" it is "a?x=1&...".
    if (!url.contains("?")) {
      separator = "?";
    } else if (!url.endsWith("?") && !url.endsWith("&")) {
      separator = "&";
    }
    request_url = url + separator + buildQuery(urlMap);

    logRequestUrl(method, request_url);

    // Stays false for every method except GET, which takes the cache argument.
    boolean shouldCache = false;
    int requestMethod = METHOD_GET;
    switch (method) {
      case METHOD_GET:
        requestMethod = METHOD_GET;
        shouldCache = cache;
        break;
      case METHOD_POST:
        requestMethod = METHOD_POST;
        break;
      case METHOD_PUT:
        requestMethod = METHOD_PUT;
        break;
      case METHOD_DELETE:
        requestMethod = METHOD_DELETE;
        break;
      default:
        // Reached only after the offline check and URL building, so an unknown method code returns
        // null when offline instead of throwing.
        throw new RuntimeException("Http Method Error! ");
    }

    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));
    if (!shouldCache) {
      headerMap.put("Cache-Control", "no-cache");
    }
    GsonRequest<T> GsonRequest =
        new GsonRequest<>(requestMethod, headerMap, request_url, clazz, params,
            new Response.Listener<T>() {
          @Override
          public void onResponse(T t) {
            if (callback != null) {
              callback.onResponse(t);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
              callback.onError(volleyError);
            }
          }
        }, new GsonRequest.ObjectCallback<T>() {
          @Override
          public void onResult(T result) {
            if (callback != null && result != null) {
              callback.onCache(result);
            }
          }
        });
    if (!TextUtils.isEmpty(tag)) {
      GsonRequest.setTag(tag);
    }
    // Volley caching is switched on only for a GET called with cache true; every other call sends
    // no-cache.
    GsonRequest.setBodyAsJson(true);
    GsonRequest.setShouldCache(shouldCache);
    GsonRequest.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(GsonRequest);
    return GsonRequest;
  }

  /**
   * request with a raw body: the same as requestWithBody.
   */
  public static <T> Request<T> request(@Nullable String tag, Context context, int method,
      String url, Map<String, String> params, String requestBody, boolean cache,
      final Class<T> clazz, final Callback<T> callback) {
    return requestWithBody(tag, context, method, url, params, requestBody, cache, clazz, callback);
  }

  /**
   * Sends requestBody as the body through GsonBodyRequest; params go only into the URL. T need not
   * be a NetResponse here.
   */
  public static <T> Request<T> requestWithBody(@Nullable String tag, Context context, int method,
      String url, Map<String, String> params, String requestBody,
      boolean cache,
      final Class<T> clazz,
      final Callback<T> callback) {
    String request_url = url;
    context = context.getApplicationContext();
    // network is unavailable
    if (!CommonParams.hasNetwork(context)) {
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onError(new VolleyError("No NetWork"));
          }
        });
      }
      return null;
    }
    if (params == null) {
      params = new HashMap<String, String>();
    }
    // urlMap is the caller's own map when one was given, so the common params and app_sign are
    // written into it and remain after the call. Reusing that map keeps the first app_sign,
    // because an existing key is never replaced.
    Map<String, String> urlMap = params;
    CommonParams.addCommonParams(context, urlMap);
    if (!urlMap.containsKey("app_sign")) {
      urlMap.put("app_sign", CommonUtils.signParamsMap(urlMap));
    }
    String separator = "";
    if (!url.contains("?")) {
      separator = "?";
    } else if (!url.endsWith("?") && !url.endsWith("&")) {
      separator = "&";
    }
    request_url = url + separator + buildQuery(urlMap);

    logRequestUrl(method, request_url);

    boolean shouldCache = false;
    int requestMethod = METHOD_GET;
    switch (method) {
      case METHOD_GET:
        requestMethod = METHOD_GET;
        shouldCache = cache;
        break;
      case METHOD_POST:
        // Only POST logs its body; PUT bodies are sent without being logged.
        MLog.i("API POST Params body：" + requestBody);
        requestMethod = METHOD_POST;
        break;
      case METHOD_PUT:
        requestMethod = METHOD_PUT;
        break;
      case METHOD_DELETE:
        requestMethod = METHOD_DELETE;
        break;
      default:
        throw new RuntimeException("Http Method Error! ");
    }

    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));
    if (!shouldCache) {
      headerMap.put("Cache-Control", "no-cache");
    }
    GsonBodyRequest<T> GsonRequest = new GsonBodyRequest<>(requestMethod, headerMap, request_url, clazz,
        requestBody, new Response.Listener<T>() {
      @Override
      public void onResponse(T t) {
        if (callback != null) {
          callback.onResponse(t);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (callback != null) {
          callback.onError(volleyError);
        }
      }
    }, new GsonBodyRequest.BodyCallback<T>() {

      @Override
      public void onResult(T entity) {
        if (callback != null && entity != null) {
          callback.onCache(entity);
        }
      }
    });
    if (!TextUtils.isEmpty(tag)) {
      GsonRequest.setTag(tag);
    }
    GsonRequest.setShouldCache(shouldCache);
    GsonRequest.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(GsonRequest);
    return GsonRequest;
  }

  /**
   * POST whose Object-valued params go to GsonRequest, while the URL query carries only the common
   * params and app_sign, because urlMap starts empty and params are never copied into it. Volley
   * caching is always off.
   */
  public static <T extends NetResponse> Request<T> postObjectWithParams(@Nullable String tag,
      Context context, String url, HashMap<String, Object> params, final Class<T> clazz,
      final Callback<T> callback) {
    context = context.getApplicationContext();
    // network is unavailable
    if (!CommonParams.hasNetwork(context)) {
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onError(new VolleyError("No NetWork"));
          }
        });
      }
      return null;
    }
    HashMap<String, String> urlMap = new HashMap<>();
    if (params == null) {
      params = new HashMap<String, Object>();
    }
    CommonParams.addCommonParams(context, urlMap);

    if (!urlMap.containsKey("app_sign")) {
      urlMap.put("app_sign", CommonUtils.signParamsMap(urlMap));
    }
    String separator = "";
    if (!url.contains("?")) {
      separator = "?";
    } else if (!url.endsWith("?") && !url.endsWith("&")) {
      separator = "&";
    }
    // For "a?x=1" with common params {c=1} and their signature, the result is
    // "a?x=1&c=1&app_sign=..." in map order.
    url = url + separator + buildQuery(urlMap);

    // built but not passed to the request
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("User-Agent", getUserAgent(context));
    headerMap.put("Cache-Control", "no-cache");
    GsonRequest<T> GsonRequest = new GsonRequest<>(METHOD_POST, url, clazz, params, new Response.Listener<T>() {
      @Override
      public void onResponse(T t) {
        if (callback != null) {
          callback.onResponse(t);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (callback != null) {
          callback.onError(volleyError);
        }
      }
    }, new GsonRequest.ObjectCallback<T>() {
      @Override
      public void onResult(T result) {

        if (callback != null && result != null) {
          callback.onCache(result);
        }
      }
    });
    if (!TextUtils.isEmpty(tag)) {
      GsonRequest.setTag(tag);
    }
    GsonRequest.setBodyAsJson(true);
    GsonRequest.setShouldCache(false);
    GsonRequest.setRetryPolicy(NetRequestHelper.createRetryPolicy());
    NetworkManager.getInstance(context).getRequestQueue().add(GsonRequest);
    return GsonRequest;
  }

  /**
   * Unknown codes log nothing; request and requestWithBody throw for them straight after.
   */
  private static void logRequestUrl(int method, String request_url) {
    switch (method) {
      case METHOD_GET:
        MLog.i("API GET request_url：" + request_url);
        break;
      case METHOD_POST:
        MLog.i("API POST request_url：" + request_url);
        break;
      case METHOD_PUT:
        MLog.i("API PUT request_url：" + request_url);
        break;
      case METHOD_DELETE:
        MLog.i("API DEL request_url：" + request_url);
        break;
      default:
        break;
    }
  }

  /**
   * Cancels every queued request carrying this tag. Null or empty tags are ignored, since the
   * request methods never set such tags.
   */
  public static void cancelRequest(String tag, Context context) {
    if (!TextUtils.isEmpty(tag)) {
      NetworkManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(tag);
    }

  }

  /**
   * Joins key=value pairs with "&" in the map's iteration order, URL-encoding the values as UTF-8
   * but leaving keys as they are. An empty map gives "". A null value throws inside encode after
   * "key=" was appended, and the catch returns what was built so far; for example, {a=1, b=null}
   * iterated a then b gives "a=1&b=".
   */
  private static String buildQuery(Map<String, String> params) {
    Iterator<String> iter = params.keySet().iterator();
    StringBuffer key_values = new StringBuffer();
    int index = 0;
    try {
      while (iter.hasNext()) {
        String key = iter.next();
        if (index > 0) {
          key_values.append("&");
        }
        key_values.append(key);
        key_values.append("=");
        key_values.append(URLEncoder.encode(params.get(key), "UTF-8"));
        index++;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    return key_values.toString();
  }

  /**
   * ".json" is appended, so "cfg" opens the asset cfg.json; the whole stream becomes one string.
   */
  static String readAssetJson(Context context, String fileName) throws IOException {
    return MLog.convertStreamToString(context.getAssets().open(fileName + ".json"));
  }

  /**
   * Built from the stored prefix in AppPreferences (empty if reading it throws) plus
   * CommonParams.buildUserAgent on ApplicationManager.appContext, not on the context argument. It
   * is rebuilt only while the cached value is empty.
   */
  private static String getUserAgent(Context context) {
    if (TextUtils.isEmpty(cachedUserAgent)) {
      String prefix;
      try {
        prefix = AppPreferences.getInstance(context).getUserAgent();
      } catch (Exception e) {
        e.printStackTrace();
        prefix = "";
      }
      cachedUserAgent = prefix + CommonParams.buildUserAgent(ApplicationManager.appContext, false, true);
    }
    return cachedUserAgent;
  }

  /**
   * Drops responses that are null or whose context is no longer alive, and routes the rest by
   * status to onSuccess or onFail.
   */
  public abstract static class ContextCallback<T extends NetResponse> implements Callback {

    /**
     * Kept as passed, not as the application context, since its liveness is what checkAndDeliver
     * tests.
     */
    private Context context;

    /**
     * Callback is raw here, so that a ContextCallback of any bean goes where a Callback of another
     * is asked for; these hand the values on as T.
     */
    @Override
    public void onSuccess(Object value) {
      onSuccess((T) value);
    }

    /**
     * Cached values bypass checkAndDeliver, so there is no liveness, session or status check for
     * them.
     */
    @Override
    public void onCache(Object value) {
      onCache((T) value);
    }

    /**
     * Live responses enter here and are filtered by checkAndDeliver.
     */
    @Override
    public void onResponse(@Nullable Object response) {
      checkAndDeliver((T) response);
    }

    /**
     * Cached values go to onCache, which does nothing by default.
     */
    public void onCache(T value) {
    }

    public ContextCallback(Context context) {
      this.context = context;
    }

    /**
     * Null and dead-context responses are dropped first, so no SessionExpiredEvent is posted for
     * them and onFinish is not called. The session check runs before onSuccess or onFail.
     */
    public final void checkAndDeliver(@Nullable T response) {
      if (response == null) {
        return;
      }
      if (!CommonUtils.isContextAlive(context)) {
        return;
      }
      handleSessionExpired(response);
      deliverResponse(response);
    }

    /**
     * Status 1000 goes to onSuccess; anything else, such as 1004, goes to onFail. onFinish follows
     * both, but never follows onError.
     */
    public final void deliverResponse(T response) {
      if (response.status == STATUS_SUCCESS) {
        onSuccess(response);
      } else {
        onFail(response);
      }
      onFinish();
    }

    public void onFinish() {
    }

    /**
     * A response whose status is not STATUS_SUCCESS.
     */
    public void onFail(@NonNull T response) {
    }

    @Override
    abstract public void onError(VolleyError error);

    /**
     * A response whose status is STATUS_SUCCESS. A direct call skips the null, liveness and
     * status-1004 checks done in checkAndDeliver.
     */
    abstract public void onSuccess(@NonNull T response);
  }

  /**
   * Null bodies are dropped, but an empty string still reaches onSuccess.
   */
  public static abstract class StringCallback implements Callback<String> {

    @Override
    public void onResponse(String value) {
      if (value != null) {
        onSuccess(value);
      }
    }

    @Override
    public abstract void onError(VolleyError error);

    @Override
    public abstract void onSuccess(String value);


    @Override
    abstract public void onCache(String value);
  }

  /**
   * Unlike ContextCallback, every non-null response reaches onSuccess whatever its status, with no
   * context check. Status 1004 still posts SessionExpiredEvent first. All four methods do nothing
   * by default.
   */
  public static abstract class NetCallback<T extends NetResponse> implements Callback<T> {

    @Override
    public void onResponse(@Nullable T response) {
      if (response == null) {
        return;
      }
      handleSessionExpired(response);
      onSuccess(response);
    }

    @Override
    public void onSuccess(T response) {
    }

    @Override
    public void onError(VolleyError error) {
    }

    @Override
    public void onCache(T response) {

    }
  }

  /**
   * The code here calls onResponse, onError and onCache; onSuccess is reached only through the
   * nested adapters' onResponse.
   */
  public interface Callback<T> {

    void onError(VolleyError error);

    void onSuccess(T response);

    void onCache(T response);

    void onResponse(T response);

  }


  /**
   * Status 1004 posts a SessionExpiredEvent on the default EventBus. Every other status is ignored.
   */
  private static <T extends NetResponse> void handleSessionExpired(T response) {
    if (response == null) {
      return;
    }
    switch (response.status) {
      case 1004:
        org.greenrobot.eventbus.EventBus.getDefault().post(new SessionExpiredEvent());
        break;

    }
  }

  /**
   * A Callback over String. onResponse checks that the activity is alive and sends a non-empty
   * body to onSuccess (by default on to onData), an empty one to onEmpty.
   */
  public abstract static class ActivityCallback implements Callback {

    /**
     * A null activity makes deliverCache drop every live response.
     */
    private Activity activity;

    /**
     * Live responses pass through deliverCache, which does the null and activity checks. A
     * response that is not a String throws ClassCastException here.
     */
    @Override
    public void onResponse(@Nullable Object response) {
      deliverCache((String) response);
    }

    /**
     * Cached bodies skip the activity check and go to onCacheEmpty, empty or not.
     */
    @Override
    public void onCache(Object value) {
      onCacheEmpty((String) value);
    }

    @Override
    public void onSuccess(Object value) {
      onSuccess((String) value);
    }


    public ActivityCallback(Activity activity) {
      this.activity = activity;
    }

    /**
     * Drops null responses and those arriving after the activity is gone; onFinish is not called
     * for them.
     */
    final public void deliverCache(@Nullable String response) {
      if (response == null) {
        return;
      }
      if (activity == null || !CommonUtils.isContextAlive(activity)) {
        return;
      }

      deliverResponse(response);
    }

    /**
     * onFinish runs after either onSuccess or onEmpty.
     */
    final public void deliverResponse(String response) {
      // An empty string is sent to onEmpty, not onSuccess.
      if (!TextUtils.isEmpty(response)) {
        onSuccess(response);
      } else {
        onEmpty();
      }
      onFinish();
    }

    /**
     * A non-empty body; it goes on to onData.
     */
    public void onSuccess(@NonNull String response) {
      onData(response);
    }

    public void onData(@NonNull String response) {
    }

    public void onFinish() {

    }

    public void onCacheEmpty(String response) {

    }

    @Override
    abstract public void onError(VolleyError error);

    abstract public void onEmpty();

  }




}
