/*
 * Posts a private message to the dialog send endpoint in three ways: through the shared request
 * helper with callbacks, on a background pool with results returned to the main thread, or as a
 * blocking call that parses the JSON reply itself. Each builds the same parameters, adds height
 * and width only for images, and signs them last. The caller's localMsgId travels with each
 * outcome so a pending message can be matched to its result.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageResponseBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PrivateMessageSender extends RequestCollector {
	private Context context;
	/**
	 * Created on the first sendMessageAsync call and reused for later sends.
	 */
	private Executor executor;

	public PrivateMessageSender(Context context) {
		this.context = context;
	}

	public void sendMessage(long uuid, int type, String content, String height, String width, final String localMsgId,
			final ExtendedListener callback) {
		// Without a callback nothing is sent.
		if (callback == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		CommonParams.addCommonParams(context, params);
		params.put("uid", SettingsCache.getInstance(context).getUid());
		params.put("uuid", uuid + "");
		params.put("type", type + "");
		params.put("content", content);
		if (type == MessageConstants.MessageType.IMAGE) {
			params.put("height", height);
			params.put("width", width);
		}
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.postObjectCached(requestTag, context, "https://api.example/api/dialog/send", params, false,
				PrivateMessageResponseBean.class, new NetRequestHelper.NetCallback<PrivateMessageResponseBean>() {

					@Override
					public void onSuccess(PrivateMessageResponseBean response) {
						handleSendResult(response);
					}

					@Override
					public void onCache(PrivateMessageResponseBean response) {
						handleCacheResult(response);
					}

					@Override
					public void onError(VolleyError error) {
						callback.onError(localMsgId);
					}

					public void handleSendResult(PrivateMessageResponseBean response) {
						if (response.status == 1000) {
							// Status 1000 is success; the local id is stamped onto the server data
							// so the caller can pair it with the pending message.
							response.data.localMsgId = localMsgId;
							callback.onSuccess(response);
						} else {
							callback.onError(localMsgId);
						}
					}

					public void handleCacheResult(PrivateMessageResponseBean response) {
						// do nothing
					}
				});
	}

	public void sendMessageAsync(final long uuid, final int type, final String content, final String height,
			final String width, final String localMsgId, final ExtendedListener callback) {
		if (callback == null) {
			return;
		}

		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}

		// Bound to the main looper, so both outcomes are delivered on the main thread whichever
		// pool thread ran the send.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final PrivateMessageResponseBean resultItem = sendMessageSync(uuid, type, content, height, width,
						localMsgId);
				// Any status other than 1000, including the initial value left by an empty or
				// unparsable reply, goes to onError with the local id.
				if (resultItem != null && resultItem.status == 1000) {
					resultItem.data.localMsgId = localMsgId;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(resultItem);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(localMsgId);
						}
					});
				}
			}
		});
	}

	/**
	 * Waits for the reply, so call it off the main thread, as sendMessageAsync does. Hashtable
	 * rejects null values, so content, and for images height and width, must be non-null.
	 */
	public PrivateMessageResponseBean sendMessageSync(long uuid, int type, String content, String height, String width,
			String localMsgId) {
		PrivateMessageResponseBean item = new PrivateMessageResponseBean();
		Hashtable<String, String> ht = new Hashtable<>();
		CommonParams.addCommonParams(context, ht);
		ht.put("uid", SettingsCache.getInstance(context).getUid());
		ht.put("uuid", uuid + "");
		ht.put("type", type + "");
		ht.put("content", content);
		if (type == MessageConstants.MessageType.IMAGE) {// 图片消息
			ht.put("height", height);
			ht.put("width", width);
		}
		ht.put("app_sign", CommonUtils.signParams(ht));
		String result = CommonParams.getInstance().request("https://api.example/api/dialog/send", ht);
		// An empty reply or a JSON error leaves status at the bean's initial value; the method
		// never returns null.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				item.status = json.optInt("status");
				item.desc = json.optString("desc");
				if (item.status == 1000) {
					JSONObject jData = json.optJSONObject("data");
					if (jData != null) {
						item.data.messageId = jData.optLong("messageId");
						item.data.result = jData.optInt("result");
						item.data.message = jData.optString("message");
						item.data.localMsgId = localMsgId;
					}
				}
			} catch (Exception e) {
			}
		}
		return item;
	}
}
