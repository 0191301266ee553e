package cn.ralvitor.ecalendar.utils;

/**
 * The name that some callers use for JsonUtils' parsing.
 */
public class CommonJsonParse {

  public static <T> T fromJson(String json, Class<T> clazz) {
    return JsonUtils.fromJson(json, clazz);
  }
}
