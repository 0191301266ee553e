/*
 * Holds a feed item's counters plus an optional advertisement block, and converts between two JSON
 * shapes. readFromJson takes the nested form, where ad fields sit under an "ads" object and the ad
 * flag sits inside the extJson string. toJsonString and readFromString use one flat object that
 * carries every field, including is_ad, at the top level. Each reader fills only the keys it finds
 * and falls back to the defaults. Parse errors are printed and swallowed, so a failed read leaves
 * the object partly or wholly unchanged.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedInteraction {

	/**
	 * Starts at -1, but readFromJson and readFromString both store 0 when "id" is missing, so -1
	 * marks an object that has not been read.
	 */
	public long itemId = -1;
	public int commentCount = 0;
	public int circleType = -1;
	public int likeCount = 0;
	public int isLike = 0;

	public int isAnchor = 0;
	public int flag = 1;
	public int requireUserId = 0;
	public String actionTitle = "";
	public String keyName = "";
	public String actionUrl = "";
	public String extJson = "";
	public String banner = "";
	public String title = "";
	public String platform = "";
	public String callbackData = "";
	public long startTime = 0;
	public long stopTime = Long.MAX_VALUE;
	public String key = "";
	public int order = 0;

	public FeedAds adInfo;


	/**
	 * readAds takes this from the "is_ad" key inside the extJson string, while readFromString
	 * takes it from a top-level key.
	 */
	public int isAd = 0;

	/**
	 * Reads the nested response shape: counters from the top level, then the "ads" object through
	 * readAds, with the same defaults that readFromString uses.
	 */
	public void readFromJson(JSONObject jo) {
		try {
			itemId = jo.optLong("id",0);
			commentCount = jo.optInt("comments",0);
			circleType = jo.optInt("circle_type",-1);
			likeCount = jo.optInt("like",0);
			isLike = jo.optInt("is_like",0);

			// optJSONObject gives null when "ads" is absent or not an object, which readAds treats
			// as no ad, leaving every ad field at its current value.
			readAds(jo.optJSONObject("ads"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readAds(JSONObject joAds) {
		if (joAds != null) {
			try {
				isAnchor = joAds.optInt("is_anchor", 0);
				flag = joAds.optInt("flag", 1);
				requireUserId = joAds.optInt("requireUserid", 0);
				actionTitle = joAds.optString("actionTitle", "");
				keyName = joAds.optString("keyName", "");
				actionUrl = joAds.optString("actionUrl", "");
				extJson = joAds.optString("extJson", "");
				banner = joAds.optString("banner", "");
				title = joAds.optString("title", "");
				platform = joAds.optString("platform", "");
				callbackData = joAds.optString("callbackData", "");
				startTime = joAds.optLong("startTime", 0);
				stopTime = joAds.optLong("stopTime");
				key = joAds.optString("key", "");
				order = joAds.optInt("order", 0);

				// extJson is itself a JSON string. If it is empty or malformed, this constructor
				// throws and the catch swallows it, so isAd keeps its previous value while the ad
				// fields above stay assigned.
				JSONObject jo = new JSONObject(extJson);
				isAd = jo.optInt("is_ad");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes every field except adInfo into one flat object whose keys match what readFromString
	 * reads, so the string round-trips.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", itemId);
			json.put("comments", commentCount);
			json.put("circle_type", circleType);
			json.put("like", likeCount);
			json.put("is_like", isLike);

			json.put("is_anchor", isAnchor);
			json.put("flag", flag);
			json.put("requireUserid", requireUserId);
			json.put("actionTitle", actionTitle);
			json.put("keyName", keyName);
			json.put("actionUrl", actionUrl);
			json.put("extJson", extJson);
			json.put("banner", banner);
			json.put("title", title);
			json.put("platform", platform);
			json.put("callbackData", callbackData);
			json.put("startTime", startTime);
			json.put("stopTime", stopTime);
			json.put("keyName", keyName);
			json.put("banner", banner);
			json.put("key", key);
			json.put("order", order);
			// Written at top level so readFromString can read it directly without parsing extJson
			// again.
			json.put("is_ad", isAd);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Reads the flat form made by toJsonString. If fiJson is not valid JSON, the parse throws
	 * before any assignment, so no field changes.
	 */
	public void readFromString(String fiJson) {
		try {
			JSONObject jo = new JSONObject(fiJson);
			itemId = jo.optLong("id", 0);
			commentCount = jo.optInt("comments", 0);
			circleType = jo.optInt("circle_type", -1);
			likeCount = jo.optInt("like", 0);
			isLike = jo.optInt("is_like", 0);
			isAnchor = jo.optInt("is_anchor", 0);
			flag = jo.optInt("flag", 1);
			requireUserId = jo.optInt("requireUserid", 0);
			actionTitle = jo.optString("actionTitle", "");
			keyName = jo.optString("keyName", "");
			actionUrl = jo.optString("actionUrl", "");
			extJson = jo.optString("extJson", "");
			banner = jo.optString("banner", "");
			title = jo.optString("title", "");
			platform = jo.optString("platform", "");
			callbackData = jo.optString("callbackData", "");
			startTime = jo.optLong("startTime", 0);
			stopTime = jo.optLong("stopTime");
			key = jo.optString("key", "");
			order = jo.optInt("order", 0);
			isAd = jo.optInt("is_ad", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
