/*
 * Opens the Tencent map app's route planner to a named destination through a view intent bound to
 * its package.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TencentMapNavigator extends AbstractMapNavigator {
    @Override
    public void navigate(Context context, GeoPoint destination, String name) {
        Intent intent = new Intent();
        intent.setPackage(MapsUtil.MapPackageNames.TENCENT_PACKAGE);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Type is drive only when distance exceeds 1000, so 800 gives walk; tocoord is latitude
        // then longitude.
        String uriString = String.format("qqmap://map/routeplan?type=%s&tocoord=%s,%s&to=%s", getDistance() > 1000 ? "drive" : "walk", destination.latitude, destination.longitude, name);
        intent.setData(Uri.parse(uriString));
        context.startActivity(intent);
    }
}
