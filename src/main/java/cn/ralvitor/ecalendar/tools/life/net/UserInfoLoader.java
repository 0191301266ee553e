/*
 * Fetches two kinds of user record, a personal info record and a profile from a second service,
 * and passes each parsed response to its own callback. Each load method returns without a request
 * when its callback is unset, and only status 1000 counts as success. Before the success callback
 * runs, both methods write the user key to UserPrefs when the response belongs to the signed-in
 * user; loadUserInfo also stores the attention count.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.bean.net.UserProfileResponseBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.NetCallback;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class UserInfoLoader extends RequestCollector {
	/**
	 * Receives the outcome of loadUserInfo.
	 */
	public interface UserInfoCallback {
		void onSuccess(LifePersonalInfoResponseBean response);

		void onError();
	}

	/**
	 * Receives the outcome of loadUserProfile.
	 */
	public interface UserProfileCallback {
		void onSuccess(UserProfileResponseBean response);

		void onError();
	}

	private UserInfoCallback infoCallback;
	private UserProfileCallback profileCallback;

	public void setInfoCallback(UserInfoCallback infoCallback) {
		this.infoCallback = infoCallback;
	}

	public void setProfileCallback(UserProfileCallback profileCallback) {
		this.profileCallback = profileCallback;
	}

	/**
	 * userKey takes priority; user_ssy_uid is sent only when userKey is empty, and with both empty
	 * the request carries only the common parameters.
	 */
	public void loadUserInfo(final Context context, String h_userKey, String user_ssy_uid) {
		if (infoCallback == null) {
			MLog.e("GetLifePersonInfoListener  null");
			return;
		}
		HashMap<String, String> queries = new HashMap<String, String>();
		CommonParams.addCommonParams(context, queries);
		if (!TextUtils.isEmpty(h_userKey)) {
			queries.put("userKey", h_userKey);
		} else if (!TextUtils.isEmpty(user_ssy_uid)) {
			queries.put("user_ssy_uid", user_ssy_uid);
		}
		// Signed after the identifier is added so the signature covers it.
		queries.put("app_sign", CommonUtils.signParamsMap(queries));
		NetRequestHelper.getObject(requestTag, context, "https://client.example/lizhi/api/userinfo/queryV2", queries,
				LifePersonalInfoResponseBean.class,
				new NetCallback<LifePersonalInfoResponseBean>() {
					@Override
					public void onSuccess(LifePersonalInfoResponseBean responseBean) {
						if (responseBean.status == 1000) {
							// isSelf marks the signed-in user's own record; only then are the
							// attention count and user key written to UserPrefs, before the
							// callback runs.
							if (responseBean.data.isSelf) {
								UserPrefs.getInstance(context).setLifeFocusCount(responseBean.data.stats.attentionCount);
								UserPrefs.getInstance(context).setUserKey(responseBean.data.userKey);
							}
							infoCallback.onSuccess(responseBean);
						} else {
							infoCallback.onError();
						}
					}

					@Override
					public void onError(VolleyError error) {
						infoCallback.onError();
					}

					@Override
					public void onCache(LifePersonalInfoResponseBean data) {

					}
				});
	}

	/**
	 * Unlike loadUserInfo, both identifiers are sent when both are given.
	 */
	public void loadUserProfile(final Context context, String userKey, String uid) {
		if (profileCallback == null) {
			return;
		}
		HashMap<String, String> queries = new HashMap<String, String>();
		CommonParams.addCommonParams(context, queries);
		if (!TextUtils.isEmpty(uid)) {
			queries.put("h_uid", uid);
		}
		if (!TextUtils.isEmpty(userKey)) {
			queries.put("h_user_key", userKey);
		}
		queries.put("app_sign", CommonUtils.signParamsMap(queries));
		NetRequestHelper.getObject(requestTag, context, "https://task.example/wltask/api/coin/user/profile", queries, UserProfileResponseBean.class,
				new NetCallback<UserProfileResponseBean>() {
					@Override
					public void onSuccess(UserProfileResponseBean response) {
						// Any exception while reading the response, such as a NullPointerException
						// from a missing data field, is turned into onError.
						try {
							if (response.status == 1000) {
								// The key is saved only when the profile uid, as a string, equals
								// the cached uid; uid 42 matches a cached "42".
								if (TextUtils.equals(SettingsCache.getInstance(context).getUid(), response.data.uid + ""))
									UserPrefs.getInstance(context).setUserKey(response.data.user_key);
								profileCallback.onSuccess(response);
							} else {
								profileCallback.onError();
							}
						} catch (Exception e) {
							e.printStackTrace();
							profileCallback.onError();
						}
					}

					@Override
					public void onError(VolleyError error) {
						// A network failure reports onError without touching UserPrefs.
						profileCallback.onError();
					}

					@Override
					public void onCache(UserProfileResponseBean data) {

					}
				});
	}

}
