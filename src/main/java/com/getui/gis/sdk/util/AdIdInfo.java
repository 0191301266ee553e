package com.getui.gis.sdk.util;

/** The device's advertising id. */
public class AdIdInfo {
    private final String id;

    public AdIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
