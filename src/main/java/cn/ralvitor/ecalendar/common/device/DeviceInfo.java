/*
 * Collects device and app details: the app's own PackageInfo, the distribution channel, OS version
 * and model, the SIM operator name and the active network type. Only the version-code,
 * version-name and package-name methods use the PackageInfo that the constructor reads once.
 * getChannel combines ChannelUtils, manifest meta-data and LocationHelper. It can write its result
 * back into ChannelUtils.channelName. getNetworkType reads ApplicationManager.appContext rather
 * than a passed context.
 */
package cn.ralvitor.ecalendar.common.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.LocationHelper;

/**
 * @Description 设备硬件信息
 */
public class DeviceInfo {
    /**
     * Read once when the class loads, from Build.VERSION.SDK_INT of the running device.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    private PackageInfo packageInfo = null;

    public DeviceInfo(Context context) {
        try {
            // A failure leaves packageInfo null, and the getters below then return fallback values
            // instead of throwing.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        // Without package info this returns Integer.MAX_VALUE, so a check such as versionCode < x
        // is false for every int x.
        return packageInfo != null ? packageInfo.versionCode : Integer.MAX_VALUE;
    }

    public String getVersionName() {
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public String getPackageName() {
        return packageInfo != null ? packageInfo.packageName : "";
    }

    public static String getChannel(final Context context) {
        String channel = ChannelUtils.getChannel(context);
        // The manifest meta-data is read only when ChannelUtils has no channel, and the value is
        // stored back into ChannelUtils.channelName. A missing key yields the text "null" from
        // String.valueOf.
        if (TextUtils.isEmpty(channel))
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
                ChannelUtils.channelName = channel;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        // A channel of exactly "own" is replaced by the value LocationHelper has stored, when that
        // value is non-empty; otherwise "own" is returned.
        if (!TextUtils.isEmpty(channel) && channel.equals("own")) {
            LocationHelper helper = LocationHelper.getInstance(context);
            String city = helper.getStoredChannel();
            if (!TextUtils.isEmpty(city)) {
                channel = city;
                ChannelUtils.channelName = city;
            }
        }
        return channel;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCarrierName(final Context context) {
        // Returns the SIM operator name only when it is one of the three names listed. Any other
        // name, or an empty one, yields an empty string.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getSimOperatorName();
        if ("中国移动".equals(operatorName) || "中国联通".equals(operatorName) || "中国电信".equals(operatorName)) {
            return operatorName;
        }
        return "";
    }

    /**
     * Maps the same three operator names to short codes. message must not be null, since equals is
     * called on it.
     */
    public String toOperatorCode(String message) {
        if (message.equals("中国移动")) {
            return "CMCC";
        }
        else if (message.equals("中国联通")) {
            return "CUCC";
        }
        else if (message.equals("中国电信")) {
            return "CTCC";
        }
        else {
            return "";
        }
    }


    /**
     * 获取当前网络类型
     *
     * @return 0：没有网络   2：WIFI网络   4、5、6：移动网络（按子类型区分）
     */
    public static int getNetworkType() {
        ConnectivityManager systemService= (ConnectivityManager) ApplicationManager.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = systemService.getActiveNetworkInfo();
        // Only a connected active network counts. No active network, or a disconnected one,
        // returns 0.
        if (netWorkInfo != null && netWorkInfo.isConnected()) {// 网络是否已连接
            if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String networkType = netWorkInfo.getSubtypeName();
                // Example: an LTE subtype returns 6, EDGE returns 4 and HSPA returns 5.
                switch (netWorkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g GPRS
                    case TelephonyManager.NETWORK_TYPE_CDMA: //电信2g CDMA
                    case TelephonyManager.NETWORK_TYPE_EDGE://　移动2g
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_UMTS://　3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_A://　3g
                    case TelephonyManager.NETWORK_TYPE_HSDPA://　3g
                    case TelephonyManager.NETWORK_TYPE_HSUPA://　3g
                    case TelephonyManager.NETWORK_TYPE_HSPA://　3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g
                    case TelephonyManager.NETWORK_TYPE_EHRPD://　电信3g
                    case TelephonyManager.NETWORK_TYPE_HSPAP: //3g
                        return 5;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                        return 6;

                    // An unknown subtype returns 5 when its subtype name matches one of the three
                    // 3G standards, ignoring case. Otherwise it falls out of the switch and
                    // returns 0.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (networkType.equalsIgnoreCase("TD-SCDMA") || networkType.equalsIgnoreCase("WCDMA") || networkType.equalsIgnoreCase("CDMA2000")) {
                            return 5;
                        }
                }
            }
        }
        return 0;
    }
}
