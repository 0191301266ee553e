/*
 * Opens the Baidu map app's directions screen to a named destination through a view intent bound
 * to its package.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigator extends AbstractMapNavigator {
    @Override
    public void navigate(Context context, GeoPoint destination, String name) {
        Intent intent = new Intent();
        intent.setPackage(MapsUtil.MapPackageNames.BAIDU_PACKAGE);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Mode is driving only when distance exceeds 1000, so 1000 gives walking and 1500 gives
        // driving; the host app's package fills src.
        String uriString = String.format("baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=%s&src=%s", name, destination.latitude, destination.longitude, getDistance() > 1000 ? "driving" : "walking", context.getPackageName());
        intent.setData(Uri.parse(uriString));
        context.startActivity(intent);
    }
}
