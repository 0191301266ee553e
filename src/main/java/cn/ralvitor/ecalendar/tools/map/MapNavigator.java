/*
 * Contract for launching an external map app's route to a destination.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.content.Context;

public interface MapNavigator {
    void setDistance(int distance);

    void navigate(Context context, GeoPoint destination, String name) throws Exception;
}
