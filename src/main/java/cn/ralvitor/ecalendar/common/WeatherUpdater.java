/*
 * Loads weather for the city stored in LocationHelper on ApplicationManager's cached pool,
 * choosing between the in-memory copy, the disk cache and a network fetch by comparing each copy's
 * age with the update interval. Results are stored through appManager.setWeather and posted to a
 * Handler, which hands today's DailyWeather to the callback and, after a fetch, sends an update
 * broadcast 300 ms later. Each constructor starts work at once; the city-ID form always fetches
 * from the network.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.weather2.WeatherLoader;

public class WeatherUpdater {
	private Context context;
	protected ApplicationManager appManager =null;
	private WeatherCallback listener = null;
	private LocationHelper settings;
	private final int msgNotify = 2;
	private final int msgWeatherUpdated = 3;

	public WeatherUpdater(Context context, ApplicationManager appManager, WeatherCallback listener) {
			
		this.context = context;
		this.appManager = appManager;
		this.listener = listener;
		// Type 0 lets a fresh in-memory copy skip both the cache and the network.
		add(0);
	}
	public WeatherUpdater(Context context, ApplicationManager appManager, WeatherCallback listener,int f) {
			
		this.context = context;
		this.appManager = appManager;
		this.listener = listener;
		add(f);
	}
	
	public WeatherUpdater(Context context, ApplicationManager appManager, WeatherCallback listener, String cityID, String cityName) {
		
		this.context = context;
		this.appManager = appManager;
		this.listener = listener;
		// Initialized here because this constructor does not go through add().
		settings = LocationHelper.getInstance(context);
		netWork(cityID,cityName);
	}

	private void add(int type) {
		settings = LocationHelper.getInstance(context);
		_update(type);
	}

	public synchronized void _update(int type) {
		// Runs off the calling thread; results come back through handler.
		appManager.executeInCachedPool(() -> {
			String cityID = settings.getCityId();
			String cityName = settings.getCityName();
			WeatherBean weatherBean = null;
			if (!TextUtils.isEmpty(cityID)) {
				try {
					boolean isNeedUpdate = true;

					// 内存中的天气仍有效时不再更新
					if (type == 0) {
						weatherBean = appManager.getWeather();
						// Age is now minus updateTime; e.g. with an interval of 3,600,000 ms and a
						// copy 1,800,000 ms old, no update is needed.
						if (weatherBean != null && (System.currentTimeMillis() - weatherBean.updateTime < settings
								.getUpdateInterval())) {
							isNeedUpdate = false;
						}
					}

					if (isNeedUpdate) {
						weatherBean = WeatherLoader.loadCachedWeather(context, cityID);
						if (weatherBean == null
								|| ((System.currentTimeMillis() - weatherBean.updateTime) >= settings
										.getUpdateInterval())) {
							isNeedUpdate = true;
						} else {
							isNeedUpdate = false;
						}
						// The cached copy, even a null or stale one, is stored before any fetch,
						// with the flag set only for type 1.
						appManager.setWeather(weatherBean, type == 1);
					}
					if (isNeedUpdate) {
						WeatherBean fresh = WeatherLoader.fetchWeatherOrFallback(context, cityName, cityID);
						// A failed refresh keeps the stale cache, as WeatherLoader.getWeather does.
						if (weatherBean == null || (fresh != null && fresh.status != 1 && !TextUtils.isEmpty(fresh.city))) {
							weatherBean = fresh;
						}
						appManager.setWeather(weatherBean, type == 1);
						// 3 is msgWeatherUpdated; it is sent after every fetch attempt, even when
						// the stored weather did not change.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// After a failure, the disk cache is stored instead.
						weatherBean = WeatherLoader.loadCachedWeather(context, cityID);
						appManager.setWeather(weatherBean, type == 1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// With a null result the callback is not called.
			if (weatherBean != null) {
				handler.obtainMessage(msgNotify, weatherBean).sendToTarget();
			}
		});
	}

	/**
	 * 直接更新天气
	 */
	private synchronized void netWork(final String cityID, final String cityName) {
		appManager.executeInCachedPool(() -> {
			if (!TextUtils.isEmpty(cityID)) {
				try {
					WeatherBean weatherBean = WeatherLoader.fetchWeatherOrFallback(context, cityName, cityID);
					// Stored with the flag set, even when the fetch returns null.
					appManager.setWeather(weatherBean, true);
					handler.sendEmptyMessage(3);
					if (weatherBean != null) {
						handler.obtainMessage(msgNotify, weatherBean).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public interface WeatherCallback {
		public void onResult(DailyWeather weatherbean);
	}

	private void notifyListener(WeatherBean weatherbean) {
		if (listener != null && weatherbean != null) {
			int todayIndex = weatherbean.getTodayWeatherIndex();
			// When no day is matched as today, the first day is used.
			if (todayIndex == -1) {
				todayIndex = 0;
			}
			// A missing or too-short day list ends the call without a callback.
			if(weatherbean.weathers == null) return;
			if(todayIndex >= weatherbean.weathers.size()) return;
			DailyWeather currentWeather = weatherbean.weathers.get(todayIndex);
			listener.onResult(currentWeather);
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs this object, so the callback and the
	 * broadcast run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgNotify:
				WeatherBean weatherbean = (WeatherBean) msg.obj;
				notifyListener(weatherbean);
				break;
			case msgWeatherUpdated:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
						ApplicationManager.appContext.sendBroadcast(intent);
					}
				}, 300);
			break;
			}
		};
	};

}
