package cn.ralvitor.ecalendar.utils;

import cn.ralvitor.ecalendar.common.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject in one chain: create().put(k, v).put(k2, v2).build().
 */
public class JsonBuilder {

  private final JSONObject object = new JSONObject();

  public static JsonBuilder create() {
    return new JsonBuilder();
  }

  public static JsonBuilder newBuilder() {
    return new JsonBuilder();
  }

  public static JsonBuilder getInstance() {
    return new JsonBuilder();
  }

  public JsonBuilder put(String key, Object value) {
    try {
      object.put(key, value);
    } catch (JSONException e) {
      MLog.e(e);
    }
    return this;
  }

  public JSONObject build() {
    return object;
  }
}
