/*
 * Catalog of supported map apps and a filter for those installed on the device. Each MapApp pairs
 * a package name and display label with a navigator instance that lives as long as the enum
 * constant, so its distance setting is shared by every caller.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MapsUtil {
    /**
     * These package names also target the intents built by the navigators.
     */
    public interface MapPackageNames {
        String BAIDU_PACKAGE = "com.baidu.BaiduMap";
        String GAODE_PACKAGE = "com.autonavi.minimap";
        String TENCENT_PACKAGE = "com.tencent.map";
    }

    public enum MapApp {
        BAIDU(MapPackageNames.BAIDU_PACKAGE, "百度地图", new BaiduMapNavigator()),
        GAODE(MapPackageNames.GAODE_PACKAGE, "高德地图", new GaodeMapNavigator()),
        TENCENT(MapPackageNames.TENCENT_PACKAGE, "腾讯地图", new TencentMapNavigator());

        public MapNavigator navigator;
        public String packageName;
        public String appName;

        MapApp(String packageName, String appName, MapNavigator navigator) {
            this.packageName = packageName;
            this.appName = appName;
            this.navigator = navigator;
        }
    }

    /**
     * Fresh mutable list in a fixed order: Baidu, Gaode, Tencent.
     */
    public static List<MapApp> getMapApps() {
        List<MapApp> apps = new ArrayList<>();
        apps.add(MapApp.BAIDU);
        apps.add(MapApp.GAODE);
        apps.add(MapApp.TENCENT);
        return apps;
    }

    /**
     * @param context Context
     * @return List<MapApp> 已安装的地图导航软件列表
     */
    public static List<MapApp> getInstalledMapApps(Context context) {
        // Keeps that order while dropping apps whose package is not installed; the result is
        // empty, not null, when none are.
        List<MapApp> mapApps = getMapApps();
        List<MapApp> installedMapApps = new ArrayList<>();
        for (MapApp mapApp : mapApps) {
            if (CommonUtils.isPackageInstalled(context, mapApp.packageName))
                installedMapApps.add(mapApp);
        }

        return installedMapApps;
    }
}
