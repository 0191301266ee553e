/*
 * Holds one shop product read from a JSON object by parse. Each field is filled from its
 * snake_case key with opt getters, so a missing key yields an empty string, 0 or false instead of
 * throwing.
 */
package cn.ralvitor.ecalendar.tools.coin.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinProduct {
    public String scheme, cannotBuyMsg = "", duibaDetailUrl = "", imageUrl = "", name = "", type = "", dialogMsg, buttonMsg, remark;
    public int productId, actualPrice, facePrice;
    public boolean belongVolunteer, discountsTag, canBuy;
    public List<String> noticeMsgs;

    public void parse(JSONObject jo) {
        // A null jo throws on the first call and is caught, which leaves every field as it was.
        try {
            belongVolunteer = jo.optBoolean("belong_volunteer");
            dialogMsg = jo.optString("dialog_msg");
            buttonMsg = jo.optString("button_msg");
            discountsTag = jo.optBoolean("discounts_tag");
            scheme = jo.optString("scheme");
            actualPrice = jo.optInt("actual_price");
            canBuy = jo.optBoolean("can_buy");
            cannotBuyMsg = jo.optString("can_not_buy_msg");
            duibaDetailUrl = jo.optString("duiba_detail_url");
            facePrice = jo.optInt("face_price");
            productId = jo.optInt("id");
            imageUrl = jo.optString("image");
            name = jo.optString("name");
            type = jo.optString("type");

            // noticeMsgs is replaced by a fresh list on every parse. It stays empty when
            // notice_msg is absent or not an array, and each element is read as a string.
            JSONArray ja = jo.optJSONArray("notice_msg");
            noticeMsgs = new ArrayList<>();
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    noticeMsgs.add(ja.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
