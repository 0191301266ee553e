/*
 * Loads pages of the user's shield list into a PrivateMessageShieldBean supplied by the caller,
 * and switches one user's shield state. loadShieldList needs setShieldCallback and setShieldBean
 * first, otherwise it returns silently; each outcome calls onError or onSuccess on the listener,
 * followed by onFinish. updateShieldStatus reports through its own listener and does not touch the
 * bean.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageShieldBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ShieldListLoader extends RequestCollector {
	private Context context;
	private FullListener callback;

	private PrivateMessageShieldBean shieldBean;

	public ShieldListLoader(Context context) {
		this.context = context;
	}

	public void setShieldCallback(FullListener callback) {
		this.callback = callback;
	}

	public void setShieldBean(PrivateMessageShieldBean shieldBean) {
		this.shieldBean = shieldBean;
	}

	public void loadShieldList(final int page, final boolean refresh) {
		if (callback == null || shieldBean == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		CommonParams.addCommonParams(context, params);
		params.put("uid", SettingsCache.getInstance(context).getUid());
		params.put("page", page + "");
		// Signed last so the signature covers uid and page.
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.getObject(requestTag, context, "https://api.example/api/dialog/shield/list", params,
				PrivateMessageShieldBean.class, new NetRequestHelper.NetCallback<PrivateMessageShieldBean>() {

					@Override
					public void onSuccess(PrivateMessageShieldBean response) {
						handleShieldList(response);
					}

					@Override
					public void onCache(PrivateMessageShieldBean response) {
						handleCache(response);
					}

					@Override
					public void onError(VolleyError error) {
						// Failure routing: a refresh, an initial load and a later page all report
						// onError.
						if (page == 1) {
							if (refresh) {
								callback.onError(null);
							} else {
								callback.onError(null);
							}
						} else {
							callback.onError(null);
						}
						callback.onFinish(null);
					}

					public void handleShieldList(PrivateMessageShieldBean response) {
						// The page is stored before the status check, so it advances even when the
						// server rejects the request.
						shieldBean.page = page;
						if (response.status == 1000) {
							shieldBean.data.hasMore = response.data.hasMore;
							shieldBean.data.desc = response.data.desc;
							// Page 1 replaces the stored list and later pages append, e.g. loading
							// page 1 then page 2 leaves both pages' users.
							if (page == 1) {
								shieldBean.data.list.clear();
							}
							if (response.data.list.size() > 0) {
								// Each returned user is flagged as shielded before being added.
								for (PrivateMessageShieldBean.List item : response.data.list) {
									item.isShield = true;
								}
								shieldBean.data.list.addAll(response.data.list);
								// Both branches, and the empty-page case below, pass the raw
								// response to onSuccess.
								if (page == 1) {
									callback.onSuccess(response);
								} else {
									callback.onSuccess(response);
								}
							} else {
								if (page == 1) {
									callback.onSuccess(response);
								} else {
									callback.onSuccess(response);
								}
							}
						} else {
							if (page == 1) {
								if (refresh) {
									callback.onError(null);
								} else {
									callback.onError(null);
								}
							} else {
								callback.onError(null);
							}
						}
						// onFinish always follows the success or error call.
						callback.onFinish(null);
					}

					public void handleCache(PrivateMessageShieldBean response) {
						// do nothing
					}
				});
	}

	/**
	 * Without a listener no request is made.
	 */
	public void updateShieldStatus(String uuid, boolean isReverse, final SimpleListener listener) {
		if (listener == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		CommonParams.addCommonParams(context, params);
		params.put("uid", SettingsCache.getInstance(context).getUid());
		params.put("uuid", uuid);
		// isReverse true asks for state 1 to 2 (NORMAL to HIDDEN); false asks for 2 to 1.
		if (isReverse) {
			params.put("status", MessageConstants.ShieldState.NORMAL + "");
			params.put("toStatus", MessageConstants.ShieldState.HIDDEN + "");
		} else {
			params.put("status", MessageConstants.ShieldState.HIDDEN + "");
			params.put("toStatus", MessageConstants.ShieldState.NORMAL + "");
		}
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.postObjectCached(requestTag, context, "https://api.example/api/dialog/shield/update", params,
				false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
					@Override
					public void onError(VolleyError error) {
						listener.onError(null);
					}

					@Override
					public void onSuccess(NetResponse response) {
						// The base callback runs first; then status 1000 means success and any
						// other status is reported as an error with null.
						super.onSuccess(response);
						if (response.status == 1000) {
							listener.onSuccess(null);
						} else {
							listener.onError(null);
						}
					}

					@Override
					public void onCache(NetResponse response) {
						// do nothing
					}
				});
	}
}
