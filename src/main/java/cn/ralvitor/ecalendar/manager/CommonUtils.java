package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.chatroom.CreatePoiActivity;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.question.PublishQuestionActivity;
import cn.ralvitor.ecalendar.search.SearchScheme;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.toast.ToastDispatcher;
import cn.ralvitor.ecalendar.tools.coin.ExchangeMoneyActivity;
import cn.ralvitor.ecalendar.tools.coin.ScannerActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.localgroup.LocalGroupRepository;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: unit conversion, toasts, keyboard, signing of request parameters,
 * number, date and distance formatting, scheme links, view backgrounds and device facts.
 */
public class CommonUtils {

  /** The image widths the image servers cut, smallest first. */
  public static final int[] levelValues = {60, 120, 240, 320, 480, 640, 720, 960, 1080, 1280, 1440};

  /** Links under this address are posts of the app's own feed. */
  public static final String shareBaseUrl = "https://share.calendar.example/";

  /** The key that signs request parameters; the server checks app_sign with the same key. */
  static final String SIGN_KEY = cn.ralvitor.ecalendar.bean.DetailsBean.SIGN_KEY;

  private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
  private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z_!@#$%^&*.]{6,16}$");
  private static final Pattern LETTERS_DIGITS = Pattern.compile("^[0-9A-Za-z_@.\\-]+$");

  private static String deviceId;

  // ---------- units ----------

  public static int dpToPx(Context context, float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }

  public static int dipToPx(Context context, float dp) {
    return dpToPx(context, dp);
  }

  public static int dip2px(Context context, float dp) {
    return dpToPx(context, dp);
  }

  public static int getStatusBarHeight(Context context) {
    Resources res = context.getResources();
    int id = res.getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(context, 24);
  }

  public static int measureTextWidth(TextPaint paint, String text) {
    return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
  }

  // ---------- life of contexts ----------

