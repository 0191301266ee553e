/*
 * Follows and unfollows users and themes. requestTag comes from RequestCollector. The single-key
 * methods wrap their key in a one-element list and reuse the list versions. Every method does
 * nothing when the callback is null. A response status of 1000 goes to onSuccess, and any other
 * status goes to onError with the response. In most methods a transport error reaches onError with
 * null.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.NetCallback;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AttentionApi extends RequestCollector {

	/**
	 * The one key is wrapped in a list, so a null userKey is still sent as a single-element array.
	 */
	public void addAttention(final Context context, final String userKey, final SimpleListener callback) {
		ArrayList<String> userKeys = new ArrayList<>();
		userKeys.add(userKey);
		addAttentions(context, userKeys, callback);
	}

	/**
	 * 添加关注的历友
	 */
	public void addAttentions(final Context context, ArrayList<String> userKeys, final SimpleListener callback) {
		if (callback == null) {
			return;
		}
		String url = "https://client-api.example/lizhi/api/attention/user?";
		final HashMap<String, String> params = new HashMap<>();

		// A null or empty list sends no request and reports onSuccess(null), so listeners must
		// handle a null result on the success path.
		if (userKeys != null && userKeys.size() != 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < userKeys.size(); i++) {
				array.put(userKeys.get(i));
			}
			params.put("userKeys", array.toString());
			CommonParams.addCommonParams(context, params);
			// Signed after the common parameters are added, so the signature covers the whole map.
			params.put("app_sign", CommonUtils.signParamsMap(params));
			NetRequestHelper.postObjectCached(requestTag, context, url, params, false, NetResponse.class,
					new NetCallback<NetResponse>() {
						@Override
						public void onSuccess(NetResponse result) {
							super.onSuccess(result);
							if (result.status == 1000) {
								callback.onSuccess(result);
							} else {
								callback.onError(result);
							}
						}

						@Override
						public void onError(VolleyError error) {
							callback.onError(null);
						}

						// Cached responses are ignored; only the network answer reaches the
						// listener.
						@Override
						public void onCache(NetResponse result) {

						}
					});
		} else {
			MLog.e("关注的历友 uid list为空");
			callback.onSuccess(null);
		}
	}

	/**
	 * Sends users and themes in one request, and either list may be missing as long as the other
	 * has entries.
	 */
	public void addAttentionsAndThemes(final Context context, ArrayList<String> userKeys,
									   ArrayList<String> themeIds, final SimpleListener callback) {
		if (callback == null) {
			return;
		}

		// When both lists are empty, this returns before onStart and never calls the listener,
		// unlike addAttentions, which reports onSuccess(null).
		if ((userKeys == null || userKeys.size() == 0) && (themeIds == null || themeIds.size() == 0)) {
			return;
		}

		callback.onStart();

		String url = "https://client-api.example/lizhi/api/theme/batchAttention";
		// Values here are JSONArray objects, not strings, which is why the map is typed Object.
		HashMap<String, Object> map = new HashMap<>();
		try {
			if (userKeys != null && userKeys.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < userKeys.size(); i++) {
					array.put(userKeys.get(i));
				}
				map.put("user_keys", array);
			}
			if (themeIds != null && themeIds.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < themeIds.size(); i++) {
					array.put(themeIds.get(i));
				}
				map.put("theme_ids", array);
			}
		} catch (Exception ignored) {
		}
		NetRequestHelper.postObjectWithParams(requestTag, context, url, map, NetResponse.class,
				new NetCallback<NetResponse>() {
					@Override
					public void onSuccess(NetResponse result) {
						super.onSuccess(result);
						if (result.status == 1000) {
							callback.onSuccess(result);
						} else {
							callback.onError(result);
						}
					}

					@Override
					public void onError(VolleyError error) {
						callback.onError(null);
					}

					@Override
					public void onCache(NetResponse result) {

					}
				});
	}

	/**
	 * Same wrapping as addAttention, but it leads to the unfollow request.
	 */
	public void cancelAttention(final Context context, final String userKey, final SimpleListener callback) {
		ArrayList<String> userKeys = new ArrayList<>();
		userKeys.add(userKey);
		cancelAttentions(context, userKeys, callback);
	}

	/**
	 * 取消关注的历友
	 */
	public void cancelAttentions(final Context context, ArrayList<String> userKeys, final SimpleListener callback) {
		if (callback == null) {
			return;
		}
		String url = "https://client-api.example/lizhi/api/attention/unUser?";
		final HashMap<String, String> params = new HashMap<>();

		if (userKeys != null && userKeys.size() != 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < userKeys.size(); i++) {
				array.put(userKeys.get(i));
			}
			params.put("userKeys", array.toString());
			CommonParams.addCommonParams(context, params);
			params.put("app_sign", CommonUtils.signParamsMap(params));
			// A failed status goes to the listener's onError with the response, and onError passes
			// the VolleyError rather than null.
			NetRequestHelper.postObjectCached(requestTag, context, url, params, false, NetResponse.class,
					new ContextCallback<NetResponse>(context) {
						@Override
						public void onFail(@NonNull NetResponse result) {
							callback.onError(result);
						}

						@Override
						public void onError(VolleyError error) {
							callback.onError(error);
						}

						@Override
						public void onSuccess(@NonNull NetResponse result) {
							// A response status of 1000 is the only one treated as success; any
							// other status goes to onError with the response.
							if (result.status == 1000) {
								callback.onSuccess(result);
							} else {
								callback.onError(result);
							}
						}
					});
		} else {
			MLog.e("关注的历友 uid list为空");
			callback.onSuccess(null);
		}
	}

	/**
	 * Follows themes only; an empty or null list returns without calling the listener, and
	 * otherwise onStart fires before the request.
	 */
	public void addThemeAttentions(final Context context, ArrayList<String> themeIds, final SimpleListener callback) {
		if (callback == null) {
			return;
		}

		if (themeIds == null || themeIds.size() == 0) {
			return;
		}

		callback.onStart();

		String url = "https://client-api.example/lizhi/api/theme/nuAttention";
		HashMap<String, Object> map = new HashMap<>();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < themeIds.size(); i++) {
				array.put(themeIds.get(i));
			}
			map.put("theme_ids", array);
		} catch (Exception ignored) {
		}
		NetRequestHelper.postObjectWithParams(requestTag, context, url, map, NetResponse.class,
				new NetCallback<NetResponse>() {
					@Override
					public void onSuccess(NetResponse result) {
						super.onSuccess(result);
						if (result.status == 1000) {
							callback.onSuccess(result);
						} else {
							callback.onError(result);
						}
					}

					@Override
					public void onError(VolleyError error) {
						callback.onError(null);
					}

					@Override
					public void onCache(NetResponse result) {

					}
				});
	}

}
