/*
 * Reads and writes the signed-in user's profile, binding and status values, a pending star-update
 * payload, and launch counters in one SharedPreferences file. Getters read prefs directly with a
 * default for each key. Most setters commit synchronously, while the launch and trigger values are
 * written with apply. saveStarUpdate stores a newer payload and posts a SyncEvent on the default
 * EventBus. isAliPayBound, isWxBound and isWxFullyBound each combine several stored values, and
 * getInstance shares one instance, though the public constructor can create others, each with its
 * own editor.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.StarUpdateBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.eventbus.event.SyncEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Account and profile values in the "jallalorAccountInfo" preferences file. One editor is shared by
 * every setter, so pending edits from one method are flushed by the next commit or apply from any
 * other.
 */
public class UserPrefs {
	private Context context;
	/**
	 * Created by getInstance from an application context, so it keeps no Activity alive.
	 */
	private static UserPrefs instance;
	private String prefsName = "jallalorAccountInfo";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * The given context is kept and later used by checkMobileBound to show its toast.
	 */
	public UserPrefs(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	public static UserPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new UserPrefs(context.getApplicationContext());
		}
		return instance;
	}

	public void saveStarUpdate(StarUpdateBean starUpdate) {

		// Writes only when the incoming create_time is later than the one last shown. With 100
		// recorded as last shown, a payload at 150 is saved and announced, while one at 100 or
		// less is dropped. The comparison is against the last-shown time, not the stored
		// create_time, so the same payload is saved again on each call until
		// setLastShowLvUpdateDialogCreateTime records it.
		if (getLastShowLvUpdateDialogCreateTime() < starUpdate.create_time) {
			editor.putString("lv", starUpdate.lv);
			editor.putString("lv_icon", starUpdate.lv_icon);
			editor.putString("lv_badge", starUpdate.lv_badge);
			editor.putString("title", starUpdate.title);
			editor.putString("content", starUpdate.content);
			editor.putString("btn_text", starUpdate.btn_text);
			editor.putString("btn_url", starUpdate.btn_url);
			editor.putLong("create_time", starUpdate.create_time);
			// Committed before posting, so SyncEvent subscribers that call getStarUpdate see the
			// new values.
			editor.commit();
			EventBus.getDefault().post(new SyncEvent());
		}
	}
	public long getLastShowLvUpdateDialogCreateTime() {
		// Defaults to 0, so on a fresh file any positive create_time passes the check in
		// saveStarUpdate.
		return prefs.getLong("last_show_lv_update_dialog_create_time", 0);
	}
	public void setLastShowLvUpdateDialogCreateTime(long l) {
		// This setter stages the value and commits nothing itself.
		editor.putLong("last_show_lv_update_dialog_create_time", l);
	}
	
	public StarUpdateBean getStarUpdate() {
		// Builds a new bean on every call; missing keys give empty strings and a create_time of 0.
		StarUpdateBean starUpdate = new StarUpdateBean();
		starUpdate.lv = prefs.getString("lv", "");
		starUpdate.lv_icon = prefs.getString("lv_icon", "");
		starUpdate.lv_badge = prefs.getString("lv_badge", "");
		starUpdate.title = prefs.getString("title", "");
		starUpdate.content = prefs.getString("content", "");
		starUpdate.btn_url = prefs.getString("btn_url", "");
		starUpdate.btn_text = prefs.getString("btn_text", "");
		starUpdate.create_time = prefs.getLong("create_time", 0);
		return starUpdate;
	}
	public void setLv(String lv) {
		editor.putString("lv", lv);
		editor.commit();
	}

	public String getLv() {
		return prefs.getString("lv", "");
	}
	public void setLvIcon(String lv_icon) {
		editor.putString("lv_icon", lv_icon);
		editor.commit();
	}

	public String getLvIcon() {
		return prefs.getString("lv_icon", "");
	}
	public void setMedalName(String medal_name) {
		editor.putString("medal_name", medal_name);
		editor.commit();
	}

	public String getMedalName() {
		return prefs.getString("medal_name", "");
	}
	public void setMedalIcon(String medal_icon) {
		editor.putString("medal_icon", medal_icon);
		editor.commit();
	}

	public String getMedalIcon() {
		return prefs.getString("medal_icon", "");
	}

	/**
	 * Only when the logo is empty and getLocalUserLogoIndex() is -1, a random local avatar index
	 * from 0 to 5 is stored first. The empty logo is then saved as well.
	 */
	public void setUserLogo(String logo) {
		if(TextUtils.isEmpty(logo)
				&& getLocalUserLogoIndex() == -1) {
			setLocalUserLogoIndex(new Random().nextInt(6));
		}
		editor.putString("user_logo", logo);
		editor.commit();
	}

	public String getUserLogo() {
		return prefs.getString("user_logo", "");
	}

	private void setLocalUserLogoIndex(int index) {
		editor.putInt("local_user_logo_index", index);
		editor.commit();
	}

	public int getLocalUserLogoIndex() {
		// -1 means no local index has been chosen yet; setUserLogo picks one only in that state,
		// so the index is chosen once and kept.
		return prefs.getInt("local_user_logo_index", -1);
	}

	public void setUserNick(String nick) {
		editor.putString("user_nick", nick);
		editor.commit();
	}

	public String getUserNick() {
		return prefs.getString("user_nick", "");
	}

	public void setUserSex(int sex) {
		editor.putInt("user_sex", sex);
		editor.commit();
	}

	public int getUserSex() {
		// -1 when no sex has been stored.
		return prefs.getInt("user_sex", -1);
	}

	public void setUserBirth(String birth) {
		editor.putString("user_birth", birth);
		editor.commit();
	}

	public String getUserBirth() {
		return prefs.getString("user_birth", "");
	}

	public void setUserEmail(String email) {
		editor.putString("user_email", email);
		editor.commit();
	}

	public String getUserEmail() {
		return prefs.getString("user_email", "");
	}

	public void setUserPhone(String phone) {
		editor.putString("user_phone", phone);
		editor.commit();
	}

	public String getUserPhone() {
		return prefs.getString("user_phone", "");
	}
	public void setUserAddress(String address) {
		editor.putString("user_address", address);
		editor.commit();
	}

	public String getUserAddress() {
		return prefs.getString("user_address", "");
	}

	public void setUserAddressNew(String address) {
		editor.putString("user_address_new", address);
		editor.commit();
	}

	public String getUserAddressNew() {
		return prefs.getString("user_address_new", "");
	}

	public void setUserShareCode(String code) {
		editor.putString("user_share_code", code);
		editor.commit();
	}

	public String getUserShareCode() {
		return prefs.getString("user_share_code", "");
	}

	public void setUserUid(String uid) {
		editor.putString("user_uid", uid);
		editor.commit();
	}

	public String getUserUid() {
		return prefs.getString("user_uid", "");
	}

	public void setUserAcctk(String acctk) {
		editor.putString("user_acctk", acctk);
		editor.commit();
	}

	public String getUserAcctk() {
		return prefs.getString("user_acctk", "");
	}

	public void setUserEmailVerified(int verified) {
		editor.putInt("user_email_verified", verified);
		editor.commit();
	}

	public int getUserEmailVerified() {
		return prefs.getInt("user_email_verified", -1);
	}

	public void setUserIsNormal(int isNormal) {
		editor.putInt("user_is_normal", isNormal);
		editor.commit();
	}

	public int getUserIsNormal() {
		// An unset value reads as 1, unlike the -1 defaults of the verification values.
		return prefs.getInt("user_is_normal", 1);
	}

	public void clearAll() {
		// Empties the whole file, including the counters, the star update and the local logo
		// index. Puts already staged on the shared editor are still written, because on commit the
		// platform applies clear before the editor's puts.
		editor.clear();
		editor.commit();
	}

	public void setMobilePhoneVerified(int verified) {
		editor.putInt("mobile_phone_verified", verified);
		editor.commit();
	}

	public int getMobilePhoneVerified() {
		return prefs.getInt("mobile_phone_verified", -1);
	}

	public boolean checkMobileBound() {
		// Only exactly 1 counts. The unset default -1, or any other value, shows the toast and
		// returns false.
		if (getMobilePhoneVerified() == 1) {
			return true;
		}
		// The toast uses the context given to the constructor and says that a phone number must be
		// bound before commenting.
		CommonUtils.showToastCompat(context,"应国家有关部门要求，绑定手机号后才可以评论");
		return false;
	}

	public void setOpenId(String openId) {
		editor.putString("open_id", openId);
		editor.commit();
	}

	public String getOpenId() {
		return prefs.getString("open_id", "");
	}

	public void setPwdExists(int PwdExists) {
		editor.putInt("PwdExists", PwdExists);
		editor.commit();
	}

	public int getPwdExists() {
		// An unset value reads as 1.
		return prefs.getInt("PwdExists", 1);
	}

	public void setWxBind(boolean wxBind) {
		editor.putBoolean("wx_bind", wxBind);
		editor.commit();
	}

	public boolean isWxBind() {
		return prefs.getBoolean("wx_bind", false);
	}
	public void setWxName(String wxName) {
		editor.putString("wx_name", wxName);
		editor.commit();
	}

	public String getWxName() {
		return prefs.getString("wx_name", "");
	}

	public void setWxRealName(String realName) {
		editor.putString("WXRealName", realName);
		editor.commit();
	}

	public String getWxRealName() {
		return prefs.getString("WXRealName", "");
	}

	public void setWxIdCard(String idCard) {
		editor.putString("WXIdCard", idCard);
		editor.commit();
	}

	public String getWxIdCard() {
		return prefs.getString("WXIdCard", "");
	}

	public void setWxGxhOauthId(String wxGxhOauthId) {
		editor.putString("WXGXHOauthId", wxGxhOauthId);
		editor.commit();
	}

	public String getWxGxhOauthId() {
		return prefs.getString("WXGXHOauthId", "");
	}

	public int getAccountsType() {
		return prefs.getInt("accounts_type", 1);
	}

	public void setAccountsType(int accountType) {
		editor.putInt("accounts_type", accountType);
		editor.commit();
	}

	public void setForbidenNick(boolean isForbidenNick) {
		editor.putBoolean("isForbidenNick", isForbidenNick);
		editor.commit();
	}

	public boolean isForbidenNick() {
		return prefs.getBoolean("isForbidenNick", false);
	}

	public void setLifeFocusCount(int lifeFocusCount) {
		editor.putInt("lifeFocusCount", lifeFocusCount);
		editor.commit();
	}

	public int getLifeFocusCount() {
		return prefs.getInt("lifeFocusCount", 0);
	}

	public void setUserKey(String userKey) {
		editor.putString("userKey", userKey);
		editor.commit();
	}

	public String getUserKey() {
		return prefs.getString("userKey", "");
	}

	public void setUserName(String userName) {
		editor.putString("userName", userName);
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public void setBirthTime(String time) {
		editor.putString("birthTime", time);
		editor.commit();
	}

	public String getBirthTime() {
		// The default is the string "-1", not an empty string, so isEmpty cannot tell that no time
		// was stored.
		return prefs.getString("birthTime", "-1");
	}

	public void setBirthAddress(String address) {
		editor.putString("birthAddress", address);
		editor.commit();
	}

	public String getBirthAddress() {
		return prefs.getString("birthAddress", "");
	}

	public void setExpertStatus(int expertStatus) {
		// Only -1, 0 and 1 are stored. Any other value, such as 2, returns without writing, and
		// the previous value (or the default 0) stays.
		if (expertStatus != 0 && expertStatus != 1 && expertStatus != -1) {
			return;
		}
		editor.putInt("expert_status", expertStatus);
		editor.commit();
	}


	public int getExpertStatus() {
		return prefs.getInt("expert_status", 0);
	}

	public void setVipStatus(int vipStatus) {
		// Accepts the same three values as setExpertStatus.
		if (vipStatus != 0 && vipStatus != 1 && vipStatus != -1) {
			return;
		}
		editor.putInt("vip_status", vipStatus);
		editor.commit();
	}

	public int getVipStatus() {
		return prefs.getInt("vip_status" ,0);
	}

	public void setVipExpireDate(long vipExpireDate) {
		// 0 is never written, so this setter cannot reset a stored date to 0; only clearAll
		// removes it.
		if(vipExpireDate != 0) {
			editor.putLong("vip_expire_date",vipExpireDate);
			editor.commit();
		}
	}

	public long getVipExpireDate() {
		return prefs.getLong("vip_expire_date" ,0);
	}

	public void setAliPayRealName(String realName) {
		editor.putString("AliPayRealName", realName);
		editor.commit();
	}

	public String getAliPayRealName() {
		return prefs.getString("AliPayRealName", "");
	}

	public void setUserSignature(String signture) {
		editor.putString("user_signature", signture);
		editor.commit();
	}

	public String getUserSignature() {
		return prefs.getString("user_signature", "");
	}

	public void setAliPayAccount(String alipayAccount) {
		editor.putString("AliPayAccount", alipayAccount);
		editor.commit();
	}

	public String getAliPayAccount() {
		return prefs.getString("AliPayAccount", "");
	}

	public void setAliPayIdCard(String aliPayIdCard){
		editor.putString("AliPayIdCard", aliPayIdCard);
		editor.commit();
	}

	public String getAliPayIdCard() {
		return prefs.getString("AliPayIdCard", "");
	}

	public boolean isAliPayBound() {
		// True only when account, real name and id card are all non-empty; one missing value makes
		// it false.
		return !TextUtils.isEmpty(getAliPayAccount())
				&& !TextUtils.isEmpty(getAliPayRealName())
				&& !TextUtils.isEmpty(getAliPayIdCard());
	}

	public boolean isWxBound() {
		// Needs the wx_bind flag plus a non-empty real name and id card; the flag alone is not
		// enough.
		return isWxBind()
				&& !TextUtils.isEmpty(getWxRealName())
				&& !TextUtils.isEmpty(getWxIdCard());
	}

	public boolean isWxFullyBound() {
		// Adds the WXGXHOauthId requirement on top of isWxBound.
		return isWxBound()
				&& !TextUtils.isEmpty(getWxGxhOauthId());
	}

	public void setInviteCode(String inviteCode) {
		editor.putString("InviteCode", inviteCode);
		editor.commit();
	}

	public String getInviteCode() {
		return prefs.getString("InviteCode", "");
	}

	public boolean hasEnteredCode(){
		// Only a stored 1 counts as entered; 0 (the default) and any other number do not.
		return prefs.getInt("has_enter_code",0) == 1;
	}

	public void setHasEnterCode(int hasEnterCode){
		editor.putInt("has_enter_code", hasEnterCode);
		editor.commit();
	}

	public void setUploadContact(int uploadContact) {
		editor.putInt("upload_contact", uploadContact);
		editor.commit();
	}

	public int getUploadContact() {
		return prefs.getInt("upload_contact", 0);
	}

	public void setNimToken(String nim_token) {
		editor.putString("nim_token", nim_token);
		editor.commit();
	}

	public String getNimToken() {
		return prefs.getString("nim_token", "");
	}

	public void setNimId(String nim_id) {
		editor.putString("nim_id", nim_id);
		editor.commit();
	}

	public String getNimId() {
		return prefs.getString("nim_id", "");
	}

	public void setWeixin(String weixin) {
		editor.putString("WEIXIN", weixin);
		editor.commit();
	}

	public String getWeixin() {
		return prefs.getString("WEIXIN", "");
	}

	public void setWeiliWeixin(String weixin) {
		editor.putString("WEILI_WEIXIN", weixin);
		editor.commit();
	}

	public String getWeiliWeixin() {
		return prefs.getString("WEILI_WEIXIN", "");
	}

	public void saveAppStartInfo(int triggerType,String appStartInfo) {
		editor.putInt("TriggerType",triggerType);
		editor.putString("AppStartInfo",appStartInfo);
		// apply writes to disk asynchronously but updates the in-memory values at once, so the
		// getters below see them immediately.
		editor.apply();
	}
	public int getTriggerType() {
		return prefs.getInt("TriggerType",0);
	}
	public String getAppStartInfo() {
		return prefs.getString("AppStartInfo","");
	}

	public void setHasTriggerHelp(boolean help) {
		editor.putBoolean("HasTriggerHelp",help);
		editor.apply();
	}
	public boolean hasTriggerHelp() {
		return prefs.getBoolean("HasTriggerHelp",false);
	}
	private final String triggerTypeKey = "TriggerType";
	private final String appStartInfoKey = "AppStartInfo";
	private final String hasTriggerHelpKey = "HasTriggerHelp";

	public void incrementAppStartTime() {
		// Reads the counter and writes it back one higher, so 3 becomes 4. Because apply updates
		// memory at once, back-to-back calls count each launch. appStartTimeKey is declared below,
		// but as an instance field it is set at construction, before any method can run.
		int currentTime = prefs.getInt(appStartTimeKey, 0);
		editor.putInt(appStartTimeKey, ++currentTime);
		editor.apply();
	}
	public int getAppStartTime() {
		return prefs.getInt(appStartTimeKey,0);
	}
	private final String appStartTimeKey = "AppStartTime";

	private static final String KEY_NOT_LOGIN_LAUNCH_TIMES = "notLoginLaunchTimes";
	public void incrementNotLoginLaunchTimes() {
		int currentTimes = getNotLoginLaunchTimes();
		// put returns the shared editor, so this apply also writes any other edits staged on it;
		// the new count is then logged.
		editor.putInt(KEY_NOT_LOGIN_LAUNCH_TIMES, ++currentTimes).apply();
		MLog.e("未登录状态下启动次数：" + currentTimes);
	}
	public int getNotLoginLaunchTimes() {
		return prefs.getInt(KEY_NOT_LOGIN_LAUNCH_TIMES, 0);
	}

	private static final String KEY_HAD_TRIGGER_NOT_LOGIN = "hadTriggerNotLogin";
	public void setHadTriggerNotLogin(boolean had) {
		editor.putBoolean(KEY_HAD_TRIGGER_NOT_LOGIN, had).apply();
	}
	public boolean hadTriggerNotLogin() {
		return prefs.getBoolean(KEY_HAD_TRIGGER_NOT_LOGIN, false);
	}

	private static final String KEY_AGE = "age";
	public void setAge(int age) {
		editor.putInt(KEY_AGE, age);
		editor.commit();
	}

	public int getAge() {
		return prefs.getInt(KEY_AGE, 0);
	}

	private static final String KEY_HIDDEN_AGE = "hidden_age";
	public void setHiddenAge(boolean hide) {
		editor.putBoolean(KEY_HIDDEN_AGE, hide).apply();
	}

	public boolean isHiddenAge() {
		return prefs.getBoolean(KEY_HIDDEN_AGE, false);
	}


	/*青少年模式相关*/
	private static final String KEY_IS_TEENAGER_MODE = "is_teenager_mode";
	public void setTeenagerMode(boolean teenagerMode) {
		editor.putBoolean(KEY_IS_TEENAGER_MODE, teenagerMode);
		editor.commit();
	}

	public boolean isTeenagerMode() {
		return prefs.getBoolean(KEY_IS_TEENAGER_MODE, false);
	}

	public int getDefaultAvatarRes() {
		// Always returns the same drawable; it does not look at local_user_logo_index.
		return R.drawable.person_default;
	}

	/*
	 * The names under which other screens read the values above.
	 */
	public String getUid() {
		return getUserUid();
	}

	public String getUserId() {
		return getUserUid();
	}

	public String getNickName() {
		return getUserNick();
	}

	public String getAvatar() {
		return getUserLogo();
	}

	public int getSex() {
		return getUserSex();
	}

	/** 1 when the phone number is verified. */
	public int getBindPhoneStatus() {
		return getMobilePhoneVerified();
	}

	public boolean isWechatBound() {
		// Delegates to isWxBound, so it also needs the real name and id card, not just wx_bind.
		return isWxBound();
	}

	public boolean isTeenageMode() {
		return isTeenagerMode();
	}
}
