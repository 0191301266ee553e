/*
 * Reacts to connectivity broadcasts by triggering the chat login manager's auto-login whenever
 * some network is connected. On API 21 and later it scans every network the system reports;
 * earlier versions check only the Wi-Fi and mobile links.
 */
package cn.ralvitor.ecalendar.tools.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.MLog;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        MLog.d("网络状态发生变化");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MLog.d("API 大于 21");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connected network the loop ends without logging in.
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            // Returns at the first connected network so auto-login runs at most once per broadcast
            // even with several links up.
            for (Network network : networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    MLog.d("API >= 21 有网络连接...检测云信登录状态...");
                    NimLoginManager.autoLogin();
                    return;
                }
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Older path: either link being connected is enough, and other network types are
            // ignored.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiInfo != null && wifiInfo.isConnected()) || (netInfo != null && netInfo.isConnected())) {
                MLog.d("API < 21 网络重连...检测云信登录状态...");
                NimLoginManager.autoLogin();
            }
        }
    }
}
