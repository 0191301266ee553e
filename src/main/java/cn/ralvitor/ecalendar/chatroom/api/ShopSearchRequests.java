/*
 * Sends shop searches and shop type lookups to the server, with common parameters and an app_sign
 * over the full map. Searches use the fixed SEARCH_SHOPS_KEY tag so that cancelSearchShops can
 * cancel pending ones by passing the same tag.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.bean.gson.ShopTypeWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.HashMap;

public class ShopSearchRequests {
    /**
     * Tag shared by searchShops and cancelSearchShops; the two must keep using the same value.
     */
    public static final String SEARCH_SHOPS_KEY = "SEARCH_SHOPS";

    /**
     * 搜索周边商家
     */
    public static void searchShops(Context context, HashMap<String, String> params, final NetRequestHelper.Callback<SearchShopWrapper> callback) {
        // Writes the common parameters and app_sign into the caller's own map, so the map changes
        // after the call.
        CommonParams.putCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(SEARCH_SHOPS_KEY, context, "https://task-api.example/task/api/coin/auth/shops/around", params, SearchShopWrapper.class, callback);
    }

    /**
     * 取消搜索商家
     */
    public static void cancelSearchShops(Context context) {
        // Passes the search tag and the given context to cancelRequest; requests from getShopTypes
        // have a null tag and are not matched.
        NetRequestHelper.cancelRequest(SEARCH_SHOPS_KEY, context);
    }

    /**
     * 获取所有商家类型
     */
    public static void getShopTypes(final NetRequestHelper.Callback<ShopTypeWrapper> callback) {
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        param.put("app_sign", CommonUtils.signParamsMap(param));
        // Uses the application context and a null tag, so this request does not depend on any
        // screen's context.
        NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://task-api.example/task/api/coin/auth/shops/types", param, ShopTypeWrapper.class, callback);
    }
}
