/*
 * Defers a share until the device has a working Wi-Fi connection: start records the content and
 * switches Wi-Fi on when it is off, and a later call to finish checks connectivity and, if it
 * passes, asks CityLocator for a location before reporting. The listener receives onSuccess once a
 * location resolves, and onFailure when the network check or the location lookup fails. start must
 * come before finish, since finish does nothing unless start has left pending set.
 */
package cn.ralvitor.ecalendar.tools.life.share;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.utils.NetworkUtils;

public class ShareLoader {

    public interface Listener {
        public void onSuccess(String content);

        public void onFailure(String content);
    }

    private boolean pending;

    private Listener listener;
    private Context context;
    private String content;
    private boolean checkNetwork = true;

    /**
     * With checkNetwork false, finish skips the Wi-Fi and availability test and goes straight to
     * the location step.
     */
    public ShareLoader(Context context, boolean checkNetwork, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.checkNetwork = checkNetwork;
    }

    public void start(String content) {
        boolean isWifi = NetworkUtils.isWifiConnected();
        pending = true;
        NetworkUtils.init(context);
        if (!isWifi) {
            pending = true;
            NetworkUtils.openWifi();
        }
        this.content = content;
    }

    public void finish() {

        // pending and content are reset after each handled call, so a second finish without a new
        // start does nothing.
        if (pending) {
            boolean success = false;
            if (checkNetwork) {
                boolean isWifi = NetworkUtils.isWifiConnected();

                if (NetworkUtils.isNetworkAvailable() && isWifi) {
                    success = true;
                }

                if (success) {
                    share(content);
                } else {
                    if (listener != null) {
                        listener.onFailure(content);
                    }
                }
            } else {
                share(content);
            }

            pending = false;
            content = "";
        }


    }

    private void share(final String shareContent) {
        CityLocator.LocationCallback shareLoc = new CityLocator.LocationCallback() {
            // The callback keeps its own copy because finish clears the content field as soon as
            // share returns, which can happen before the location result arrives.
            private String content = shareContent;

            @Override
            public void onLocationResolved(String lat, String lon, String city, String district, String province,
                                           String cityCode, String cityKey) {
                if (listener != null) {
                    listener.onSuccess(content);
                }
            }

            @Override
            public void onLocationFailed() {
                if (listener != null) {
                    listener.onFailure(content);
                }
            }

            @Override
            public void onCityFound(CityBean cityBean) {
            }
        };
        CityLocator.getInstance(context).addCallbackAndLocate(shareContent, shareLoc);
    }
}
