package com.getui.gis.sdk.model;

import com.getui.gis.sdk.core.ConfigReleaseCallback;

import org.json.JSONObject;

/**
 * One version of the configuration that the SDK's server hands out: its version and its values,
 * kept as JSON. Clearing it lets the callback release what the version brought.
 */
public class ConfigVersion {
    public String version = "";
    public JSONObject values = new JSONObject();

    public void clear(ConfigReleaseCallback callback) {
        values = new JSONObject();
        if (callback != null) {
            callback.onReleased(this);
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("values", values);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    /** null for a text that is not such a configuration. */
    public static ConfigVersion fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            ConfigVersion config = new ConfigVersion();
            config.version = json.optString("version", "");
            JSONObject values = json.optJSONObject("values");
            config.values = values == null ? new JSONObject() : values;
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
