/*
 * Holds the signed-in user's profile and supports two flows. parseProfile fills the fields from a
 * server response whose user data sits under data, and returns this. For edits, callers set the
 * matching modify flags. buildUpdateJson then emits only the flagged fields plus three status
 * fields that are always sent, and resetModifyFlags clears the flags so the next build starts
 * empty.
 */
package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.ImAccountBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseKeyBean {

	public String status = "";
	public String uid = "";
	public String accessToken = "";
	public int sex = -1;
	public String birth = "";
	public String avatar = "";
	public String nickName = "";
	public String personalSign = "";
	public String email = "";
	public String mobilePhone = "";
	public String addr = "";
	public String address = "";
	public String openId = "";
	public int accountsType = 1;
	public int isNormal = 1;
	public int emailVerified = -1;
	public int mobilePhoneVerified = -1;
	public int pwdExists = 1;
	/**
	 * No JSON method here reads or writes this field.
	 */
	public Bitmap avatarBitmap = null;
	/**
	 * Edit markers read by buildUpdateJson; each one decides whether its group of fields goes into
	 * the update.
	 */
	public boolean modifySex = false;
	public boolean modifyBirth = false;
	public boolean modifyAvatar = false;
	public boolean modifyNick = false;
	public boolean modifySign = false;
	public boolean modifyEmail = false;
	public boolean modifyPhone = false;
	public boolean modifyAddress = false;
	public boolean modifyRealName = false;
	/**
	 * Filled from the response by parseProfile and not an edit marker, so resetModifyFlags leaves
	 * it alone.
	 */
	public boolean isForbidenNick = false;
	public String realName = "";
	public String birthTime = "";
	public String birthAddress = "";
	public int age;
	public boolean hiddenAge;
	public ArrayList<AccountEntry> accounts = new ArrayList<>();
	public int expertStatus = 0;
	public int vipStatus = 0;
	public long vipExpireDate = 0;
	public String inviteCode = "";
	public String weixinId;
	public String weiliWeixinId;
	public int uploadContact = 0;
	public boolean teenagerMode;
	public String currentLevel;
	public String currentLevelIcon;
	public String medalName;
	public String medalIcon;

	// im credential
	public ImAccountBean imAccount;
	public JSONObject openAccounts;

	public void resetModifyFlags() {
		modifySex = false;
		modifyBirth = false;
		modifyAvatar = false;
		modifyNick = false;
		modifyEmail = false;
		modifyPhone = false;
		modifyAddress = false;
		modifyRealName = false;
		modifySign = false;
	}

	/**
	 * Flags are read from this instance, while the nickname, phone, email, sex, avatar, birth and
	 * address values come from user; real_name, personal_sign and the vip and expert fields come
	 * from this instance. Example: with only modifySex set and user.sex at 1, the result holds sex
	 * plus vip_status, expert_status and vip_expire_date.
	 */
	public String buildUpdateJson(UserProfile user) {
		JSONObject jsonObj = new JSONObject();
		try {
			if (modifyNick) {
				jsonObj.put("nk_name", user.nickName);
			}
			// Phone and email are skipped when empty even if flagged, so an empty value is never
			// sent.
			if (modifyPhone && !TextUtils.isEmpty(user.mobilePhone)) {
				jsonObj.put("mobile_phone", user.mobilePhone);
			}
			if (modifyEmail && !TextUtils.isEmpty(user.email)) {
				jsonObj.put("email", user.email);
			}
			if (modifySex) {
				jsonObj.put("sex", user.sex);
			}
			if (modifyAvatar) {
				jsonObj.put("avatar", user.avatar);
			}
			// Birth date, is_normal and birth_time are sent together whenever the birth flag is
			// set.
			if (modifyBirth) {
				jsonObj.put("birth", user.birth);
				jsonObj.put("is_normal", user.isNormal);
				jsonObj.put("birth_time", user.birthTime);
			}
			if (modifyAddress) {
				jsonObj.put("address", user.address);
				jsonObj.put("birth_address", user.birthAddress);
			}
			if (modifyRealName) {
				jsonObj.put("real_name", realName);
			}
			jsonObj.put("vip_status", vipStatus);
			jsonObj.put("expert_status", expertStatus);
			jsonObj.put("vip_expire_date", vipExpireDate);
			if (modifySign) {
				jsonObj.put("personal_sign", personalSign);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * The given token is stored before parsing, and accounts is cleared first so a repeated parse
	 * does not add duplicates. If data is missing or empty, only these two steps take effect.
	 */
	public UserProfile parseProfile(String src, String accessToken) {
		try {
			JSONObject jsonObj = new JSONObject(src);
			this.accessToken = accessToken;
			accounts.clear();
			String dataStr = jsonObj.optString("data");
			if (!TextUtils.isEmpty(dataStr)) {
				JSONObject data = new JSONObject(dataStr);
				uid = data.optString("uid");
				mobilePhone = data.optString("mobile_phone");
				sex = data.optInt("sex");
				email = data.optString("email");
				nickName = data.optString("nk_name");
				personalSign = data.optString("personal_sign");
				if (data.optJSONObject("im_account") != null) {
					// im_account is only read when it is present as an object.
					JSONObject jsonObject = data.optJSONObject("im_account");
					String accId = jsonObject.optString("nim_account_id");
					String accToken = jsonObject.optString("nim_account_token");
					// imAccount is replaced only when both the id and the token are non-empty;
					// otherwise the earlier value stays.
					if (!TextUtils.isEmpty(accId) && !TextUtils.isEmpty(accToken)) {
						imAccount = new ImAccountBean(accId, accToken);
					}
				}
				// openAccounts is overwritten even with null, but weixinId and weiliWeixinId are
				// updated only when the object exists.
				openAccounts = data.optJSONObject("open_accounts");
				if (openAccounts != null) {
					weixinId = openAccounts.optString("WEIXIN");
					weiliWeixinId = openAccounts.optString("WEILI_WEIXIN");
				}
				emailVerified = data.optInt("email_verified");
				mobilePhoneVerified = data.optInt("mobile_phone_verified");
				avatar = data.optString("avatar");
				birth = data.optString("birth");
				addr = data.optString("addr");
				address = data.optString("address");
				isNormal = data.optInt("is_normal");
				openId = data.optString("openId");
				// pwdExists falls back to 1 when absent, while sex and accountsType fall back to 0
				// from optInt rather than to their initial values of -1 and 1.
				pwdExists = data.optInt("pwdExists", 1);
				accountsType = data.optInt("accounts_type");
				isForbidenNick = data.optBoolean("isForbidenNick", false);
				birthTime = data.optString("birth_time");
				realName = data.optString("real_name");
				birthAddress = data.optString("birth_address");
				age = data.optInt("age");
				hiddenAge = data.optBoolean("hidden_age");
				expertStatus = data.optInt("expert_status");
				vipStatus = data.optInt("vip_status");
				vipExpireDate = data.optLong("vip_expire_date");
				inviteCode = data.optString("invite_code");
				uploadContact = data.optInt("upload_contact");
				teenagerMode = data.optBoolean("is_teenager_mode");
				// Each element of the accounts array becomes one AccountEntry, added in array
				// order.
				JSONArray arr = data.optJSONArray("accounts");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						AccountEntry entry = new AccountEntry();
						entry.accountName = obj.optString("account_name");
						entry.nickName = obj.optString("nick_name");
						entry.accountType = obj.optString("account_type");
						entry.realName = obj.optString("real_name");
						entry.idCard = obj.optString("id_card");
						accounts.add(entry);
					}
				}
				// honour and its aid_point and medal children are each optional; any absent part
				// leaves the level and medal fields unchanged.
				JSONObject honour = data.optJSONObject("honour");
				if (honour != null){
					JSONObject aidPoint = honour.optJSONObject("aid_point");
					if (aidPoint != null){
						currentLevel = aidPoint.optString("current_lv");
						currentLevelIcon = aidPoint.optString("current_lv_icon");
					}
					JSONObject medal = honour.optJSONObject("medal");
					if (medal != null){
						medalName = medal.optString("in_ware_name");
						medalIcon = medal.optString("in_ware_icon");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Inner non-static class, so each entry holds a reference to the UserProfile that created it;
	 * parseProfile never fills extra.
	 */
	public class AccountEntry {
		public String accountName = "";
		public String accountType = "";
		public String realName = "";
		public String nickName = "";
		public String idCard = "";
		public String extra = "";
	}
}
