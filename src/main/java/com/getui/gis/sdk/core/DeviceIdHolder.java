package com.getui.gis.sdk.core;

/**
 * The addresses of the SDK's service: under getGicid the one that takes the data uploads, under
 * getAdvertisingId the one under which the user bindings go. The service is not reachable from
 * this app, so no address is known (null) and the uploads go nowhere.
 */
public class DeviceIdHolder {
    private static final DeviceIdHolder INSTANCE = new DeviceIdHolder();
    private String dataAddress;
    private String bindingAddress;

    public static DeviceIdHolder getInstance() {
        return INSTANCE;
    }

    public String getGicid() {
        return dataAddress;
    }

    public String getAdvertisingId() {
        return bindingAddress;
    }
}
