package com.getui.gis.sdk.util;

/** Hears whether the advertising id could be read. */
public interface AdIdListener {
    void onSuccess(AdIdInfo info);

    void onFailure();
}
