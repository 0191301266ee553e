/*
 * Finds a MAC address string by trying three sources in turn: the WifiManager connection info, the
 * wlan0 network interface, and the interface that owns the first non-loopback IPv4 address. Each
 * source returns the "02:00:00:00:00:00" placeholder when it fails. getMacAddress returns the
 * first result that isAcceptable allows, or "" if none is allowed. The two interface readers
 * produce lowercase hex bytes joined by colons.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class MacAddress {
    public static String getMacAddress(Context context) {
        // Passes an explicit null array rather than an empty one; isAcceptable treats both as "no
        // exclusion list".
        return getMacAddress(context, (String[]) null);
    }

    /**
     * When an exclusion list is given that does not contain the placeholder, the placeholder is
     * accepted. For example, with excludes {"aa:bb:cc:dd:ee:ff"}, a failed Wi-Fi lookup returns
     * "02:00:00:00:00:00" at once and the other sources are never tried.
     */
    public static String getMacAddress(Context context, String... excludes) {
        String mac = getWifiMacAddress(context);
        if (isAcceptable(mac, excludes)) {
            return mac;
        } else {
            mac = getWlanMacAddress();
            if (isAcceptable(mac, excludes)) {
                return mac;
            } else {
                mac = getInetMacAddress();
                return isAcceptable(mac, excludes) ? mac : "";
            }
        }
    }

    /**
     * Returns true when the mac is acceptable. With an exclusion list, any listed value is
     * rejected; without one, only the placeholder is rejected.
     */
    private static boolean isAcceptable(String mac, String... excludes) {
        // An empty array is handled the same as null, which falls to the placeholder check.
        if (excludes != null && excludes.length != 0) {
            for (String otherMac : excludes) {
                if (mac.equals(otherMac)) {
                    return false;
                }
            }

            return true;
        } else {
            return !"02:00:00:00:00:00".equals(mac);
        }
    }

    /**
     * Applies the same test as isAcceptable when no exclusion list is given.
     */
    public static boolean isValidMac(String mac) {
        return !"02:00:00:00:00:00".equals(mac);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getWifiMacAddress(Context context) {
        try {
            // "wifi" is the value of Context.WIFI_SERVICE. Using the application context avoids
            // going through the caller's own context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            // Any exception, not only a missing permission, falls through to the placeholder
            // return below.
            e.printStackTrace();
        }

        // Every failure path returns the placeholder rather than null, so isAcceptable always has a
        // string to compare.
        return "02:00:00:00:00:00";
    }

    private static String getWlanMacAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface netInterface = (NetworkInterface) interfaces.nextElement();
                // Only the interface named wlan0 is read, with a case-insensitive match; other
                // interfaces are ignored.
                if (netInterface != null && netInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addr = netInterface.getHardwareAddress();
                    if (addr != null && addr.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        int length = addr.length;

                        for (int i = 0; i < length; ++i) {
                            byte aData = addr[i];
                            // For a byte, %02x prints the unsigned value, so (byte) 0xFF becomes
                            // "ff". For example, bytes {0x00, 0x1A, 0xFF} build "00:1a:ff:".
                            builder.append(String.format("%02x:", aData));
                        }

                        // Drops the trailing colon, giving "00:1a:ff". The length check above
                        // guarantees at least one "xx:" to trim.
                        return builder.substring(0, builder.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static String getInetMacAddress() {
        try {
            // Depends on getLocalInetAddress. When that returns null, this method returns the
            // placeholder.
            InetAddress addr = getLocalInetAddress();
            if (addr != null) {
                NetworkInterface netInterface = NetworkInterface.getByInetAddress(addr);
                if (netInterface != null) {
                    byte[] bytes = netInterface.getHardwareAddress();
                    if (bytes != null && bytes.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        int length = bytes.length;

                        for (int i = 0; i < length; ++i) {
                            byte aByte = bytes[i];
                            builder.append(String.format("%02x:", aByte));
                        }

                        return builder.substring(0, builder.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static InetAddress getLocalInetAddress() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                // Interfaces that are down are skipped before their addresses are read.
                if (!intf.isUp()) {
                    continue;
                }

                Enumeration enumIpAddress = intf.getInetAddresses();

                while (enumIpAddress.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddress.nextElement();
                    // IPv4 only: IPv6 host addresses contain ':'
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(':') < 0) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Returned both when no address matches and after a SocketException.
        return null;
    }
}
