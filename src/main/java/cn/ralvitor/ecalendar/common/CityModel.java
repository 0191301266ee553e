/*
 * Downloads the city list JSON through NetRequestHelper and parses it into City objects for a
 * ResultCallback. A cached response is instead stored as raw text in LocationHelper.
 * refreshCityListIfStale starts a download only when more than a day has passed since the last
 * stored success time, and updates that time only when a non-empty list comes back.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市列表网络数据模型
 */
public class CityModel {
	private static final String TAG = "CityNetModel";

	// 缓存有效时间(一天)
	private static final long CACHE_DURATION = 1000 * 60 * 60 * 24;

	public static void fetchCityList(final Context context, final ResultCallback<List<City>> callback) {
		String url = "http://static.calendar.example/apps/zhwnl/city.json";
		Map<String, String> params = new HashMap<>();

		// Three routes: onSuccess parses and reports, onError forwards the error, and onCache only
		// stores the raw string without calling the callback.
		NetRequestHelper.getString("", context, url, params, new NetRequestHelper.StringCallback() {
			@Override
			public void onSuccess(String response) {
				if (TextUtils.isEmpty(response)) {
					if (callback != null) {
						callback.onFailure(new Exception("response == null"));
					}
					return;
				}

				// JsonUtils is given List with City as the element type. A null result is reported
				// as a parse failure.
				List<City> cityList = (List<City>) JsonUtils.fromJson(response,
						List.class, City.class);

				if (cityList != null) {
					if (callback != null) {
						callback.onSuccess(cityList);
					}
				} else {
					if (callback != null) {
						callback.onFailure(new Exception("GSON 解析失败"));
					}
				}

			}

			@Override
			public void onError(VolleyError volleyError) {
				// A null error is dropped, and the callback is not called at all.
				if (volleyError != null && callback != null) {
					callback.onFailure(volleyError);
				}
			}
			
			@Override
			public void onCache(String response) {
				MLog.i(TAG, "onAsyncResponse: " + response);
				LocationHelper.getInstance(context).setCityListStr(response);
			};
		});
	}

	/**
	 * 刷新城市列表缓存
	 */
	public static void refreshCityListIfStale(final Context context) {
		final AppPreferences prefs = AppPreferences.getInstance(context);
		final long lastLoadTimeMills = prefs.getLastCityListTime();
		final long nowTimeMills = System.currentTimeMillis();

		// Example: last time 1,000 and now 86,401,001 differ by 86,400,001, which exceeds
		// 86,400,000, so a fetch starts. A failure leaves the stored time alone, so the next call
		// tries again.
		if (nowTimeMills - lastLoadTimeMills > CACHE_DURATION) {
			fetchCityList(context, new ResultCallback<List<City>>() {

				@Override
				public void onSuccess(List<City> result) {
					if (result != null && result.size() > 0) {
						// Stores the time taken before the request, not the time the response
						// arrived.
						prefs.setLastCityListTime(nowTimeMills);
					}
				}

				@Override
				public void onFailure(Exception e) {

				}
			});
		}
	}

}
