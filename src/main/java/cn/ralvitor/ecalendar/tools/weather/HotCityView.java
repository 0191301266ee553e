/*
 * Builds a hot-city picker view with national and international sections. The constructor fills
 * the view first from cached JSON, then from the network if the cache is empty or more than five
 * minutes old. Both results go as messages to cityHandler, which replaces the two city lists and
 * calls refreshAdapters to rebuild the grids and show or hide each section. Tapping a cell reports
 * that city to the registered OnCitySelectedListener.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotCityView {

	/**
	 * Cache lifetime: 5 * 60 * 1000 = 300000 ms, so the data is refetched once more than five
	 * minutes have passed since the last successful request.
	 */
	private static final long CACHE_EXPIRE_MS = 5 * 60 * 1000;
	private View rootView;
	private Context context;
	private LocationHelper userSettings;
	private AppPreferences requestTimeStore;
	private LinearLayout nationalLayout;
	private SizedGridView nationalGrid;
	/**
	 * Only cityHandler replaces these two lists; the click listeners and adapters read them by
	 * position.
	 */
	private ArrayList<CityBean> nationalCities = new ArrayList<>();
	private LinearLayout internationalLayout;
	private SizedGridView internationalGrid;
	private ArrayList<CityBean> internationalCities = new ArrayList<>();
	private HotCityAdapter nationalAdapter;
	private HotCityAdapter internationalAdapter;
	private OnCitySelectedListener listener;
	private final int nationalType = 0;
	private final int internationalType = 1;
	private ArrayList<String> selectedCities = null;

	/**
	 * Entries in selectedCities are compared against CityBean.cityId to draw a city as selected;
	 * a null list means nothing is highlighted.
	 */
	public HotCityView(Context context, ArrayList<String> selectedCities) {
		this.context = context;
		this.selectedCities = selectedCities;
		this.rootView = LayoutInflater.from(context).inflate(R.layout.hot_city_view, null);
		userSettings = LocationHelper.getInstance(context);
		requestTimeStore = AppPreferences.getInstance(context);
		// initViews must run before loadData because refreshAdapters reads the grids and layouts
		// it looks up. The data messages are handled only after the constructor returns, through
		// the handler.
		initViews();
		loadData();

	}

	public View getRootView() {
		return rootView;
	}

	private void initViews() {
		nationalLayout = rootView.findViewById(R.id.ll_national);
		nationalGrid = rootView.findViewById(R.id.hot_national);
		nationalGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check skips taps on positions that are no longer in the list.
				if (listener != null && position < nationalCities.size()) {
					CityBean bean = nationalCities.get(position);
					listener.onCitySelected(bean.name, bean.cityId, bean.prov);
				}

			}

		});
		// Any grid size change rebuilds both adapters from the current lists.
		nationalGrid.setOnSizeChangedListener(new SizedGridView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				refreshAdapters();
			}
		});
		internationalLayout = rootView.findViewById(R.id.ll_international);
		internationalGrid = rootView.findViewById(R.id.hot_international);
		internationalGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null && position < internationalCities.size()) {
					// International cities report their country as the third argument, where
					// national ones report prov.
					listener.onCitySelected(internationalCities.get(position).name, internationalCities.get(position).cityId,
							internationalCities.get(position).country);
				}

			}

		});
		internationalGrid.setOnSizeChangedListener(new SizedGridView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				refreshAdapters();
			}
		});
	}

	private void loadData() {
		loadCachedCities();
		fetchHotCities();
	}

	private void loadCachedCities() {
		// Cached data is parsed like a network response. A null result, such as a status other
		// than 1000, posts nothing.
		String result = userSettings.getHotCityData();
		if (!TextUtils.isEmpty(result)) {
			HotCityResult cityResult = parseHotCities(result);
			if (cityResult != null) {
				cityHandler.obtainMessage(0, cityResult).sendToTarget();
			}
		}
	}

	private void fetchHotCities() {	
		long nowDate = System.currentTimeMillis();
		long requestDate = requestTimeStore.getHotCityRequestTime();
		// Example: last request at T and now T + 240000 gives 240000, which is not more than
		// 300000, so no request is made unless the cached string is empty.
		long dee = nowDate - requestDate;
		String result = userSettings.getHotCityData();
		if (dee > CACHE_EXPIRE_MS || TextUtils.isEmpty(result)) {
            CommonUtils.noOpStringG("立刻请求");
			// The request runs off the calling thread, and its result reaches the lists only
			// through cityHandler.
			ApplicationManager.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					CommonParams mCommonParams = CommonParams.getInstance();
					Hashtable<String, String> networkParams = new Hashtable<String, String>();
					networkParams.put("type", "hotV2");
					networkParams.put("keyword", "");
					networkParams.put("lat", "");
					networkParams.put("lon", "");
					CommonParams.addCommonParams(ApplicationManager.appContext, networkParams);
					String cityData = mCommonParams.doGet("https://weather.service.example/api/city", networkParams);
					HotCityResult hotCityResult = parseHotCities(cityData);
					if (hotCityResult != null) {
						// The raw response and request time are stored only when parsing gives a
						// non-null result, so a failed request leaves the old cache and time and
						// is retried on the next construction.
						userSettings.setHotCityData(cityData);
						requestTimeStore.setHotCityRequestTime(System.currentTimeMillis());
						cityHandler.obtainMessage(1, hotCityResult).sendToTarget();
					}
				}
			});
		}
	}

	private HotCityResult parseHotCities(String result) {
		HotCityResult cityResult = null;
		try {
			JSONObject obj = new JSONObject(result);
			// A status other than 1000 gives null, so the caller neither posts nor caches the
			// response.
			if (obj.optInt("status") != 1000) {
                CommonUtils.noOpStringG("server down");
				return null;
			}
			cityResult = new HotCityResult();
			// "data" is read as a string so it can be parsed as an object here or as an array
			// below.
			String str = obj.optString("data");
			try {
				if (!TextUtils.isEmpty(str)) {
					JSONObject subObj = new JSONObject(str);
					String nationalStr = subObj.optString("hot_national");
					if (!TextUtils.isEmpty(nationalStr)) {
						JSONArray array = new JSONArray(nationalStr);
						for (int i = 0; i < array.length(); i++) {
							CityBean bean = new CityBean();
							bean.parseJson(array.getJSONObject(i));
							cityResult.nationalCities.add(bean);
						}
					}

					String internationalStr = subObj.optString("hot_international");
					if (!TextUtils.isEmpty(internationalStr)) {
						JSONArray array = new JSONArray(internationalStr);
						for (int i = 0; i < array.length(); i++) {
							CityBean bean = new CityBean();
							bean.parseJson(array.getJSONObject(i));
							cityResult.internationalCities.add(bean);
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// "data" may also be a plain array of national cities
				try {
					if (!TextUtils.isEmpty(str)) {
						cityResult = new HotCityResult();
						JSONArray array = new JSONArray(str);
						for (int i = 0; i < array.length(); i++) {
							CityBean bean = new CityBean();
							bean.parseJson(array.getJSONObject(i));
							cityResult.nationalCities.add(bean);
						}
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null is returned only for a status other than 1000 or when the whole string is not a
		// JSON object.
		return cityResult;
	}

	/**
	 * Holds one parse result until cityHandler copies it into the view's own lists.
	 */
	private class HotCityResult {
		private ArrayList<CityBean> nationalCities = new ArrayList<CityBean>();
		private ArrayList<CityBean> internationalCities = new ArrayList<CityBean>();

		public HotCityResult() {
		}
	}

	/**
	 * The no-argument Handler is tied to the looper of the thread that constructs this view, so
	 * list changes and view updates from a background fetch run there.
	 */
	Handler cityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Cached (0) and fetched (1) results are handled the same way: the newer one
				// replaces whatever is shown.
				case 0:
				case 1: {
					HotCityResult cityResult = (HotCityResult) msg.obj;
					nationalCities.clear();
					internationalCities.clear();
					if (cityResult != null) {
						nationalCities.addAll(cityResult.nationalCities);
						internationalCities.addAll(cityResult.internationalCities);
					}
					refreshAdapters();
				}
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The first call creates each adapter. Later calls rebuild the adapter items from the current
	 * lists in place, then notify.
	 */
	private void refreshAdapters() {
		if (nationalAdapter == null) {
			nationalAdapter = new HotCityAdapter(nationalCities);
			nationalGrid.setAdapter(nationalAdapter);
		} else {
			nationalAdapter.setCities(nationalCities);
			nationalAdapter.notifyDataSetChanged();
		}
		// An empty list hides its whole section, title included.
		if (nationalCities.size() > 0) {
			nationalLayout.setVisibility(View.VISIBLE);
		} else {
			nationalLayout.setVisibility(View.GONE);
		}
		if (internationalAdapter == null) {
			internationalAdapter = new HotCityAdapter(internationalCities);
			internationalGrid.setAdapter(internationalAdapter);
		} else {
			internationalAdapter.setCities(internationalCities);
			internationalAdapter.notifyDataSetChanged();
		}
		// internationalHidden keeps the section gone on every later refresh, even when data
		// arrives after hideInternational.
		if (internationalCities.size() > 0 && !internationalHidden) {
			internationalLayout.setVisibility(View.VISIBLE);
		} else {
			internationalLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps only display name and selected state per city, built as a copy from the bean list in
	 * setCities.
	 */
	class HotCityAdapter extends BaseAdapter {
		private ArrayList<CityItem> items = new ArrayList<>();

		class CityItem {

			String name = "";
			boolean selected = false;
		}

		public HotCityAdapter(ArrayList<CityBean> cities) {
			setCities(cities);
		}

		public void setCities(ArrayList<CityBean> cities) {
			items.clear();
			for (int i = 0; i < cities.size(); i++) {
				CityItem item = new CityItem();
				item.name = cities.get(i).name;
				// A city is drawn as selected when its cityId appears in selectedCities; with a
				// null list nothing is selected.
				if (selectedCities != null) {
					item.selected = selectedCities.contains(cities.get(i).cityId);
				}
				items.add(item);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a city; the click listeners look cities up
			// by position in the outer lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			LinearLayout container;
			TextView nameView;
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new cell is inflated only when no recycled view is offered,
			// and its holder is stored in the view's tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.select_city_activity_hotitem, null);
				holder = new ViewHolder();
				holder.nameView = convertView.findViewById(R.id.textView1);
				holder.container = convertView.findViewById(R.id.ll_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Selected cells get a theme-coloured stroke and text, others a grey stroke and text,
			// both with 15 dp corners.
			if (items.get(position).selected) {
				CommonUtils.setStrokedBackground(holder.container, 1, AppConstants.THEME_COLOR,
						AppConstants.THEME_COLOR, -1, -1, CommonUtils.dpToPx(context, 15.0F));
				holder.nameView.setTextColor(AppConstants.THEME_COLOR);
			} else {
				CommonUtils.setStrokedBackground(holder.container, 1, context.getResources().getColor(R.color.color_cccccc),
						context.getResources().getColor(R.color.color_cccccc), -1, -1, CommonUtils.dpToPx(context, 15.0F));
				holder.nameView.setTextColor(context.getResources().getColor(R.color.gray5));
			}
			holder.nameView.setText(items.get(position).name);
			return convertView;

		}
	}

	public interface OnCitySelectedListener {
		/**
		 * The key argument receives the city's cityId.
		 */
		public void onCitySelected(String city, String key, String location);
	}

	public void setOnCitySelectedListener(OnCitySelectedListener listener) {
		this.listener = listener;
	}

	// 隐藏国际栏目
	private boolean internationalHidden = false;

	/**
	 * Takes effect at once and on every later refresh.
	 */
	public void hideInternational() {
		internationalHidden = true;
		internationalLayout.setVisibility(View.GONE);
	}

}
