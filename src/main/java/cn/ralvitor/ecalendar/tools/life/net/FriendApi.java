/*
 * Static helpers for friend requests: fetching one page of mutual follows and sending a batch
 * private chat. Neither method passes a request tag, so their requests cannot be cancelled by a
 * tag from this class.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.ContactsListResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.HashMap;

public class FriendApi {

	public static void getMutualAttentions(Context context, int page, final NetRequestHelper.Callback<ContactsListResultBean> callback) {
		String url = "https://client-api.example/lizhi/api/attention/mutualAttention";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", page + "");
		CommonParams.addCommonParams(ApplicationManager.appContext, params);
		// Only the mutual-follow request is signed, and the signature is computed after the common
		// parameters are added.
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.getObject(null, context, url, params, ContactsListResultBean.class, callback);
	}

	/**
	 * friendUids is sent as one string, exactly as the caller formatted it; this method neither
	 * splits nor checks it.
	 */
	public static void sendBatchPrivateChat(Context context, String friendUids, final NetRequestHelper.Callback<NetResponse> callback) {
		String url = "https://task-api.example/wltask/api/coin/auth/friends/private/chat/batch";
		HashMap<String, String> params = new HashMap<>();
		params.put("friend_uid_list", friendUids);
		CommonParams.addCommonParams(ApplicationManager.appContext, params);
		// Unlike getMutualAttentions, this request gets no app_sign parameter.
		NetRequestHelper.postObject(null, context, url, params, NetResponse.class, callback);
	}
}
