package com.getui.gis.sdk.model;

/** The configuration in force and the SDK version that wrote it. */
public class DynamicConfig {
    private ConfigVersion configVersion;
    private String lastSdkVersion;

    public ConfigVersion getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigVersion configVersion) {
        this.configVersion = configVersion;
    }

    public String getLastSdkVersion() {
        return lastSdkVersion;
    }

    public void setLastSdkVersion(String lastSdkVersion) {
        this.lastSdkVersion = lastSdkVersion;
    }
}
