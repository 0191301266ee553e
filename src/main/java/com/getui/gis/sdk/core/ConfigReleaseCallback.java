package com.getui.gis.sdk.core;

import com.getui.gis.sdk.model.ConfigVersion;
import com.getui.gis.sdk.util.FileUtils;

/** When a configuration is cleared, the files it brought into the SDK's folder go with it. */
public class ConfigReleaseCallback {
    private final GinsightDataManager dataManager;

    ConfigReleaseCallback(GinsightDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void onReleased(ConfigVersion config) {
        if (dataManager.getRuntimeInfo() != null) {
            FileUtils.deleteFiles(dataManager.getRuntimeInfo().getExtPath());
        }
    }
}
