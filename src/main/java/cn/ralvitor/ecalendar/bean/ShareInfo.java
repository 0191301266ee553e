/*
 * Holds share details and converts them to and from JSON with snake_case keys such as share_link
 * and f_date.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {

	public String title;
	public String fDate;
	public String shareLink;
	public String actionType;
	public String itemId;
	public String fNumber;
	public String postId;
	public String clickUrl;

	public ShareInfo(){
		
	}
	
	public String toJson() {

		// Every field starts as null, and JSONObject.put removes a key whose value is null, so
		// unset fields are left out. parseJson turns a missing key into an empty string, so a
		// round trip can change null to empty.
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			obj.put("f_date", fDate);
			obj.put("share_link", shareLink);
			obj.put("action_type", actionType);
			obj.put("item_id", itemId);
			obj.put("f_number", fNumber);
			obj.put("post_id", postId);
			obj.put("click_url", clickUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public void parseJson(String json) {
		if (null == json)
			return;
		if (json.equals(""))
			return;
		try {
			JSONObject obj = new JSONObject(json);
			title = obj.optString("title");
			fDate = obj.optString("f_date");
			shareLink = obj.optString("share_link");
			actionType = obj.optString("action_type");
			itemId = obj.optString("item_id");
			fNumber = obj.optString("f_number");
			postId = obj.optString("post_id");
			clickUrl = obj.optString("click_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
