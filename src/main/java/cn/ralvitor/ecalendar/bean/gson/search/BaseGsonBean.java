/*
 * Converts beans to and from JSON text through the shared Gson instance from JsonUtils, and
 * subclasses inherit both directions.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import android.support.annotation.Nullable;

import cn.ralvitor.ecalendar.utils.JsonUtils;

public class BaseGsonBean {
    public String beanToGson() {
        String json = JsonUtils.getGson().toJson(this);
        // When serialization yields null or the literal text null, callers get an empty string
        // instead.
        if (json == null || "null".equals(json)) {
            return "";
        }
        return json;
    }

    /**
     * Marked nullable, so callers must check the parsed result.
     */
    @Nullable
    public static <T> T gsonToBean(String json, Class<T> tClass) {
        return JsonUtils.getGson().fromJson(json, tClass);
    }
}
