/*
 * Reads the chat-room atmosphere settings cached in AppPreferences, falling back to fixed defaults
 * when none are stored, and sends a signed lottery request whose outcome goes to the caller's
 * callback. Each getter fetches the settings afresh, so its value follows whatever is cached at
 * that moment. The request builds its parameter map, adds the common parameters, signs the whole
 * map and only then adds the signature before handing it to NetRequestHelper.
 */
package cn.ralvitor.ecalendar.tools.lottery;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.LotteryResult;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomAtmosphere;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天室氛围配置及抽奖请求
 */
public class LotteryHelper {

    public static int getChatRoomTimeLimit(Context mContext) {
        MessageChatRoomAtmosphere entity = AppPreferences.getInstance(mContext).getChatRoomAtmosphere();
        // Three is used only when nothing is cached; a cached entity's time_limit is returned as
        // is, even if it is zero.
        int timeLimit = 3;
        if (entity != null) {
            timeLimit = entity.time_limit;
        }
        return timeLimit;
    }

    public static boolean isChatRoomOpen(Context mContext) {
        MessageChatRoomAtmosphere entity = AppPreferences.getInstance(mContext).getChatRoomAtmosphere();
        boolean isOpen = false;
        if (entity != null) {
            // Only the value 1 counts as open; any other stored value, or no cached settings,
            // yields false.
            isOpen = entity.chatroom_open_new == 1;
        }

        return isOpen;
    }

    public static boolean isPoiOpen(Context mContext) {
        MessageChatRoomAtmosphere entity = AppPreferences.getInstance(mContext).getChatRoomAtmosphere();
        boolean isOpen = false;
        if (entity != null) {
            isOpen = entity.poi_open_new == 1;
        }

        return isOpen;
    }

    public static List<Integer> getCoinLevels(Context mContext) {
        MessageChatRoomAtmosphere entity = AppPreferences.getInstance(mContext).getChatRoomAtmosphere();
        if (entity != null && entity.levels != null) {
            return entity.levels;
        } else {
            // These defaults apply when no settings or no level list is cached; Arrays.asList
            // returns a fixed-size list, so callers cannot add or remove entries.
            return Arrays.asList(10, 22, 44, 66, 99);
        }
    }

    public static String getCoinTrayTips(Context mContext) {
        MessageChatRoomAtmosphere entity = AppPreferences.getInstance(mContext).getChatRoomAtmosphere();
        if (entity != null && !TextUtils.isEmpty(entity.coin_tray_tips)) {
            return entity.coin_tray_tips;
        } else {
            return "";
        }
    }

    /**
     * 抽奖服务
     */
    public static void requestLottery(Context context, int hit, long chatId, String eventId, int origin,
                                      final NetRequestHelper.Callback<LotteryResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hit", String.valueOf(hit));
        params.put("chatId", String.valueOf(chatId));
        // String.valueOf turns a null eventId into the text null rather than throwing.
        params.put("eventId", String.valueOf(eventId));
        params.put("origin", String.valueOf(origin));
        CommonParams.addCommonParams(context, params);
        // Signing must come after addCommonParams and before app_sign is put, so the signature
        // covers every other parameter but not itself; a parameter added after this line would be
        // sent unsigned.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(LotteryHelper.class.getName(), context, "https://calendar.example/api/auth/lottery", params, LotteryResult.class, new NetRequestHelper.Callback<LotteryResult>() {
            @Override
            public void onSuccess(LotteryResult data) {
                // Each forwarder checks for null, so passing no callback still sends the request
                // and drops every result.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    callback.onError(volleyError);
                }
            }

            @Override
            public void onCache(LotteryResult data) {
                if (callback != null) {
                    callback.onCache(data);
                }
            }

            @Override
            public void onResponse(LotteryResult data) {
                if (callback != null) {
                    callback.onResponse(data);
                }
            }
        });
    }
}
