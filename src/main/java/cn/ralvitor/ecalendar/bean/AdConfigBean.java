/*
 * Reads an ad configuration out of a JSON object into three integer timings and three lists of
 * Life_ItemBean. The integers come from optInt, so a missing or non-numeric key yields 0. Each
 * array element becomes a new Life_ItemBean, filled by its parseJson with the caller's Context. A
 * list is cleared and refilled only when its array is present and has at least one element, so an
 * absent or empty array keeps whatever an earlier call stored.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigBean {
    public List<Life_ItemBean> chatRoomAd;
    public int detailAdDuration;
    public List<Life_ItemBean> detailAd = new ArrayList();
    public int stayTime;
    public int detailAfterPlayAdDuration;
    public List<Life_ItemBean> detailAfterPlayAd = new ArrayList<>();

    /**
     * A null object returns before anything changes. If an array element is not a JSON object,
     * getJSONObject throws JSONException to the caller after that list has already been cleared
     * and partly refilled.
     */
    public void parseJson(JSONObject jsonObject, Context context) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        this.stayTime = jsonObject.optInt("stay_time");
        this.detailAdDuration = jsonObject.optInt("detail_ad_duration");
        this.detailAfterPlayAdDuration = jsonObject.optInt("detail_after_play_ad_duration");
        JSONArray detailAdAry = jsonObject.optJSONArray("detail_ad");
        if (detailAdAry != null && detailAdAry.length() > 0) {
            this.detailAd.clear();
            int i = 0;
            while (i < detailAdAry.length()) {
                JSONObject obj = detailAdAry.getJSONObject(i);
                Life_ItemBean bean = new Life_ItemBean();
                bean.parseJson(obj,context);
                this.detailAd.add(bean);
                i++;
            }
        }
        JSONArray afterPlayAry = jsonObject.optJSONArray("detail_after_play_ad");
        if (afterPlayAry != null && afterPlayAry.length() > 0) {
            this.detailAfterPlayAd.clear();
            int i = 0;
            while (i < afterPlayAry.length()) {
                JSONObject obj = afterPlayAry.getJSONObject(i);
                Life_ItemBean bean = new Life_ItemBean();
                bean.parseJson(obj,context);
                this.detailAfterPlayAd.add(bean);
                i++;
            }
        }
        if (jsonObject.has("chat_room_ad")) {
            JSONArray chatRoomArray = jsonObject.optJSONArray("chat_room_ad");
            if (chatRoomArray != null && chatRoomArray.length() > 0) {
                // chatRoomAd is the only list not created with the object, so it stays null until
                // a non-empty chat_room_ad array is parsed.
                if (this.chatRoomAd == null) {
                    this.chatRoomAd = new ArrayList<>();
                }
                this.chatRoomAd.clear();
                for (int i = 0; i < chatRoomArray.length(); i++) {
                    JSONObject item = chatRoomArray.getJSONObject(i);
                    Life_ItemBean adBean = new Life_ItemBean();
                    adBean.parseJson(item,context);
                    this.chatRoomAd.add(adBean);
                }
            }
        }
    }
}
