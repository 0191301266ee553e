/*
 * Starts the post-composing screen with an optional shop, label or image attached, tagging each
 * launch with a source string, and opens the chatroom shop list. Every launcher except the image
 * one first passes a login check. When the user is signed out, that check opens the login screen
 * if the context resolves to an Activity and shows a toast otherwise. A separate check uses the
 * cached location and the init data from preferences to decide whether the shop-posting entrance
 * is shown.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.intent.IntentTradeInfo;
import cn.ralvitor.ecalendar.chatroom.ShopListActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.post.PostActivity;
import cn.lannenia.story.R;

import org.json.JSONObject;

public class PostNavigator {
    /**
     * Source tags that callers pass through as the post_from extra.
     */
    public final static String HOME_PAGE = "home_page";
    public final static String SECOND_PAGE = "2nd_page";
    public final static String SHOP = "shop";
    public final static String CHATROOM = "chatroom";
    public final static String MISSION = "mission";
    public final static String TASK_GUIDE = "task_guide";
    public final static String SCHEME = "scheme";
    /**
     * Default source tag, used by startPost.
     */
    public final static String OTHER_FROM = "其他";

    /**
     * The shop is wrapped in an IntentTradeInfo and sent as the object extra; nothing starts when
     * the login check fails.
     */
    public static void startPostWithTrade(Context context, ShopInfo shopInfo, boolean isChatRecord, String postFrom) {
        if (checkLoginForPost(context)) {
            Intent intent = new Intent();
            IntentTradeInfo temp = new IntentTradeInfo();
            temp.setShopData(shopInfo);
            // When opening from a chat record, SINGLE_TOP with CLEAR_TOP brings an existing
            // PostActivity forward and drops the activities above it, rather than stacking a
            // second copy.
            if (isChatRecord) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setClass(context, PostActivity.class);
            intent.putExtra("object", temp);
            intent.putExtra("post_from", postFrom);
            context.startActivity(intent);
        }
    }

    public static void startPostWithShop(Context context, SearchShopWrapper.ShopData shopData, String postFrom) {
        // ShopData is passed where ShopInfo is expected, so it is a ShopInfo subtype; this is
        // always the non-chat-record case.
        startPostWithTrade(context, shopData, false, postFrom);
    }

    public static void startPostWithLabel(Context context, String labelId, String postFrom) {
        if (checkLoginForPost(context)) {
            Intent intent = new Intent(context, PostActivity.class);
            intent.putExtra("label_id", labelId);
            intent.putExtra("post_from", postFrom);
            context.startActivity(intent);
        }
    }

    public static void startPostFrom(Context context, String from) {
        // Passes an empty label id; startPost does the same with the default OTHER_FROM tag.
        startPostWithLabel(context, "", from);
    }

    public static void startPost(Context context) {
        startPostWithLabel(context, "", OTHER_FROM);
    }

    public static void openChatroomList(Context context, String postFrom) {
        if (checkLoginForPost(context)) {
            ShopListActivity.openActivity(context, 1, postFrom);
        }
    }

    /**
     * Unlike the other launchers, this one skips the login check and always adds SINGLE_TOP and
     * CLEAR_TOP.
     */
    public static void startPostWithImage(Context context, String imagePath) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("dailyNoteImagePath", imagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private static boolean checkLoginForPost(Context context) {
        if (LoginHelper.isLoggedIn(context)) {
            return true;
        } else {
            // Opening the login screen needs an Activity, so a context that does not resolve to
            // one falls back to a toast with the same message.
            if (PostNavigator.asActivity(context) != null) {
                RegistAndLoginActivity.openLoginActivity(PostNavigator.asActivity(context),
                        context.getString(R.string.please_login));
            } else {
                CommonUtils.showToast(context.getString(R.string.please_login));
            }
            return false;
        }
    }

    /**
     * Unwraps only one ContextWrapper layer; a context wrapped twice or more around an Activity
     * returns null.
     */
    public static Activity asActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }

    public static boolean isPostShopEntranceVisible(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        JSONObject location = LocationHelper.getInstance(context).getLocationJson();
        if (location == null) {
            return false;
        }
        // optString gives an empty string for a missing key, so both keys are non-null for the
        // startsWith calls below.
        String cityKey1 = location.optString("cityKey1");
        String cityKey2 = location.optString("cityKey2");
        if (TextUtils.isEmpty(cityKey1) && TextUtils.isEmpty(cityKey2)) {
            return false;
        }

        InitInfoBean.InitInfoDataBean init = appPreferences.getInitInfoData();
        // With no init data or an empty hide list, any location that has at least one city key
        // shows the entrance.
        if (init != null && init.post_shop_entrance_hide != null && init.post_shop_entrance_hide.size() > 0) {
            for (String keyPrefix : init.post_shop_entrance_hide) {
                // A prefix match on either key hides the entrance: prefix "1010" hides cityKey1
                // "101010100" even when cityKey2 does not match.
                if (cityKey1.startsWith(keyPrefix) || cityKey2.startsWith(keyPrefix)) {
                    return false;
                }
            }
        }
        return true;
    }
}
