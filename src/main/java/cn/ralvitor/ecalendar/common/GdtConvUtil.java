/*
 * Sends an app-activation conversion report on a background thread and records success in app
 * preferences. reportActivation builds a form of fields: a hashed device identifier, the
 * conversion time in seconds, the first IPv4 address of an active interface, and an integrity
 * value from buildEncryptedParams. buildEncryptedParams hashes those same fields in a fixed key
 * order, together with a package-dependent sign key. The advertiser id and the sign key are
 * non-empty only for package names starting with "yybcpd". When the JSON reply has "ret" equal to
 * 0, the reported flag is set; any other reply, or one that fails to parse, is only logged.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

/**
 * 激活上报广点通
 */
public class GdtConvUtil {


    /**
     * app id
     */
    public static final String APP_ID = "YOUR_GDT_APP_ID";

    /**
     * 激活上报
     */
    public static void reportActivation(final Context ct, final String packageName) {

        // The post and the network-interface scan run on a pool thread, so reportActivation
        // returns before the report finishes and cannot tell the caller the outcome.
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                // Hashtable rejects null keys and values, so each value put here must be non-null;
                // getClientIp returns "" rather than null when it finds no address.
                Hashtable<String,String> postParams = new Hashtable<String,String>();
                /**
                 * 点击 id，此处填空串
                 */
                postParams.put("click_id", "");
                /**
                 * 设备标识符的 HASH 值
                 */
                postParams.put("muid", CommonUtils.hashBytesHex(LocationHelper.getInstance(ct).getDeviceId().getBytes()));
                /**
                 * 激活事件发生的时间，单位为秒
                 */
                long time = System.currentTimeMillis() / 1000;
                // Milliseconds are truncated to whole seconds, e.g. 123456789 ms becomes "123456";
                // the same long is passed into the signature below so both carry the same value.
                postParams.put("conv_time", time + "");
                /**
                 * 客户端 IP
                 */
                String clientIp = getClientIp(true);
                // The one clientIp string is both posted and signed; calling getClientIp twice
                // could give different values if interfaces change between calls.
                postParams.put("client_ip", clientIp);
                /**
                 * 配对加密字段（encstr），用于检验上报链接的完整性和正确性
                 */
                postParams.put("encstr", buildEncryptedParams(time, clientIp, packageName));
                /**
                 * 加密的版本，填 1.0
                 */
                postParams.put("encver", "1.0");
                // For packages without the "yybcpd" prefix this posts an empty advertiser id.
                postParams.put("advertiser_id", getAdvertiserId(packageName));
                postParams.put("app_type", "ANDROID");
                postParams.put("conv_type", "MOBILEAPP_ACTIVITE");

                // The reply is expected to be a JSON object; only its "ret" field is read.
                String result = CommonParams.getInstance().doPost("https://t.gdt.qq.com/conv/app/YOUR_GDT_APP_ID/conv",postParams);
                MLog.i("激活上报统计 GdtConvUtil result:"+result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing "ret" defaults to -1, so the activation flag stays unset and a
                    // later call can report again.
                    int ret = json.optInt("ret",-1);
                    if(ret==0) {
                        AppPreferences.getInstance(ct).setGdtActivationReported(true);
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON object throws inside the try and ends here, so it
                    // is logged and the flag is left unchanged.
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * 是否是广点通应用渠道包
     */
    public static boolean isYybPackage(String packageName) {
        // A null packageName throws NullPointerException here, as it also does in getAdvertiserId
        // and getSignKey.
        return packageName.startsWith("yybcpd");
    }

    /**
     * 广告主id
     */
    public static String getAdvertiserId(String packageName) {
        // yybcpd 为特殊处理
        if (packageName.startsWith("yybcpd")) {
            return "YOUR_ADVERTISER_ID";
        }
        // With an empty return from getSignKey below, buildEncryptedParams still runs but signs
        // with an empty key.
        return "";
    }

    /**
     * 签名key
     */
    public static String getSignKey(String packageName) {
        // yybcpd 为特殊处理
        if (packageName.startsWith("yybcpd")) {
            return "YOUR_SIGN_KEY";
        }
        return "";
    }

    /**
     * 组装通过配对加密字段（encstr）对上报链接的完整性和正确性进行检验
     */
    public static String buildEncryptedParams(long time, String clientIp, String packageName) {
        StringBuffer encStrBuff = new StringBuffer();
        encStrBuff.append("app_type=").append("ANDROID").append("&");
        // The empty click_id appears here exactly as it is posted, so the signed and posted values
        // agree.
        encStrBuff.append("click_id=").append("").append("&");
        encStrBuff.append("client_ip=").append(clientIp).append("&");
        encStrBuff.append("conv_time=").append(time).append("&");
        // The device hash is recomputed from ApplicationManager.context rather than the Context
        // given to reportActivation; it equals the posted muid only while both resolve to the same
        // device id.
        encStrBuff.append("muid=").append(CommonUtils.hashBytesHex(LocationHelper.getInstance(ApplicationManager.context).getDeviceId().getBytes())).append("&");
        encStrBuff.append("sign_key=").append(getSignKey(packageName));

        return CommonUtils.hashBytesHex(encStrBuff.toString().getBytes());
    }

    /**
     * Walks interfaces in enumeration order and returns the first non-loopback address of the
     * requested family on an up interface. It returns "" when nothing matches or when a
     * SocketException is thrown.
     */
    public static String getClientIp(boolean useIPv4) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                //只取活动网卡
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (Enumeration<InetAddress> enums = networkInterface.getInetAddresses(); enums.hasMoreElements(); ) {
                    InetAddress inetAddress = enums.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String host = inetAddress.getHostAddress();
                        // Only IPv6 text forms contain a colon, so its absence marks an IPv4
                        // address.
                        boolean isIPv4 = host.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return host;
                            }
                        } else {
                            if (!isIPv4) {
                                // An IPv6 host string may carry a "%scope" suffix; it is cut and
                                // the rest upper-cased, e.g. "fe80::1%wlan0" becomes "FE80::1".
                                int index = host.indexOf('%');
                                return index < 0 ? host.toUpperCase() : host.substring(0, index).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

}
