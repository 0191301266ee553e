package cn.ralvitor.ecalendar.tools.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GaodeMapNavigator extends AbstractMapNavigator {
    @Override
    public void navigate(Context context, GeoPoint destination, String name) {
        Intent intent = new Intent();
        intent.setPackage(MapsUtil.MapPackageNames.GAODE_PACKAGE);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As for Baidu and Tencent: above 1000 a driving route (t=0), else walking (t=2);
        // dev=0 says the point is in GCJ-02.
        String uriString = String.format("amapuri://route/plan/?sourceApplication=%s&dlat=%s&dlon=%s&dname=%s&dev=0&t=%s", context.getPackageName(), destination.latitude, destination.longitude, name, getDistance() > 1000 ? "0" : "2");
        intent.setData(Uri.parse(uriString));
        context.startActivity(intent);
    }
}
