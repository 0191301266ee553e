package cn.ralvitor.ecalendar.utils;

import com.google.gson.Gson;

/**
 * The name that some callers use for JsonUtils.
 */
public class GsonHelper {

  public static Gson getGson() {
    return JsonUtils.getGson();
  }

  public static <T> T fromJson(String json, Class<T> clazz) {
    return JsonUtils.fromJson(json, clazz);
  }
}
