package com.getui.gis.sdk.model;

/**
 * What the SDK knows of the device and the app while it runs: its folders, the phone's ids and
 * model, the app's key and version, and when it last synced and updated.
 */
public class RuntimeInfo {
    private String extPath;
    private String tmpPath;
    private String imei;
    private String imsi;
    private String deviceCode;
    private String model;
    private int versionCode;
    private String appKey;
    private String androidId;
    private long lastSyncTime;
    private long lastUpdateTime;
    private String advertisingId;
    private ConfigVersion configVersion;

    public String getExtPath() {
        return extPath;
    }

    public void setExtPath(String extPath) {
        this.extPath = extPath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public ConfigVersion getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigVersion configVersion) {
        this.configVersion = configVersion;
    }
}
