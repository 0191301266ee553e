package com.getui.gis.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's small settings: the advertising id, the dynamic configuration's tag and the gicid. */
public class SdkPreferences {
    private final SharedPreferences preferences;

    private SdkPreferences(Context context) {
        preferences = context.getSharedPreferences("ginsight_sdk", Context.MODE_PRIVATE);
    }

    public static SdkPreferences create(Context context) {
        return new SdkPreferences(context);
    }

    public String getAdvertisingId() {
        return preferences.getString("advertising_id", "");
    }

    public boolean setAdvertisingId(String id) {
        return preferences.edit().putString("advertising_id", id).commit();
    }

    public String getDynamicConfigTag() {
        return preferences.getString("dynamic_config_tag", "");
    }

    public boolean setDynamicConfigTag(String tag) {
        return preferences.edit().putString("dynamic_config_tag", tag).commit();
    }

    public String getGicid() {
        return preferences.getString("gicid", "");
    }

    public void setGicid(String gicid) {
        preferences.edit().putString("gicid", gicid).apply();
    }
}
