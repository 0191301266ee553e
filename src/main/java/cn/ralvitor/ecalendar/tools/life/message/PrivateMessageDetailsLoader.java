/*
 * Fetches one page of a private dialog and writes it into the PrivateMessageInfoBean given to the
 * constructor, then tells the listener to read that bean. The callback must be set before
 * requestDetails, or the call does nothing.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageInfoBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PrivateMessageDetailsLoader extends RequestCollector {
	private Context context;
	private ExtendedListener callback;

	private PrivateMessageInfoBean info;

	public PrivateMessageDetailsLoader(Context context, PrivateMessageInfoBean info) {
		this.context = context;
		this.info = info;
	}

	public void setCallback(ExtendedListener callback) {
		this.callback = callback;
	}

	public void requestDetails(final int page, long uuid, long cursor) {
		if (callback == null || info == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		CommonParams.addCommonParams(context, params);
		params.put("uid", SettingsCache.getInstance(context).getUid());
		params.put("uuid", uuid + "");
		params.put("page", page + "");
		params.put("count", "20");
		// The cursor is sent only from page 2 onward and only when not negative; page 1 with
		// cursor 50 sends none.
		if (cursor > -1 && page > 1) {
			params.put("cursor", cursor + "");
		}
		// Signed last so the signature covers every parameter put above.
		params.put("app_sign", CommonUtils.signParamsMap(params));

		NetRequestHelper.getObject(requestTag, context, "https://api.example/api/dialog/details", params,
				PrivateMessageInfoBean.class, new NetRequestHelper.NetCallback<PrivateMessageInfoBean>() {
					@Override
					public void onSuccess(PrivateMessageInfoBean response) {
						handleDetails(response);
					}

					@Override
					public void onCache(PrivateMessageInfoBean response) {
						handleCache(response);
					}

					@Override
					public void onError(VolleyError error) {
						callback.onError(page);
					}

					// Mutates the shared info: page and status are stored even on failure, and on
					// status 1000 the list is cleared so it holds only this page's messages.
					public void handleDetails(PrivateMessageInfoBean response) {
						info.page = page;
						info.status = response.status;
						if (response.status == 1000 && response.data != null) {
							info.data.hasMore = response.data.hasMore;
							info.data.nextCursor = response.data.nextCursor;
							info.data.shield = response.data.shield;
							info.data.list.clear();

							// Peer details are taken only from page 1 and kept across later pages.
							if (page == 1) {
								info.data.otherInfo = response.data.otherInfo;
							}
							// Empty and non-empty pages both report onSuccess(null), so only
							// info's list shows whether messages arrived.
							if (response.data.list.size() > 0) {
								info.data.list.addAll(response.data.list);
								callback.onSuccess(null);
							} else {
								callback.onSuccess(null);
							}
						} else {
							callback.onError(page);
						}
					}

					// Cached responses are ignored; only network results update info.
					public void handleCache(PrivateMessageInfoBean response) {
						// do nothing
					}
				});
	}
}
