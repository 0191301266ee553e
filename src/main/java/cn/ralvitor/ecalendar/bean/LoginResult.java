/*
 * Reads a login response, taking status and desc from the top level and user details from under
 * data. parseJson returns this so calls can be chained.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseKeyBean {

	public String status = "";
	public String desc = "";
	public String uid = "";
	public String accessToken = "";
	public String isSsyBinding = "";
	public String openId = "";
	public String avatar = "";
	public String nickName = "";
	public int isRegister = -1;
	public boolean isTeenager;

	public LoginResult parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			status = obj.optString("status");
			desc = obj.optString("desc");
			// optString also returns a nested object as JSON text, so data may arrive either as an
			// object or as a JSON string.
			String dataStr = obj.optString("data");
			if (!TextUtils.isEmpty(dataStr)) {
				JSONObject data = new JSONObject(dataStr);
				uid = data.optString("uid");
				accessToken = data.optString("acctk");
				// is_ssy_binding falls back to "1" when absent, but is_register falls back to 0,
				// so isRegister stays -1 only when data is missing.
				isSsyBinding = data.optString("is_ssy_binding", "1");
				openId = data.optString("openId");
				avatar = data.optString("avatar");
				nickName = data.optString("nk_name");
				isRegister = data.optInt("is_register");
				isTeenager = data.optBoolean("is_teenager");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getRawData() {
		return null;
	}
}
