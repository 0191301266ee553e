package cn.ralvitor.ecalendar.utils;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The app's one Gson, and JSON to and from beans. Text that is empty or does not parse gives null.
 */
public class JsonUtils {

  private static final Gson GSON = new Gson();

  public static Gson getGson() {
    return GSON;
  }

  public static Gson getInstance() {
    return GSON;
  }

  public static <T> T fromJson(String json, Class<T> clazz) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    try {
      return GSON.fromJson(json, clazz);
    } catch (Exception e) {
      MLog.e(e);
      return null;
    }
  }

  /** A generic type, e.g. fromJson(json, List.class, City.class) for a List of City. */
  public static Object fromJson(String json, Class<?> rawType, Class<?> typeArgument) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    try {
      return GSON.fromJson(json, TypeToken.getParameterized(rawType, typeArgument).getType());
    } catch (Exception e) {
      MLog.e(e);
      return null;
    }
  }

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }
}
