package com.getui.gis.sdk.model;

/** One app installed on the device, sent with a user binding as "package,name,version". */
public class AppInfo {
    public String packageName;
    public String name;
    public String versionName;

    @Override
    public String toString() {
        return packageName + "," + name + "," + versionName;
    }
}