  /** False for a finishing or destroyed activity (also one wrapped in a context); true otherwise. */
  public static boolean isContextAlive(Context context) {
    if (context == null) {
      return false;
    }
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      Context base = ((ContextWrapper) context).getBaseContext();
      if (base == null || base == context) {
        break;
      }
      context = base;
    }
    if (context instanceof Activity) {
      return isActivityAlive((Activity) context);
    }
    return true;
  }

  public static boolean isActivityAlive(Context context) {
    return isContextAlive(context);
  }

  public static boolean isActivityAlive(Activity activity) {
    return activity != null && !activity.isFinishing()
        && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
  }

  public static boolean isActivityValid(Activity activity) {
    return isActivityAlive(activity);
  }

  public static Activity getTopActivity() {
    ApplicationManager app = ApplicationManager.getInstance();
    return app == null ? null : app.getTopActivity();
  }

  public static Resources getAppResources() {
    return ApplicationManager.appContext.getResources();
  }

  public static String getStringRes(int resId) {
    return ApplicationManager.appContext.getString(resId);
  }

  public static String getString(int resId) {
    return getStringRes(resId);
  }

  // ---------- toasts ----------

  public static void showToast(final Context context, final String text) {
    if (TextUtils.isEmpty(text) || context == null) {
      return;
    }
    ApplicationManager.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        ToastDispatcher.create(context, text, Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void showToast(String text) {
    showToast(ApplicationManager.appContext, text);
  }

  public static void showToast(Context context, int resId) {
    showToast(context, context.getString(resId));
  }

  public static void showToastCompat(Context context, String text) {
    showToast(context, text);
  }

  public static void showToastInActivity(Activity activity, String text) {
    if (isContextAlive(activity)) {
      showToast(activity, text);
    }
  }

  public static void showActivityToast(Activity activity, String text) {
    showToastInActivity(activity, text);
  }

  public static void showStyledToast(String text) {
    showToast(text);
  }

  public static void showResToast(int resId) {
    showToast(getStringRes(resId));
  }

  public static void showToastRes(int resId) {
    showResToast(resId);
  }

  public static void showResToastCompat(Context context, int resId) {
    showToast(context, context.getString(resId));
  }

  /** A toast placed by gravity (for example Gravity.CENTER). */
  public static void showToastWithDuration(final Context context, final String text, final int gravity) {
    if (TextUtils.isEmpty(text)) {
      return;
    }
    ApplicationManager.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        ToastDispatcher.createPositioned(context, text, Toast.LENGTH_SHORT, gravity).show();
      }
    });
  }

  public static void showAppreciateToast(Activity activity) {
    showToast(activity, activity.getString(R.string.appreciate));
  }

  public static Spanned htmlText(Context context, String text) {
    return Html.fromHtml("<font color=\"#000000\">" + text + "</font>");
  }

  public static Spanned htmlResText(Context context, int resId) {
    return htmlText(context, context.getString(resId));
  }

  public static LoadingProgressDialog createLoadingDialog(Activity activity, String tip, boolean cancelable) {
    LoadingProgressDialog dialog = new LoadingProgressDialog(activity);
    dialog.setTipText(tip);
    dialog.setCancelable(cancelable);
    return dialog;
  }

  public static LoadingProgressDialog createLoadingDialog(Activity activity, String tip, boolean cancelable, int colorRes) {
    return createLoadingDialog(activity, tip, cancelable);
  }

  // ---------- logs that only debug builds write ----------

  public static void log(String msg) {
    if (AppConstants.debugFlag) {
      Log.d("ECalendar", msg);
    }
  }

  public static void log(String level, String tag, String msg) {
    if (AppConstants.debugFlag) {
      Log.println("e".equals(level) ? Log.ERROR : Log.DEBUG, tag, msg);
    }
  }

  public static void logD(String msg) {
    log(msg);
  }

  public static void logDebug(String msg) {
    log(msg);
  }

  public static void debugLog(String msg) {
    log(msg);
  }

  public static void printLog(String msg) {
    log(msg);
  }

  public static void noOpStringD(String msg) {
  }

  public static void noOpStringE(String msg) {
  }

  public static void noOpStringG(String msg) {
  }

  public static void noOpTwoStrings(String tag, String msg) {
  }

  public static void noOpThreeStrings(String level, String tag, String msg) {
  }

  // ---------- keyboard ----------

  public static void hideKeyboard(View view) {
    if (view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void hideKeyboardForEdit(View edit) {
    hideKeyboard(edit);
  }

  public static void hideSoftInput(View view) {
    hideKeyboard(view);
  }

  public static void showKeyboard(View edit) {
    if (edit == null) {
      return;
    }
    edit.requestFocus();
    InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public static void showSoftInput(View edit) {
    showKeyboard(edit);
  }

  // ---------- signing ----------

  /**
   * app_sign: the MD5 (lower-case hex) of the values in the order of their sorted keys, followed
   * by the sign key. An app_sign already in the map is left out.
   */
  public static String signParamsMap(Map<String, String> params) {
    List<String> keys = new ArrayList<>(params.keySet());
    Collections.sort(keys);
    StringBuilder sb = new StringBuilder();
    for (String key : keys) {
      if ("app_sign".equals(key)) {
        continue;
      }
      String value = params.get(key);
      sb.append(value == null ? "" : value);
    }
    sb.append(SIGN_KEY);
    return md5(sb.toString());
  }

  public static String signParams(Map params) {
    return signParamsMap((Map<String, String>) params);
  }

  public static String getAppSign(Map<String, String> params) {
    return signParamsMap(params);
  }

  public static String getSign(Map<String, String> params) {
    return signParamsMap(params);
  }

  public static String getParamsSign(Map<String, String> params) {
    return signParamsMap(params);
  }

  public static String md5(String text) {
    try {
      return hashBytesHex(text.getBytes("UTF-8"));
    } catch (java.io.UnsupportedEncodingException e) {
      return hashBytesHex(text.getBytes());
    }
  }

  /** The lower-case hex MD5 of the bytes. */
  public static String hashBytesHex(byte[] bytes) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      return toHex(digest.digest(bytes));
    } catch (Exception e) {
      return "";
    }
  }

  private static String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }

  /** True when the file's MD5 equals the expected hex digest (case ignored). */
  public static boolean checkFileMd5(String filePath, String md5) {
    InputStream in = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(filePath);
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        digest.update(buffer, 0, n);
      }
      return toHex(digest.digest()).equalsIgnoreCase(md5);
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception ignored) {
      }
    }
  }

  // ---------- device ----------

  /** The id of this install: kept in the preferences, made once from a random UUID. */
  public static String deviceMd5Full() {
    if (deviceId == null) {
      android.content.SharedPreferences prefs =
          ApplicationManager.appContext.getSharedPreferences("device", Context.MODE_PRIVATE);
      String saved = prefs.getString("devid", "");
      if (TextUtils.isEmpty(saved)) {
        saved = md5(UUID.randomUUID().toString());
        prefs.edit().putString("devid", saved).apply();
      }
      deviceId = saved;
    }
    return deviceId;
  }

  public static String getDeviceId() {
    return deviceMd5Full();
  }

  public static String buildDeviceId(Context context) {
    return deviceMd5Full();
  }

  /** The auth token that travels with user requests: uid and device, as JSON. */
  public static String buildTokenPayload() {
    JSONObject obj = new JSONObject();
    try {
      obj.put("up", "ANDROID");
      obj.put("device", deviceMd5Full());
      obj.put("ts", System.currentTimeMillis());
    } catch (Exception e) {
      MLog.e(e);
    }
    return obj.toString();
  }

  public static String buildDeviceInfoJson(Context context) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("os", "android");
      obj.put("os_version", Build.VERSION.RELEASE);
      obj.put("model", Build.MODEL);
      obj.put("brand", Build.BRAND);
      obj.put("network", getNetworkType(context));
      obj.put("devid", deviceMd5Full());
    } catch (Exception e) {
      MLog.e(e);
    }
    return obj.toString();
  }

  public static int getAndroidVersionCode() {
    return Build.VERSION.SDK_INT;
  }

  public static String getUserAgent(Context context) {
    return CommonParams.buildUserAgent(context, false, true);
  }

  public static boolean isSpecialRom() {
    String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    return maker.contains("meizu") || maker.contains("smartisan");
  }

  /** The gray group of this install: the last hex digit of the device id, modulo 10. */
  public static boolean isGrayGroup(int group) {
    String id = deviceMd5Full();
    return !TextUtils.isEmpty(id) && Character.digit(id.charAt(id.length() - 1), 16) % 10 == group;
  }

  /** The timed-reward look of the cards; nothing in the app turns it on. */
  public static boolean isTimeSwitchEnabled() {
    return false;
  }

  public static String getCarrier(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String name = tm == null ? null : tm.getNetworkOperatorName();
    return name == null ? "" : name;
  }

  public static String getCarrierName(Context context) {
    return getCarrier(context);
  }

  public static String getIpAddress(boolean ipv4) {
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces != null && interfaces.hasMoreElements()) {
        Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
        while (addresses.hasMoreElements()) {
          InetAddress address = addresses.nextElement();
          if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
            return address.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
      MLog.e(e);
    }
    return "";
  }

  public static String getLocalIpAddress(boolean ipv4) {
    return getIpAddress(ipv4);
  }

  public static int getNotificationSmallIcon() {
    return R.drawable.icon;
  }

  // ---------- network ----------

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean isNetworkAvailable(Context context) {
    return isNetworkConnected(context);
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /** "WIFI", "Mobile", or "" when no network is connected or it is of another kind. */
  public static String getNetworkType(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return "";
    }
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      return "WIFI";
    }
    return info.getType() == ConnectivityManager.TYPE_MOBILE ? "Mobile" : "";
  }

  /** "WIFI", "MOBILE_2G" to "MOBILE_5G", or "UNKNOW" with no network, another kind or an unknown one. */
  public static String getMobileNetworkType(Context context) {
    String net = getNetworkType(context);
    if ("WIFI".equals(net)) {
      return net;
    }
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    int type;
    try {
      type = tm == null || net.isEmpty() ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
    } catch (SecurityException e) {
      return "UNKNOW";
    }
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        return "MOBILE_2G";
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "MOBILE_3G";
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "MOBILE_4G";
      case TelephonyManager.NETWORK_TYPE_NR:
        return "MOBILE_5G";
      default:
        return "UNKNOW";
    }
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean isQqInstalled(Context context) {
    return isPackageInstalled(context, "com.tencent.mobileqq");
  }

  public static boolean isServiceRunning(Context context, String className) {
    android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am == null) {
      return false;
    }
    for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
      if (info.service.getClassName().equals(className)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasContactsPermission(Context context) {
    return context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS)
        == PackageManager.PERMISSION_GRANTED;
  }

  // ---------- links and screens ----------

  /**
   * Opens a link that is not a web page in the screen it names: the app's own wl:// links (for
   * example wl://question/create) and the search page's kmb:// links, else any other app's
   * scheme through the activity that handles it. False for an empty or http(s) link, or one that
   * nothing handles, so that the caller opens it in the web view.
   */
  public static boolean handleScheme(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    if ("wl".equals(uri.getScheme())) {
      return openAppLink(context, uri);
    }
    if (SearchScheme.KMB_SCHEME.equals(uri.getScheme()) && context instanceof Activity) {
      return SearchScheme.handleSchemeUri((Activity) context, url);
    }
    Intent intent = new Intent();
    if (!resolveSchemeIntent(context, url, intent)) {
      return false;
    }
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      MLog.e(e);
      return false;
    }
  }

  /** The app's own links: host and path name the screen, the query carries its arguments. */
  private static boolean openAppLink(Context context, Uri uri) {
    String target = uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
    Activity activity = context instanceof Activity ? (Activity) context : null;
    switch (target) {
      case "question/create":
        PublishQuestionActivity.startPublishQuestion(context);
        return true;
      case "team/local/create":
        new LocalGroupRepository().checkGroup(context);
        return true;
      case "coin/exchange":
        ExchangeMoneyActivity.openExchangeMoneyActivity(context);
        return true;
      case "scan":
        if (activity == null) {
          return false;
        }
        ScannerActivity.gotoActivity(activity);
        return true;
      case "poi/team/create":
        if (activity == null) {
          return false;
        }
        CreatePoiActivity.openActivity(activity);
        return true;
      case "chat":
        String uid = uri.getQueryParameter("uid");
        if (TextUtils.isEmpty(uid)) {
          return false;
        }
        FriendsRelationRespBean friend = new FriendsRelationRespBean();
        friend.data.friend_uid = uid;
        SingleChatActivity.openChatActivity(context, friend, -1);
        return true;
      default:
        return false;
    }
  }

  public static boolean handleSchemeUrl(Context context, String url) {
    return handleScheme(context, url);
  }

  public static boolean tryOpenSpecialUrl(Context context, String url) {
    return handleScheme(context, url);
  }

  /** Fills the intent to view the scheme link; true when an activity resolves it. */
  public static boolean resolveSchemeIntent(Context context, String url, Intent intent) {
    if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
      return false;
    }
    Uri uri = Uri.parse(url);
    if (TextUtils.isEmpty(uri.getScheme())) {
      return false;
    }
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    return intent.resolveActivity(context.getPackageManager()) != null;
  }

  /** Opens a post link of the feed (under shareBaseUrl, its tid in the query) in the post screen. */
  public static boolean openLifeDetailLink(Context context, String url, long adItemId) {
    if (TextUtils.isEmpty(url) || !url.startsWith(shareBaseUrl)) {
      return false;
    }
    String tid = getUrlQueryParam(url, "tid");
    if (TextUtils.isEmpty(tid)) {
      return false;
    }
    Intent intent = new Intent(context, LifeDetailsActivity.class);
    intent.putExtra("tid", tid);
    intent.putExtra("ad_item_id", adItemId);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }

  /**
   * A post that shares a news page opens that page (in its scheme or the web view) instead of the
   * post; true when it did.
   */
  public static boolean shareFromNews(Activity activity, LifePost post) {
    if (post == null || !post.isShareFromNews() || TextUtils.isEmpty(post.shareJsonBean.link)) {
      return false;
    }
    if (!handleScheme(activity, post.shareJsonBean.link)) {
      WebViewActivity.openWebView(activity, post.shareJsonBean.link);
    }
    return true;
  }

  public static boolean interceptLifeItemClick(Activity activity, LifePost post) {
    return shareFromNews(activity, post);
  }

  public static boolean isBlockedPost(Activity activity, LifePost post) {
    return shareFromNews(activity, post);
  }

  public static void putMainTabExtras(Context context, int position, int tab, Intent intent) {
    intent.setClass(context, MainActivity.class);
    intent.putExtra("currentTabPosition", tab);
    intent.putExtra("jumpToTab", position);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }

  /** Brings the main screen to the front on the given tab. */
  public static void startMainTab(Context context, int tab) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra("currentTabPosition", tab);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public static void openLoginOrRegister(Activity activity) {
    RegistAndLoginActivity.openLoginActivity(activity, getStringRes(R.string.please_login));
  }

  public static void backToHome(Context context, int tab) {
    startMainTab(context, tab);
  }

  public static String getUrlHost(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    String host = Uri.parse(url).getHost();
    return host == null ? "" : host;
  }

  public static String getUrlQueryParam(String url, String key) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    try {
      String value = Uri.parse(url).getQueryParameter(key);
      return value == null ? "" : value;
    } catch (Exception e) {
      return "";
    }
  }

  /** Adds the user's uid to a link, so the page that opens knows who shared it. */
  public static String appendUserParam(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    String uid = UserPrefs.getInstance(context).getUserUid();
    if (TextUtils.isEmpty(uid)) {
      return url;
    }
    return url + (url.contains("?") ? "&" : "?") + "uid=" + uid;
  }

  public static Uri getFileUri(File file) {
    return Uri.fromFile(file);
  }

  public static Uri getUriForFile(File file) {
    return getFileUri(file);
  }

  public static String getBundleString(Bundle bundle, String key) {
    if (bundle == null) {
      return "";
    }
    Object value = bundle.get(key);
    return value == null ? "" : String.valueOf(value);
  }

  public static void clearClipboard(Context context) {
    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (cm != null) {
      cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }
  }

  public static void setAlarmCompat(AlarmManager am, int type, long when, PendingIntent intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      am.setAndAllowWhileIdle(type, when, intent);
    } else {
      am.set(type, when, intent);
    }
  }

  public static void setStatusBarDark(Activity activity, boolean dark) {
    Window window = activity.getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      View decor = window.getDecorView();
      int flags = decor.getSystemUiVisibility();
      flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decor.setSystemUiVisibility(flags);
    }
  }

  public static void disableItemAnimation(RecyclerView recyclerView) {
    if (recyclerView != null) {
      recyclerView.setItemAnimator(null);
    }
  }

  public static void disableItemAnimation(ViewPager viewPager) {
    if (viewPager != null) {
      viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
  }

  // ---------- files and bitmaps ----------

  public static void deleteRecursively(File file) {
    if (file == null || !file.exists()) {
      return;
    }
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }

  public static void clearCacheDir() {
    deleteRecursively(new File(AppConstants.TEMP_DIR));
    deleteRecursively(ApplicationManager.appContext.getCacheDir());
  }

  /** Writes the bitmap as JPEG and returns the file's path, or "" on failure. */
  public static String saveBitmap(File file, Bitmap bitmap, int quality) {
    FileOutputStream out = null;
    try {
      File dir = file.getParentFile();
      if (dir != null && !dir.exists()) {
        dir.mkdirs();
      }
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
      out.flush();
      return file.getAbsolutePath();
    } catch (Exception e) {
      MLog.e(e);
      return "";
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (Exception ignored) {
      }
    }
  }

  /** Saves the bitmap in the folder under a new name and returns the file's path. */
  public static String saveBitmapToDir(String dirPath, Bitmap bitmap) {
    return saveBitmap(new File(dirPath, System.currentTimeMillis() + ".jpg"), bitmap, 100);
  }

  public static Bitmap tintBitmap(Bitmap source, int color) {
    Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, 0, 0, paint);
    return result;
  }

  /** The image width to ask for: the smallest level at least as wide as the value. */
  public static int levelForValue(int value) {
    for (int level : levelValues) {
      if (level >= value) {
        return level;
      }
    }
    return levelValues[levelValues.length - 1];
  }

  /** The image width for a share of the screen width (ratio in percent). */
  public static int convertWidth(int ratio) {
    return levelForValue(Resources.getSystem().getDisplayMetrics().widthPixels * ratio / 100);
  }

  /** The raw image URL is kept; nothing is rewritten here. */
  public static String handleImageUrl(String url) {
    return url;
  }

  // ---------- colors and backgrounds ----------

  public static int applyAlpha(int alpha, int color) {
    return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
  }

  public static int applyAlphaScale(int color, float scale) {
    return applyAlpha((int) (Color.alpha(color) * scale), color);
  }

  /** The color between from (ratio 0) and to (ratio 1). */
  public static int blendColors(float ratio, int from, int to) {
    float inverse = 1 - ratio;
    int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
    int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
    int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
    int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
    return Color.argb(a, r, g, b);
  }

  /** "#RRGGBB" or "RRGGBB" with the given alpha hex in front; black when it cannot be parsed. */
  public static int parseColorWithAlpha(String rgb, String alpha) {
    try {
      String hex = rgb.startsWith("#") ? rgb.substring(1) : rgb;
      if (hex.length() == 8) {
        hex = hex.substring(2);
      }
      return Color.parseColor("#" + alpha + hex);
    } catch (Exception e) {
      return Color.BLACK;
    }
  }

  private static GradientDrawable shape(int strokeWidth, int strokeColor, int fillColor, float[] radii) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setColor(fillColor);
    if (strokeWidth > 0) {
      drawable.setStroke(strokeWidth, strokeColor);
    }
    drawable.setCornerRadii(radii);
    return drawable;
  }

  private static float[] corners(float tl, float tr, float br, float bl) {
    return new float[] {tl, tl, tr, tr, br, br, bl, bl};
  }

  private static StateListDrawable states(GradientDrawable normal, GradientDrawable pressed) {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
    drawable.addState(new int[] {android.R.attr.state_selected}, pressed);
    drawable.addState(new int[] {}, normal);
    return drawable;
  }

  /** A rectangle with a stroke, its pressed state in the second colors, radius in px. */
  public static void setStrokedBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
      int fillColor, int fillPressedColor, int radius) {
    setCornerBackground(view, strokeWidth, strokeColor, strokePressedColor, fillColor, fillPressedColor,
        radius, radius, radius, radius);
  }

  public static void setStrokedCornerBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
      int fillColor, int fillPressedColor, int radius) {
    setStrokedBackground(view, strokeWidth, strokeColor, strokePressedColor, fillColor, fillPressedColor, radius);
  }

  public static void setEditTextBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
      int fillColor, int fillPressedColor, int radius) {
    setStrokedBackground(view, strokeWidth, strokeColor, strokePressedColor, fillColor, fillPressedColor, radius);
  }

  /** Corner radii in px, in the order top-left, top-right, bottom-right, bottom-left. */
  public static void setCornerBackground(View view, int strokeWidth, int strokeColor, int strokePressedColor,
      int fillColor, int fillPressedColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
    if (view == null) {
      return;
    }
    float[] radii = corners(topLeft, topRight, bottomRight, bottomLeft);
    view.setBackground(states(shape(strokeWidth, strokeColor, fillColor, radii),
        shape(strokeWidth, strokePressedColor, fillPressedColor, radii)));
  }

  /** A filled rounded rectangle, radius in px, pressed in the second color. */
  public static void setRoundedStateBackground(View view, float radius, int color, int pressedColor) {
    setCornerBackground(view, 0, 0, 0, color, pressedColor, radius, radius, radius, radius);
  }

  /** Like setRoundedStateBackground, with the radius in dp. */
  public static void setRoundedSelectorBackground(View view, int radiusDp, int color, int pressedColor) {
    if (view != null) {
      setRoundedStateBackground(view, dpToPx(view.getContext(), radiusDp), color, pressedColor);
    }
  }

  /** A rounded rectangle in the theme color, radius in dp. */
  public static void setRoundedBackground(View view, int radiusDp) {
    setRoundedSelectorBackground(view, radiusDp, AppConstants.THEME_COLOR, applyAlphaScale(AppConstants.THEME_COLOR, 0.8f));
  }

  /** A rounded rectangle in the theme color, radius in px. */
  public static void setRoundedTextBackground(View view, int radius) {
    setRoundedStateBackground(view, radius, AppConstants.THEME_COLOR, applyAlphaScale(AppConstants.THEME_COLOR, 0.8f));
  }

  /** The gradient of the theme color used by "common_btn_theme" buttons, radius in dp. */
  public static void setGradientBackground(View view, int radiusDp) {
    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] {applyAlphaScale(AppConstants.THEME_COLOR, 0.8f), AppConstants.THEME_COLOR});
    drawable.setCornerRadius(dpToPx(view.getContext(), radiusDp));
    view.setBackground(drawable);
  }

  public static void setDefaultCardBackground(View view) {
    setRoundedSelectorBackground(view, 4, AppConstants.THEME_COLOR, applyAlphaScale(AppConstants.THEME_COLOR, 0.8f));
  }

  /** The tip label: a stroke in the theme color around white, stroke width and radius in px. */
  public static void setTipsBackground(View view, int strokeWidth, int radius) {
    setStrokedBackground(view, strokeWidth, AppConstants.THEME_COLOR, AppConstants.THEME_COLOR, Color.WHITE,
        Color.WHITE, radius);
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(AppConstants.THEME_COLOR);
    }
  }

  /** A tag label: theme-colored text in a stroke of strokeDp, with a radius of radiusDp. */
  public static void setTagStyle(TextView view, int strokeDp, int radiusDp) {
    Context context = view.getContext();
    view.setTextColor(AppConstants.THEME_COLOR);
    setStrokedBackground(view, dpToPx(context, strokeDp), AppConstants.THEME_COLOR, AppConstants.THEME_COLOR,
        Color.TRANSPARENT, Color.TRANSPARENT, dpToPx(context, radiusDp));
  }

  public static void setTextColorBackground(TextView view, int strokeDp, int radiusDp) {
    setTagStyle(view, strokeDp, radiusDp);
  }

  /** Title bar text: white on the theme color bar. */
  public static void applyTextViewStyle(TextView view, Context context) {
    if (view != null) {
      view.setTextColor(Color.WHITE);
    }
  }

  public static void applyTextViewStyle(TextView view, int color, int pressedColor, int radius) {
    if (view != null) {
      view.setTextColor(color);
      setRoundedStateBackground(view, radius, Color.TRANSPARENT, pressedColor);
    }
  }

  /** Title bar icons: white on the theme color bar. */
  public static void applyIconButtonStyle(ImageView view, Context context) {
    if (view != null) {
      view.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }
  }

  public static void applyTheme(View view, Context context) {
    if (view instanceof TextView) {
      applyTextViewStyle((TextView) view, context);
    } else if (view instanceof ImageView) {
      applyIconButtonStyle((ImageView) view, context);
    }
  }

  public static void applyThemeStyle(View view, Context context) {
    applyTheme(view, context);
  }

  public static void applyThemeTint(View view, Context context) {
    applyTheme(view, context);
  }

  /** The text with each keyword (every place it stands) in the color resource. */
  public static SpannableString highlightKeywords(Context context, String text, List<String> keywords,
      int colorRes, int start, int end) {
    if (text == null) {
      text = "";
    }
    SpannableString span = new SpannableString(text);
    if (keywords == null) {
      return span;
    }
    int color = context.getResources().getColor(colorRes);
    for (String keyword : keywords) {
      if (TextUtils.isEmpty(keyword)) {
        continue;
      }
      int from = text.indexOf(keyword);
      while (from >= 0) {
        span.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        from = text.indexOf(keyword, from + keyword.length());
      }
    }
    return span;
  }

  // ---------- text and numbers ----------

  /** Two digits at least: 5 gives "05", 12 gives "12". */
  public static String getLunarName(int value) {
    return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
  }

  /** The digits of the text alone, e.g. "2020-01-05" gives "20200105". */
  public static String filterNumeric(String text) {
    if (text == null) {
      return "";
    }
    return text.replaceAll("[^0-9]", "");
  }

  public static double parseDoubleSafe(String text) {
    try {
      return Double.parseDouble(text);
    } catch (Exception e) {
      return 0;
    }
  }

  /** Below 10000 the number itself; above it "1.2万" (one decimal, a trailing ".0" left out). */
  public static String formatWan(long count) {
    if (count < 10000) {
      return String.valueOf(count);
    }
    long tenths = count / 1000;
    return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + "万";
  }

  /** As formatWan; withUnit false leaves the "万" off. */
  public static String formatWanWithUnit(long count, boolean withUnit) {
    String text = formatWan(count);
    return withUnit ? text : text.replace("万", "");
  }

  public static String formatCount(long count, boolean withUnit) {
    return formatWanWithUnit(count, withUnit);
  }

  /** a / b with one decimal, e.g. the megabytes of a byte count. */
  public static String formatRatio(long a, long b) {
    if (b == 0) {
      return "0";
    }
    return String.format(Locale.US, "%.1f", a * 1.0 / b);
  }

  public static int maxOf(int[] values) {
    int max = values.length > 0 ? values[0] : 0;
    for (int value : values) {
      max = Math.max(max, value);
    }
    return max;
  }

  public static int minOf(int[] values) {
    int min = values.length > 0 ? values[0] : 0;
    for (int value : values) {
      min = Math.min(min, value);
    }
    return min;
  }

  /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
  public static boolean matchesSecondPattern(String text) {
    return text != null && PHONE.matcher(text).matches();
  }

  public static boolean isPhoneNumber(String text) {
    return matchesSecondPattern(text);
  }

  /** Passwords: 6 to 16 letters, digits or _!@#$%^&*. */
  public static boolean matchesThirdPattern(String text) {
    return text != null && PASSWORD.matcher(text).matches();
  }

  public static boolean isValidPassword(String text) {
    return matchesThirdPattern(text);
  }

  /** Letters, digits and _@.- only, such as an account name or an email. */
  public static boolean isValidText(String text) {
    return text != null && LETTERS_DIGITS.matcher(text).matches();
  }

  public static boolean isCurrentUser(Context context, String uid) {
    return !TextUtils.isEmpty(uid) && uid.equals(UserPrefs.getInstance(context).getUserUid());
  }

  /** Adds key: value to the JSON object in the text ("" or bad JSON starts a new one). */
  public static String putJsonField(String json, String key, String value) {
    JSONObject obj;
    try {
      obj = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
    } catch (Exception e) {
      obj = new JSONObject();
    }
    try {
      obj.put(key, value == null ? "" : value);
    } catch (Exception e) {
      MLog.e(e);
    }
    return obj.toString();
  }

  /** Marks the ad report as one of an item that is live in a chat room. */
  public static String addOnlineFlag(String json, String chatRoomTag) {
    return putJsonField(json, "online_tag", chatRoomTag);
  }

  /** Adds the ad SDK's type to the ad report. */
  public static String addSdkType(String json, String sdkType) {
    return TextUtils.isEmpty(sdkType) ? json : putJsonField(json, "sdk_type", sdkType);
  }

  /**
   * The chat type code of the reports: 1 a place (POI) group, 2 a GIS group, 3 a communicate
   * group, within those 4 for "EE" and 5 for "E_BUSINESS"; the fallback for any other group.
   */
  public static String getGroupTypeCode(String groupType, String communicateType, int fallback) {
    int code = fallback;
    if ("POI_GROUP".equalsIgnoreCase(groupType)) {
      code = 1;
    } else if ("GIS_GROUP".equalsIgnoreCase(groupType)) {
      code = 2;
    } else if ("COMMUNICATE_GROUP".equalsIgnoreCase(groupType)) {
      code = "EE".equals(communicateType) ? 4 : "E_BUSINESS".equals(communicateType) ? 5 : 3;
    }
    return String.valueOf(code);
  }

  // ---------- dates ----------

  public static String formatDate(long time, String pattern) {
    return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
  }

  /** Reformats a time in milliseconds given as text; "" when it is not a number. */
  public static String formatDate(String time, String pattern) {
    try {
      return formatDate(Long.parseLong(time), pattern);
    } catch (Exception e) {
      return "";
    }
  }

  /** A time in seconds or milliseconds (taken as seconds below 10^12) in the pattern. */
  public static String formatTimestamp(long time, String pattern) {
    return formatDate(time < 1000000000000L ? time * 1000 : time, pattern);
  }

  /** How long before the server time the time was: as formatRelativeTime, both in ms or s. */
  public static String formatTimestamp(long time, long serverTime) {
    if (time <= 0) {
      return "";
    }
    long now = serverTime > 0 ? serverTime : System.currentTimeMillis();
    if (time < 1000000000000L) {
      time *= 1000;
    }
    if (now < 1000000000000L) {
      now *= 1000;
    }
    return relative(time, now, false, true);
  }

  /** A duration in ms as "mm:ss", or "h:mm:ss" from one hour. */
  public static String formatDateMs(long durationMs) {
    long seconds = durationMs / 1000;
    long h = seconds / 3600;
    long m = seconds % 3600 / 60;
    long s = seconds % 60;
    String ms = getLunarName((int) m) + ":" + getLunarName((int) s);
    return h > 0 ? h + ":" + ms : ms;
  }

  /** "HH:mm" of hours and minutes. */
  public static String formatTime(int hour, int minute) {
    return getLunarName(hour) + ":" + getLunarName(minute);
  }

  /** A time in ms as "yyyy-MM-dd HH:mm". */
  public static String formatTime(long time) {
    return formatDate(time, "yyyy-MM-dd HH:mm");
  }

  /** Milliseconds to whole seconds, rounded half up. */
  public static long toSeconds(long millis) {
    return (millis + 500) / 1000;
  }

  /**
   * "刚刚" under a minute, "n分钟前" under an hour, "n小时前" on the same day, "昨天 HH:mm",
   * then "MM-dd HH:mm" this year and "yyyy-MM-dd" before (the year only when showYear). A time
   * in seconds is taken as such.
   */
  private static String relative(long time, long now, boolean showYear, boolean withClock) {
    long diff = now - time;
    if (diff < 60 * 1000L) {
      return "刚刚";
    }
    if (diff < 3600 * 1000L) {
      return diff / 60000 + "分钟前";
    }
    Calendar t = Calendar.getInstance();
    t.setTimeInMillis(time);
    Calendar n = Calendar.getInstance();
    n.setTimeInMillis(now);
    boolean sameYear = t.get(Calendar.YEAR) == n.get(Calendar.YEAR);
    if (sameYear && t.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR)) {
      return diff / 3600000 + "小时前";
    }
    n.add(Calendar.DAY_OF_YEAR, -1);
    if (t.get(Calendar.YEAR) == n.get(Calendar.YEAR) && t.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR)) {
      return "昨天" + (withClock ? " " + formatDate(time, "HH:mm") : "");
    }
    if (sameYear || !showYear) {
      return formatDate(time, withClock ? "MM-dd HH:mm" : "MM-dd");
    }
    return formatDate(time, "yyyy-MM-dd");
  }

  private static long toMillis(long time) {
    return time < 1000000000000L ? time * 1000 : time;
  }

  public static String formatRelativeTime(long time) {
    return relative(toMillis(time), System.currentTimeMillis(), false, true);
  }

  public static String formatRelativeTimeYear(long time, boolean showYear) {
    return relative(toMillis(time), System.currentTimeMillis(), showYear, true);
  }

  public static String formatRelativeTimeFull(long time, boolean showYear, boolean withClock) {
    return relative(toMillis(time), System.currentTimeMillis(), showYear, withClock);
  }

  /** Today "HH:mm", yesterday "昨天", this year "MM-dd", before that "yyyy-MM-dd" (or "yy-MM-dd" when not full). */
  public static String formatSmartTime(long time, boolean fullYear) {
    time = toMillis(time);
    Calendar t = Calendar.getInstance();
    t.setTimeInMillis(time);
    Calendar n = Calendar.getInstance();
    if (isToday(time)) {
      return formatDate(time, "HH:mm");
    }
    n.add(Calendar.DAY_OF_YEAR, -1);
    if (t.get(Calendar.YEAR) == n.get(Calendar.YEAR) && t.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR)) {
      return "昨天";
    }
    if (t.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
      return formatDate(time, "MM-dd");
    }
    return formatDate(time, fullYear ? "yyyy-MM-dd" : "yy-MM-dd");
  }

  public static boolean isToday(long time) {
    Calendar t = Calendar.getInstance();
    t.setTimeInMillis(time);
    Calendar n = Calendar.getInstance();
    return t.get(Calendar.YEAR) == n.get(Calendar.YEAR) && t.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR);
  }

  public static boolean isNotToday(long time) {
    return !isToday(time);
  }

  /** A push older than one day (its time in seconds or ms) is stale. */
  public static boolean isExpired(long time) {
    return time > 0 && System.currentTimeMillis() - toMillis(time) > 24 * 3600 * 1000L;
  }

  public static long millisUntilTomorrow() {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_YEAR, 1);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis() - System.currentTimeMillis();
  }

  /** {year, month (1-12), day, hour (0-23), minute} of now. */
  public static int[] getCurrentDateParts() {
    Calendar c = Calendar.getInstance();
    return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
  }

  /** {year, month, day} of "yyyyMMdd" (dashes allowed); null when it does not parse. */
  public static int[] getSolarTermParts(String date) {
    String digits = filterNumeric(date);
    if (digits.length() != 8) {
      return null;
    }
    return new int[] {Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)),
        Integer.parseInt(digits.substring(6, 8))};
  }

  /** {hour, minute} of "HHmm" (a colon allowed); null when it does not parse. */
  public static int[] getLunarTermParts(String time) {
    String digits = filterNumeric(time);
    if (digits.length() != 4) {
      return null;
    }
    return new int[] {Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4))};
  }

  /** "周一" to "周日" of a "yyyyMMdd" date; "" when it does not parse. */
  public static String getWeekdayFromDateInt(String date) {
    int[] parts = getSolarTermParts(date);
    if (parts == null) {
      return "";
    }
    Calendar c = Calendar.getInstance();
    c.set(parts[0], parts[1] - 1, parts[2]);
    String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    return names[c.get(Calendar.DAY_OF_WEEK) - 1];
  }

  /** The years that the calendar and its lunar tables cover. */
  public static boolean isYearInRange(int year) {
    return year >= 1900 && year <= 2100;
  }

  /**
   * Days in the month (1-12). The Gregorian calendar counts them; a lunar month has 29 or 30 days,
   * and 30 is the most it may hold, so a lunar day is clamped to 30.
   */
  public static int daysInMonth(boolean gregorian, int year, int month, int leap) {
    if (!gregorian) {
      return 30;
    }
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, 1);
    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /** Whole days from the first date to the second (each year, month 1-12, day). */
  public static int daysBetween(int y1, int m1, int d1, int y2, int m2, int d2) {
    Calendar a = Calendar.getInstance();
    a.clear();
    a.set(y1, m1 - 1, d1);
    Calendar b = Calendar.getInstance();
    b.clear();
    b.set(y2, m2 - 1, d2);
    return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000.0));
  }

  /**
   * The sign of the Gregorian date in the order of the astro_name array: 0 Aries (from Mar 21) to
   * 11 Pisces. The table holds the day each month's new sign starts.
   */
  public static int getConstellationIndex(int month, int day) {
    int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    return day < firstDays[month - 1] ? (month + 8) % 12 : (month + 9) % 12;
  }

  private static int minutesOf(String hhmm) {
    String digits = filterNumeric(hhmm);
    if (digits.length() < 3) {
      return -1;
    }
    int value = Integer.parseInt(digits.substring(0, Math.min(4, digits.length())));
    return value / 100 * 60 + value % 100;
  }

  /** True between the day's sunrise and sunset; 6:00 to 18:00 when they are unknown. */
  public static boolean isWithinSchedule(cn.ralvitor.ecalendar.bean.DailyWeather daily) {
    int rise = daily == null ? -1 : minutesOf(daily.sunrise);
    int set = daily == null ? -1 : minutesOf(daily.sunset);
    if (rise < 0 || set < 0) {
      rise = 6 * 60;
      set = 18 * 60;
    }
    Calendar c = Calendar.getInstance();
    int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    return now >= rise && now < set;
  }

  public static boolean isWithinScheduleWindow(cn.ralvitor.ecalendar.bean.DailyWeather daily) {
    return isWithinSchedule(daily);
  }

  // ---------- distance ----------

  /** Meters between two points (haversine). */
  public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
    double r = 6371000;
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 2 * r * Math.asin(Math.sqrt(a));
  }

  /** Below the threshold "123m", from it "1.2km". */
  public static String formatDistance(double meters, float threshold) {
    if (meters < threshold) {
      return (int) meters + "m";
    }
    return String.format(Locale.US, "%.1fkm", meters / 1000);
  }

  /** "" where a point is missing (0,0, as parseDoubleSafe reads an empty value). */
  public static String distanceText(double lat1, double lon1, double lat2, double lon2, float threshold) {
    if (lat1 == 0 && lon1 == 0 || lat2 == 0 && lon2 == 0) {
      return "";
    }
    return formatDistance(distanceMeters(lat1, lon1, lat2, lon2), threshold);
  }

  /** The distance from the last located place; "" when there is none. */
  public static String distanceFromCurrent(Double lat, Double lon, float threshold) {
    LocationHelper location = LocationHelper.getInstance(ApplicationManager.appContext);
    double myLat = parseDoubleSafe(location.getLatitude());
    double myLon = parseDoubleSafe(location.getLongitude());
    if (lat == null || lon == null || (myLat == 0 && myLon == 0)) {
      return "";
    }
    return formatDistance(distanceMeters(myLat, myLon, lat, lon), threshold);
  }

  public static String distanceFromCurrentDefault(double lat, double lon) {
    return distanceFromCurrent(lat, lon, 1000f);
  }
}
