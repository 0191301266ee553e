package cn.fenvilix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetManagerApache {
  private Context appContext;
  public static String APPID="";


  private NetManagerApache() {
  }

  private static NetManagerApache instance;

  public static NetManagerApache getInstance(Context ctx) {
    if (instance == null) {
      instance = new NetManagerApache();
      instance.appContext = ctx.getApplicationContext();
    }
    return instance;
  }

  public String doGetAsString(String url, Map<String, String> params) throws Exception {
    try {
      if (params != null) {
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
          sb.append("&" + key + "=" + URLEncoder.encode(params.get(key), "utf-8"));
        }
        if (url.contains("?")) {
          url = url + sb.toString();
        } else {
          url = url + "?" + sb.toString();
        }
      }
      Utils.logi(url);
      return doGetWithUrlAsString(url);
    } catch (Exception e) {

      throw new Exception("Net Exception", e);
    }
  }

  public String doGetAsString(String url, NetParams params) throws Exception {

    try {
      if (url.contains("?")) {
        url = url + "&" + params.getParamsAsString();
      } else {
        url = url + "?" + params.getParamsAsString();
      }
      Utils.logi(url);
      return doGetWithUrlAsString(url);
    } catch (Exception e) {
      throw new Exception("Net Exception", e);

    }


  }


  private String doGetWithUrlAsString(String url) throws Exception {

    InputStream is = null;
    BufferedReader in = null;
    StringBuffer sb = new StringBuffer();
    try {
      HttpURLConnection conn = getHttpURLConnection(url);
      conn.setRequestMethod("GET");
      conn.connect();
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        is = conn.getInputStream();

        // the response body is always read as gzip
        is = new GZIPInputStream(is);
        in = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String nextLine = "";
        while ((nextLine = in.readLine()) != null) {
          sb.append(nextLine);
        }
        Utils.logi("sb:" + sb.toString());
      }
      return sb.toString();
    } catch (Exception e) {
      throw new Exception("Net Exception", e);
    } finally {
      if (in != null) {
        in.close();
      }
      if (is != null) {
        is.close();
      }
    }
  }

  public HttpURLConnection getHttpURLConnection(String url) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
    conn.setInstanceFollowRedirects(true);
    conn.setConnectTimeout(2000);
    conn.setReadTimeout(10000);
    conn.setUseCaches(false);
    conn.setDoInput(true);

    try {
      if(TextUtils.isEmpty(APPID)) {
        ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null && appInfo.metaData.get("APPID") != null) {
          APPID = appInfo.metaData.get("APPID") + "";
        }
      }
      if(!TextUtils.isEmpty(APPID)) {
        PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
        conn.setRequestProperty("User-agent", "Apache-HttpClient/" + "Examplesoft Peacock dexver(" + APPID + " "+pInfo.versionCode+")");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }


    return conn;
  }

  public HttpClient getHttpClient() throws Exception {
    HttpClient httpClient = null;
    try {
      HttpParams httpParams = new BasicHttpParams();
      ConnManagerParams.setTimeout(httpParams, 2000);
      HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
      HttpConnectionParams.setSoTimeout(httpParams, 20000);
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
      HttpClientParams.setRedirecting(httpParams, true);
      HttpConnectionParams.setTcpNoDelay(httpParams, true);
      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
      httpClient = new DefaultHttpClient(ccm, httpParams);
    } catch (Exception e) {
      return new DefaultHttpClient();
    }
    if (!isWiFiActive(appContext)) {
      String proxyHost = android.net.Proxy.getDefaultHost();
      if (proxyHost != null && !proxyHost.equals("")) {
        HttpHost proxy = new HttpHost(proxyHost, android.net.Proxy.getDefaultPort());
        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
      }
    }
    try{
      if(TextUtils.isEmpty(APPID)) {
        ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null && appInfo.metaData.get("APPID") != null) {
          APPID = appInfo.metaData.get("APPID") + "";
        }
      }
      if(!TextUtils.isEmpty(APPID)) {
        PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
        HttpProtocolParams.setUserAgent(httpClient.getParams(), "Apache-HttpClient/" + "Examplesoft Peacock dexver(" + APPID + " "+pInfo.versionCode+")");
      }
    }catch (PackageManager.NameNotFoundException e){}
    return httpClient;
  }

  public static boolean isWiFiActive(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      if (info != null) {
        if (info.getTypeName().equals("WIFI")) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isNetworkAvailable(Context ctx) {
    ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

}
