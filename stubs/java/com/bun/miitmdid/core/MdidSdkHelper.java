package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-id SDK (a device service that no registry serves): no device here
 * offers the ids, so InitSdk answers at once that they are not supported, with no supplier, and
 * returns that code.
 */
public class MdidSdkHelper {
    /** The SDK's code for a device that does not support the ids. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
