/*
 * Collects device, app and SDK fields through chained setters and turns them into a
 * BindUserPayload whose JSON object is sent under the "bind_user" action. build() first returns
 * null when any of six required strings is null or empty. It then writes the required keys
 * unconditionally and the optional keys only when they hold a value. Each put sits in its own try
 * block, so a key that fails is logged and skipped while the rest of the object is still filled.
 */
package com.getui.gis.sdk.a.binding;

import android.text.TextUtils;

import com.getui.gis.sdk.model.AppInfo;
import com.getui.gis.sdk.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindUserBuilder {

    private String appId;

    private String gicId;

    private String giUid;

    private String clientId;

    private String deviceId;

    private String androidId;

    private String imei;

    private String imsi;

    private String phoneModel;

    private String mac;

    private String packageName;

    private String systemVersion;

    private String sdkVersion;

    private String advertisingId;

    private List<AppInfo> appList;

    /**
     * Written under "platform" on every successful build; it stays 0 unless setPlatform is called.
     */
    private int platform = 0;

    /**
     * Primitive, so an unset value is written as 0 under "version_code".
     */
    private int versionCode;

	public BindUserBuilder() {

	}

    public BindUserBuilder setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public BindUserBuilder setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    /**
     * 客户端 id（cid）
     */
    public BindUserBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    /**
     * 应用信息列表
     */
    public BindUserBuilder setAppList(List<AppInfo> appList) {
        this.appList = appList;
        return this;
    }

    /**
     * 设备 id
     */
    public BindUserBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * android id
     */
    public BindUserBuilder setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    /**
     * sdk 版本
     */
    public BindUserBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    /**
     * A missing required field gives null rather than an exception, so callers must check the
     * result. Example: with appId, gicId, giUid, phoneModel and packageName set but sdkVersion
     * left empty, the sixth check returns null and no JSON is built.
     */
    public BindUserPayload build() {
        // check required values

        if (TextUtils.isEmpty(this.appId)) {
            return null;
        }
        if (TextUtils.isEmpty(this.gicId)) {
            return null;
        }
        if (TextUtils.isEmpty(this.giUid)) {
            return null;
        }
        if (TextUtils.isEmpty(this.phoneModel)) {
            return null;
        }
        if (TextUtils.isEmpty(this.packageName)) {
            return null;
        }
        if (TextUtils.isEmpty(this.sdkVersion)) {
            return null;
        }
        // app_id, gicid and giuid were checked as non-empty above, so these three puts always get
        // a real value.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_id", appId);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        try {
            jsonObject.put("gicid", gicId);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        try {
            jsonObject.put("giuid", giUid);
        } catch (Exception e) {
            LogUtil.logError(e);
        }

        // Optional identifiers: each key is added only for a non-empty value, so an empty string
        // never reaches the JSON.
        if (!TextUtils.isEmpty(clientId)) {
            try {
                jsonObject.put("cid", clientId);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }

        if (!TextUtils.isEmpty(deviceId)) {
            try {
                jsonObject.put("device_id", deviceId);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }

        if (!TextUtils.isEmpty(androidId)) {
            try {
                jsonObject.put("android_id", androidId);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }

        if (!TextUtils.isEmpty(imei)) {
            try {
                jsonObject.put("imei", imei);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
        if (!TextUtils.isEmpty(imsi)) {
            try {
                jsonObject.put("imsi", imsi);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
        try {
            jsonObject.put("phone_model", phoneModel);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        try {
            jsonObject.put("pkg", packageName);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        // systemVersion is not among the required checks; org.json's put with a null value removes
        // the key, so "system_version" is simply absent when it is unset.
        try {
            jsonObject.put("system_version", systemVersion);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        try {
            // version_code and platform are ints, so both keys are always present, defaulting to
            // 0.
            jsonObject.put("version_code", versionCode);
        } catch (Exception e) {
            LogUtil.logError(e);
        }

        try {
            jsonObject.put("sdk_version", sdkVersion);
        } catch (Exception e) {
            LogUtil.logError(e);
        }

        try {
            jsonObject.put("platform", platform);
        } catch (Exception e) {
            LogUtil.logError(e);
        }

        if (!TextUtils.isEmpty(mac)) {
            try {
                jsonObject.put("mac", mac);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }

        // A null or empty list leaves out "app_list" entirely. Otherwise each entry is stored as
        // the string from AppInfo.toString(), not as a nested object; for example, two apps give a
        // JSONArray of two strings.
        if (appList != null) {
            if (!appList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AppInfo appInfo : appList) {
                    array.put(appInfo.toString());
                }

                try {
                    jsonObject.put("app_list", array);
                } catch (Exception e) {
                    LogUtil.logError(e);
                }
            }
        }

        if (!TextUtils.isEmpty(advertisingId)) {
            try {
                jsonObject.put("advertising_id", advertisingId);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }

        // The payload field is package-private, so the object is set directly here rather than
        // through a setter.
        BindUserPayload payload = null;
        if (jsonObject != null) {
            payload = new BindUserPayload();
            payload.payload = jsonObject;
        }
        return payload;
    }

    /**
     * Required by build(); a null or empty value makes build() return null.
     */
    public BindUserBuilder setGicId(String gicId) {
        this.gicId = gicId;
        return this;
    }

    /**
     * Required by build(); a null or empty value makes build() return null.
     */
    public BindUserBuilder setGiUid(String giUid) {
        this.giUid = giUid;
        return this;
    }

    /**
     * Required by build(); a null or empty value makes build() return null.
     */
    public BindUserBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Optional; the key is left out when the value is empty.
     */
    public BindUserBuilder setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public BindUserBuilder setImsi(String imsi) {
        this.imsi = imsi;
        return this;
    }

    /**
     * Required by build(); a null or empty value makes build() return null.
     */
    public BindUserBuilder setPhoneModel(String model) {
        this.phoneModel = model;
        return this;
    }

    /**
     * Required by build(); a null or empty value makes build() return null.
     */
    public BindUserBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public BindUserBuilder setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    /**
     * Optional; "mac" is added only when the value is non-empty.
     */
    public BindUserBuilder setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public BindUserBuilder setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        return this;
    }
}
