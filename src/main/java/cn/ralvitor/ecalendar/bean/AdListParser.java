/*
 * Turns a JSON array of ad entries into AdDex24Bean objects, one per array element, copying each
 * known key into the matching bean field and applying defaults where a key is absent. parse only
 * forwards to parseAds. After the fields are copied, each bean's red-point flag is decided from
 * the entry's return type, path and remind time. The optional AppPreferences supplies whether
 * games are enabled or whether that ad id was already shown.
 */
package cn.ralvitor.ecalendar.bean;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for the parsed result; ads starts as an empty list, so an empty JSON array still leaves a
 * usable, empty list.
 */
public class AdListParser {
    public ArrayList<AdDex24Bean> ads = new ArrayList<>();

    /**
     * Same as parseAds; mAppPreferences may be null, in which case red-point flags are not looked
     * up.
     */
    public static AdListParser parse(String szJson, @Nullable AppPreferences mAppPreferences) {
        return parseAds(szJson, mAppPreferences);
    }

    /**
     * Returns null only when szJson is null or empty. Otherwise the result object exists before
     * parsing starts, so after a JSONException is printed the result is still returned: a text
     * that is not an array gives an empty ads list, and a failure on element i keeps the beans for
     * elements 0 to i-1.
     */
    public static AdListParser parseAds(String szJson, @Nullable AppPreferences mAppPreferences) {
        AdListParser result = null;

        if (!TextUtils.isEmpty(szJson)) {
            try {
                result = new AdListParser();

                JSONArray arrs = new JSONArray(szJson);
                int size = arrs.length();

                if (size > 0) {
                    result.ads = new ArrayList<AdDex24Bean>();

                    for (int i = 0; i < size; ++i) {
                        JSONObject obj = arrs.getJSONObject(i);

                        AdDex24Bean bean = new AdDex24Bean();
                        bean.id = obj.optLong("id");
                        bean.dexId = obj.optString("dexid");
                        bean.key = obj.optString("key");
                        bean.clickUrl = obj.optString("actionUrl");
                        bean.actionTitle = obj.optString("actionTitle");
                        bean.desc = obj.optString("desc");
                        bean.title = obj.optString("title");
                        bean.iconUrl = obj.optString("iconUrl");
                        bean.actionType = obj.optString("actionType");
                        bean.npath = obj.optString("npath");
                        bean.returnType = obj.optString("returnType");
                        bean.postId = obj.optInt("postId");
                        bean.requireUserId = obj.optInt("requireUserid");
                        bean.redRemindTime = obj.optLong("redRemindTime");
                        // inbox defaults to 1 only when the key is missing; a key that is present
                        // but not numeric gives optInt's 0 instead.
                        if (obj.has("inbox")) {
                            bean.inbox = obj.optInt("inbox");
                        } else {
                            bean.inbox = 1;
                        }
                        bean.innerType = obj.optString("innerType");
                        bean.isHot = obj.optInt("isHot");
                        bean.keyName = obj.optString("keyName");
                        bean.banner = obj.optString("banner");
                        bean.sdkType = obj.optString("sdk_type");
                        bean.callBackData = obj.optString("callbackData");
                        bean.isAnchor = obj.optInt("is_anchor");
                        bean.advertiser = obj.optString("advertiser");
                        bean.postShare = obj.optString("postShare");
                        bean.bannerCArc = obj.optString("bannerCArc");
                        bean.bannerCBut = obj.optString("bannerCBut");
                        // limitHour is read from the key limitTime, with 0 when it is absent.
                        bean.limitHour = obj.optLong("limitTime", 0);
                        bean.limitView = obj.optInt("limitView", 0);
                        bean.music = obj.optString("music");
                        bean.delayTime = obj.optLong("delayTime", 0);
                        bean.startTime = obj.optLong("startTime");
                        bean.stopTime = obj.optLong("stopTime");
                        bean.category = obj.optString("category");
                        bean.fixOrder = obj.optInt("fixOrder");
                        bean.shape = obj.optString("shape");
                        bean.musicName = obj.optString("musicName");
                        bean.musicSinger = obj.optString("musicSinger");
                        bean.musicUrlAction = obj.optString("musicUrlAction");
                        bean.musicFrom = obj.optString("musicFrom");
                        bean.shapeJson = obj.optString("shapeJson");
                        bean.musicSourceUrl = obj.optString("musicSourceUrl");
                        bean.images = obj.optString("images");
                        bean.totalPage = obj.optInt("totalPage");
                        bean.pageSize = obj.optInt("page_size");
                        bean.viewOther = obj.optString("viewOther");
                        bean.clickOther = obj.optString("clickOther");
                        bean.dspDownload = obj.optString("dspDownload");
                        // flagNum falls back to 1 when flag is absent, unlike the other ints here,
                        // which fall back to 0.
                        bean.flagNum = obj.optInt("flag", 1);
                        bean.subtitle = obj.optString("subtitle");
                        bean.extJson = obj.optString("extJson");
                        bean.order = obj.optInt("order");
                        bean.domain = obj.optString("domain");
                        bean.contentModel = obj.optString("content_model");

                        // optString gives an empty string for absent keys, so these equals calls
                        // never see null. A native entry with npath 17 takes the games setting.
                        // Otherwise an entry whose remind time is still in the future gets no red
                        // point. Otherwise the stored shown state for this id decides. When
                        // redRemindTime is absent it is 0, the current time is not below 0, and
                        // the third case applies.
                        if (bean.returnType.equals("native") && bean.npath.equals("17")) {
                            // Without preferences the flag keeps whatever value the new bean
                            // started with; the same holds in the last branch.
                            if (mAppPreferences != null) {
                                bean.isShowRedPoint = mAppPreferences.isGamesEnabled();
                            }
                        } else if (System.currentTimeMillis() < bean.redRemindTime) {
                            bean.isShowRedPoint = false;
                        } else if (mAppPreferences != null) {
                            bean.isShowRedPoint = mAppPreferences.isAdShown(bean.id);
                        }
                        result.ads.add(bean);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
