package com.getui.gis.sdk.net.protocol.action;

import org.json.JSONObject;

/** One action that the SDK reports: its name and its data. */
public interface ActionData {
    String getAction();

    JSONObject getData();
}
