/*
 * Sends the tipping requests: fetching a post's tip list, posting a tip, posting for tip news, and
 * fetching a post summary. Each method builds a parameter map, adds the common parameters, and
 * hands the request to NetRequestHelper with this instance's requestTag. Because every request
 * carries that tag, cancelRequests can cancel all of this instance's pending requests at once.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateDataWrapper;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateListWrapper;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateMsgResultWrapper;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateResultWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.Callback;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.Request;

import java.util.HashMap;

public class AppreciateApi {

	private String requestTag;

	public AppreciateApi() {
		// AppreciateApi does not override toString, so Object's version (class name plus identity
		// hash) gives each instance its own tag.
		requestTag = toString();
	}

	/**
	 * 获取赞赏列表
	 */
	public void getAppreciateList(String postId, int pageIndex, int pageSize, final Callback<AppreciateListWrapper> callback) {
		String host = "https://task-api.example/wltask/api/coin";
		// The post id is placed in the URL path, so a null id produces the literal text "null" in
		// the path.
		String url = String.format("/common/tip/post/%1$s", postId);
		HashMap<String, String> map = new HashMap<>();
		// Paging values are sent as strings; the pageIndex and pageSize ranges are left to the
		// caller.
		map.put("p_index", pageIndex + "");
		map.put("p_size", pageSize + "");
		CommonParams.addCommonParams(ApplicationManager.appContext, map);
		NetRequestHelper.requestWithBody(requestTag, ApplicationManager.appContext, Request.Method.GET,
				host + url, map, null, false, AppreciateListWrapper.class, callback);
	}

	/**
	 * Money is passed through as given; AppreciatePresenter sends "0" or "1".
	 */
	public void postAppreciate(String postId, String giftId, String money, final Callback<AppreciateResultWrapper> callback) {
		String url = String.format("https://task-api.example/wltask/api/coin/auth/tip/post/%1$s", postId);
		HashMap<String, String> map = new HashMap<>();
		map.put("g_id", giftId);
		map.put("money", money);
		CommonParams.addCommonParams(ApplicationManager.appContext, map);
		NetRequestHelper.requestWithBody(requestTag, ApplicationManager.appContext, Request.Method.POST,
				url, map, null, false, AppreciateResultWrapper.class, callback);
	}

	public void getAppreciateMessages(String payload, final Callback<AppreciateMsgResultWrapper> callback) {
		String url = "https://task-api.example/wltask/api/coin/auth/tip/news";
		HashMap<String, String> map = new HashMap<>();
		CommonParams.addCommonParams(ApplicationManager.appContext, map);
		// The signature is computed after the common parameters are added, so it covers them too;
		// the payload string goes in as the request body.
		map.put("app_sign", CommonUtils.signParamsMap(map));
		NetRequestHelper.requestWithBody(requestTag, ApplicationManager.appContext, Request.Method.POST,
				url, map, payload, false, AppreciateMsgResultWrapper.class, callback);
	}

	public void getPostSummary(String postId, final Callback<AppreciateDataWrapper> callback) {
		String url = "https://client-api.example/lizhi/api/post/detail/summary";
		HashMap<String, String> map = new HashMap<>();
		map.put("post_id", postId);
		CommonParams.addCommonParams(ApplicationManager.appContext, map);
		NetRequestHelper.requestWithBody(requestTag, ApplicationManager.appContext, Request.Method.GET,
				url, map, null, false, AppreciateDataWrapper.class, callback);
	}

	public void cancelRequests() {
		NetRequestHelper.cancelRequest(requestTag, ApplicationManager.getInstance());
	}
}
