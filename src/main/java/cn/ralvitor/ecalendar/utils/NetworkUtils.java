package cn.ralvitor.ecalendar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;

/**
 * Permissions (check, ask through a headless fragment, open the settings), location service,
 * notification and network state. The methods without a context use the one given to init, or
 * the application's.
 */
public class NetworkUtils {

  private static final String FRAGMENT_TAG = "permission_request";
  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  private static Context context() {
    return appContext != null ? appContext : ApplicationManager.appContext;
  }

  // ---------- checks ----------

  public static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean checkPermission(Context context, String permission) {
    return hasPermission(context, permission);
  }

  public static boolean isPermissionGranted(Context context, String permission) {
    return hasPermission(context, permission);
  }

  public static boolean hasCameraPermission() {
    return hasPermission(context(), Manifest.permission.CAMERA);
  }

  public static boolean hasAudioPermission() {
    return hasPermission(context(), Manifest.permission.RECORD_AUDIO);
  }

  public static boolean hasLocationPermission() {
    return hasPermission(context(), Manifest.permission.ACCESS_FINE_LOCATION)
        || hasPermission(context(), Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  public static boolean isLocationPermissionGranted() {
    return hasLocationPermission();
  }

  public static boolean isLocationServiceEnabled() {
    LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
  }

  public static boolean isGpsEnabled() {
    LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public static boolean isNotificationEnabled(Context context) {
    return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }

  public static boolean hasNotificationPermission(Context context) {
    return isNotificationEnabled(context);
  }

  public static boolean isNetworkAvailable() {
    return CommonUtils.isNetworkConnected(context());
  }

  public static boolean isWifiConnected() {
    return CommonUtils.isWifiConnected(context());
  }

  // ---------- requests ----------

  /**
   * Asks for the permissions; the callback gets one result each. Those granted already are
   * answered at once, without asking.
   */
  public static void requestPermissions(FragmentActivity activity, PermissionCallback callback,
      String... permissions) {
    boolean all = true;
    for (String permission : permissions) {
      all &= hasPermission(activity, permission);
    }
    if (all) {
      PermissionResult[] results = new PermissionResult[permissions.length];
      for (int i = 0; i < permissions.length; i++) {
        results[i] = new PermissionResult(permissions[i], true, false);
      }
      callback.onResults(results);
      return;
    }
    FragmentManager fm = activity.getSupportFragmentManager();
    PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    if (fragment == null) {
      fragment = new PermissionFragment();
      fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
    }
    fragment.ask(callback, permissions);
  }

  public static void requestPermission(FragmentActivity activity, PermissionCallback callback,
      String... permissions) {
    requestPermissions(activity, callback, permissions);
  }

  /** Asks the screen on top for the location permissions. */
  public static void requestLocationPermission() {
    Activity top = CommonUtils.getTopActivity();
    if (top instanceof FragmentActivity) {
      requestPermissions((FragmentActivity) top, new PermissionCallback(),
          Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }
  }

  /** Tells the callback whether the system would still show its rationale for the permission. */
  public static void checkPermissionRationale(Activity activity, PermissionCallback callback, String permission) {
    callback.onResult(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
  }

  /** The headless fragment that asks and hands the answer on. */
  public static class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 4201;
    private PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
    }

    void ask(PermissionCallback callback, String[] permissions) {
      this.callback = callback;
      requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
      if (requestCode != REQUEST_CODE || callback == null) {
        return;
      }
      PermissionResult[] results = new PermissionResult[permissions.length];
      for (int i = 0; i < permissions.length; i++) {
        boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        results[i] = new PermissionResult(permissions[i], granted,
            !granted && shouldShowRequestPermissionRationale(permissions[i]));
      }
      PermissionCallback done = callback;
      callback = null;
      done.onResults(results);
    }
  }

  // ---------- settings screens ----------

  private static void open(Context context, Intent intent) {
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      intent.setAction(Settings.ACTION_SETTINGS);
      intent.setData(null);
      context.startActivity(intent);
    }
  }

  /** The app's own page in the system settings, where its permissions are. */
  public static void openAppSettings(Context context) {
    open(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.getPackageName(), null)));
  }

  public static void openPermissionSettings(Context context) {
    openAppSettings(context);
  }

  public static void openAuthoritySetting(Context context) {
    openAppSettings(context);
  }

  public static void openLocationSettings(Context context) {
    open(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  public static void openLocationSettings() {
    openLocationSettings(context());
  }

  public static void openGpsSettings() {
    openLocationSettings(context());
  }

  public static void openNetworkSettings(Context context) {
    open(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
  }

  public static void openWifi() {
    open(context(), new Intent(Settings.ACTION_WIFI_SETTINGS));
  }
}
