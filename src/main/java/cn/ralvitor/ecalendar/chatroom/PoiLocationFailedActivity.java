/*
 * Lets the user set a location after automatic locating has failed, either by retrying the locator
 * or by searching points of interest by keyword within a picked city or area. Every UI change goes
 * through the main-thread handler: typing schedules a delayed search, searchPoi starts the query,
 * onPoiSearched posts the result list back, and the handler fills the adapter. Scrolling to the
 * end of the list fetches further pages of the same query. Confirming a picked item resolves
 * province and city on a worker thread, then the handler saves the location, posts a sticky
 * LocationChangedEvent and closes the screen.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.LocationChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.NetworkUtils;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PoiLocationFailedActivity extends EFragmentActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
	private Context context;
	private ETIconButtonTextView backButton;
	private TextView noticeView;
	private LinearLayout locationHead;
	private TextView locationDescView;
	private TextView locationButton;
	private TextView locatedView;
	private ImageView locationIcon;
	private EditText addressEdit;
	private RelativeLayout addressLayout;
	private LoadingView loadingView;
	private TextView confirmButton;
	private PoiAdapter poiAdapter;
	private ListView searchListView;
	/**
	 * Index just past the last visible row, updated on every scroll and compared with the list
	 * size when scrolling stops to decide whether to load the next page.
	 */
	private int scrollBottom;

	private String keyword = "";
	/**
	 * Query and search of the latest searchPoi call; paging reuses them, so a search must have run
	 * before more pages can load.
	 */
	private PoiSearch.Query poiSearchQuery;
	private PoiSearch poiSearch;
	private PoiItem selectedPoi;

	/**
	 * Region chosen in the city picker; a non-empty area narrows the search, otherwise city is
	 * used.
	 */
	private String province = "";
	private String city = "";
	private String area = "";

	private final int MSG_SEARCH_RESULT = 0;
	private final int MSG_LOCATE_SUCCESS = 1;
	private final int MSG_SHOW_LOADING = 3;
	private final int MSG_HIDE_LOADING = 4;
	private final int MSG_DELAY_SEARCH = 5;
	private final int MSG_SUBMIT_LOCATION = 6;

	private static final int REQUEST_CODE_CITY = 2;

	/**
	 * Starts at 1 and is reset to 1 by each new keyword or region, so the result handler replaces
	 * the list instead of appending.
	 */
	private int pageIndex = 1; // pageIndex -- 页编号

	/**
	 * Chooses what the locate button does: retry locating when true, open the help page when
	 * false.
	 */
	private boolean isLocationEnabled = true;

	private List<PoiItem> poiItems = new ArrayList<>(); // poiItems -- 数据集

	/**
	 * Filled from the selected item on confirm and by the worker thread, then read by the handler
	 * when saving.
	 */
	private String cityName = "";
	private String provinceName = "";
	private String poiTitle = "";
	private String adCode = "";
	private String longitude = "";
	private String latitude = "";
	private String poiAddress = "";
	private String poiDistrict = "";
	private String poiTel = "";
	private String poiType = "";
	private String poiDetail = "";

	CityLocator.LocationCallback locationCallback = new CityLocator.LocationCallback() {

        @Override
        public void onCityFound(CityBean cityBean) {}

		@Override
		public void onLocationResolved(String province, String city, String area, String address, String latitude, String longitude, String poiName) {
			// Empty coordinates with GPS off show a dialog whose positive button opens GPS
			// settings; empty coordinates with GPS on, or any coordinates, count as success.
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                if(!NetworkUtils.isGpsEnabled()){
                    final NoticeDialog noticeDialog = new NoticeDialog(PoiLocationFailedActivity.this);
                    noticeDialog.setTitleText("温馨提示");
                    noticeDialog.setMessageText("打开你的GPS找到你的邻居一起领红包");
                    noticeDialog.setIconVisibility(View.GONE);
                    noticeDialog.setPositiveButton("开启位置服务", getResources().getColor(cn.lannenia.story.R.color.color_1e89f7), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetworkUtils.openGpsSettings();
                        }
                    });
                    noticeDialog.setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    noticeDialog.show();
                } else {
                    handler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
                }
			} else {
                handler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}
		}

		@Override
		public void onLocationFailed() {
            // The failure toast is shown only when a network is available.
            if(CommonUtils.isNetworkAvailable(context)) {
                CommonUtils.showToast(context, cn.lannenia.story.R.string.location_failed);
            }
		}
	};

	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit hides the location header and disables confirm until an item is picked
			// again.
			locationHead.setVisibility(View.GONE);
			confirmButton.setAlpha(0.3f);
			confirmButton.setClickable(false);
			// Empty text returns before the pending search is cancelled, so a search already
			// queued still runs and searchPoi just hides the loading view.
			if (TextUtils.isEmpty(s))
				return;
			// Debounce: each keystroke drops the queued search and queues a new one, so only a
			// pause of 1000 ms after the last change triggers a query.
			handler.removeMessages(MSG_DELAY_SEARCH);
			handler.sendEmptyMessageDelayed(MSG_DELAY_SEARCH, 1000);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_RESULT:
				List<PoiItem> poiList = (List<PoiItem>) msg.obj;
				if (poiItems == null)
					poiItems = new ArrayList<>();
				// Page 1 replaces the list with the new results; later pages append, e.g. page 1
				// gives 10 items and page 2 grows the list to 20.
				if (pageIndex == 1) {
					poiItems.clear();
					poiItems = poiList;
				} else {
					poiItems.addAll(poiList);
				}

				// The adapter gets the same list object as poiItems, so item clicks and the scroll
				// check see what the list shows.
				if (poiAdapter == null) {
					poiAdapter = new PoiAdapter();
					poiAdapter.setItems(poiItems);
					searchListView.setAdapter(poiAdapter);
				} else {
					poiAdapter.setItems(poiItems);
					poiAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOCATE_SUCCESS:
				setInputMode(false);
				CommonUtils.showToast(context, "定位成功");
				EventBus.getDefault().postSticky(new LocationChangedEvent());
				exitActivity();
				break;
			case MSG_DELAY_SEARCH:
				// A search from typing always starts over at the first page.
				pageIndex = 1;
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
				searchPoi();
				break;
			case MSG_SHOW_LOADING:
				loadingView.showLoading();
				break;
			case MSG_HIDE_LOADING:
				loadingView.hideLoading();
				break;
			case MSG_SUBMIT_LOCATION:
				// Saves the fields set by the confirm worker thread; this runs only after that
				// thread has resolved a non-empty provinceName.
				LocationHelper.getInstance(context).saveLocation(poiTitle, cityName,
						adCode, provinceName, latitude, longitude,
						poiDistrict, poiAddress, poiTel, poiType,
						poiDetail);
				EventBus.getDefault().postSticky(new LocationChangedEvent());
				exitActivity();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.lannenia.story.R.layout.activity_location_failed);
		context = this;
		initViews();
		// The colour span covers the five characters before the last two: the text has 14
		// characters, so it runs from index 7 up to 12.
		SpannableStringBuilder builder = new SpannableStringBuilder("和邻居一起玩多赚100%金币");
		builder.setSpan(
				new ForegroundColorSpan(getResources().getColor(cn.lannenia.story.R.color.color_theme)),
				("和邻居一起玩多赚100%金币".length() - 7), ("和邻居一起玩多赚100%金币".length() - 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeView.setText(builder);

		// The permission state at creation picks both the description text and whether the locate
		// button retries or opens help.
		if (NetworkUtils.hasLocationPermission()) {
			isLocationEnabled = true;
			locationDescView.setText(getString(cn.lannenia.story.R.string.location_failed_desc));
			locationButton.setText(getString(cn.lannenia.story.R.string.relocation));
		} else {
			isLocationEnabled = false;
			locationDescView.setText(getString(cn.lannenia.story.R.string.open_location));
			locationButton.setText(getString(cn.lannenia.story.R.string.how_open_permission));
		}
	}

	private void initViews() {
		RelativeLayout root = findViewById(cn.lannenia.story.R.id.rl_root);
		applyGroupTheme(root);
		backButton = findViewById(cn.lannenia.story.R.id.btn_back);
		noticeView = findViewById(cn.lannenia.story.R.id.tv_notice);
		locationHead = findViewById(cn.lannenia.story.R.id.ll_location_head);
		locationDescView = findViewById(cn.lannenia.story.R.id.tv_location_desc);
		locationButton = findViewById(cn.lannenia.story.R.id.tv_location_button);
		locatedView = findViewById(cn.lannenia.story.R.id.tv_located);
		locationIcon = findViewById(cn.lannenia.story.R.id.iv_location);
		addressEdit = findViewById(cn.lannenia.story.R.id.edit_address);
		addressEdit.setOnClickListener(this);
		addressEdit.addTextChangedListener(searchWatcher);
		addressLayout = findViewById(cn.lannenia.story.R.id.rl_address);
		loadingView = findViewById(cn.lannenia.story.R.id.loadingView);
		confirmButton = findViewById(cn.lannenia.story.R.id.tv_confirm);
		searchListView = findViewById(cn.lannenia.story.R.id.listView_search_adress);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonUtils.hideSoftInput(addressEdit);
				locationHead.setVisibility(View.VISIBLE);
				// Header rows are subtracted so the position indexes poiItems; clicks on a header
				// or past the end leave the selection unchanged.
				int pos = position - searchListView.getHeaderViewsCount();
                EventReporter.report("click", -6560L, 35, 0, "", "");
				if (pos >= 0 && pos < poiItems.size()) {
					selectedPoi = poiItems.get(pos);
					// Setting the text fires the search watcher, which disables confirm, so
					// confirm is re-enabled only after this call.
					addressEdit.setText(selectedPoi.j());
					confirmButton.setAlpha(1.0f);
					confirmButton.setClickable(true);
				}
			}
		});

		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					// When scrolling stops with the last visible row at or past the list size, the
					// page number goes up and the existing query runs again; the result handler
					// then appends. Example: rows 3 to 9 visible gives 3 + 7 = 10, which with 10
					// items loads page 2.
					if (scrollBottom >= poiItems.size()) {
						pageIndex++;
						poiSearchQuery.a(pageIndex);
						poiSearch.c();
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Remembered here because onScrollStateChanged does not receive the visible range.
				scrollBottom = firstVisibleItem + visibleItemCount;
			}
		});

		poiAdapter = new PoiAdapter();
		searchListView.setAdapter(poiAdapter);

		backButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
	}

	/**
	 * True shows the keyboard and hides the location header; false hides the keyboard and shows
	 * the header.
	 */
	public void setInputMode(boolean isInput) {
		if (isInput) {
			CommonUtils.showSoftInput(addressEdit);
			locationHead.setVisibility(View.GONE);
		} else {
			CommonUtils.hideSoftInput(addressEdit);
			locationHead.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Listeners are compared by view identity; each branch first leaves input mode except the
		// edit field, which enters it.
		if (v == backButton) {
			setInputMode(false);
			exitActivity();
		} else if (v == addressLayout) {
			setInputMode(false);
			Intent intent = new Intent(context, LocationCitySelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CITY);
            EventReporter.report("click", -6552L, 35, 0, "", "");
		} else if (v == locationButton) {
			setInputMode(false);
			// With permission, this starts a locate request. Without permission, it opens the help
			// page instead.
			if (isLocationEnabled) {
				CityLocator.getInstance(context).addCallbackAndLocate(getClass().getName(), locationCallback);
                EventReporter.report("click", -6550L, 35, 0, "", "");
			} else {
                EventReporter.report("click", -6551L, 35, 0, "", "");
                WebViewActivity.openWebView(this, "https://static.example/position_help.html?is_full_screen=1&no_share=1");
			}
		} else if (v == addressEdit) {
			setInputMode(true);
			locationHead.setVisibility(View.GONE);
            EventReporter.report("click", -6553L, 35, 0, "", "");
		} else if (v == confirmButton) {
			setInputMode(false);
            EventReporter.report("click", -6554L, 35, 0, "", "");
			// Confirm does nothing until a list item has been picked.
			if (selectedPoi == null)
				return;
			// Values are copied on the main thread before the worker starts, so the thread reads
			// fixed fields.
			poiTitle = selectedPoi.c();
			adCode = selectedPoi.b();
			latitude = "" + selectedPoi.l().b();
			longitude = "" + selectedPoi.l().a();
			poiAddress = selectedPoi.g();
			poiTel = selectedPoi.m();
			poiType = selectedPoi.d();
			poiDetail = selectedPoi.j();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread a Looper, which creating a Handler on that thread
					// requires.
					Looper.prepare();
					// Runs off the main thread; a non-null result supplies province, city and code
					// by index 0, 1 and 2.
					String[] locationInfo = CityLocator.getInstance(context).fetchCityInfo("gps", adCode, latitude, longitude, null, poiAddress, true);

					if (locationInfo != null) {
						provinceName = locationInfo[0];
						cityName = locationInfo[1];
						adCode = locationInfo[2];
					}
					// Empty values borrow from their partner: title and code fill each other, city
					// and province fill each other. If both province and city stay empty, nothing
					// is submitted and the screen stays open.
					if (TextUtils.isEmpty(poiTitle))
						poiTitle = adCode;
					if (TextUtils.isEmpty(adCode))
						adCode = poiTitle;
					if (TextUtils.isEmpty(cityName))
						cityName = provinceName;
					if (TextUtils.isEmpty(provinceName))
						provinceName = cityName;
					if (!TextUtils.isEmpty(provinceName))
						handler.sendEmptyMessage(MSG_SUBMIT_LOCATION);
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the city picker applies; the chosen province, city and
		// area replace the old region.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CITY) {
			province = data.getStringExtra("located_provence");
			city = data.getStringExtra("located_city");
			area = data.getStringExtra("located_area");
			locatedView.setText(province + " " + city + " " + area);
			locationIcon.setVisibility(View.GONE);
			pageIndex = 1;
			confirmButton.setAlpha(0.3f);
			confirmButton.setClickable(false);
			// The queued debounced search is dropped and a fresh first-page search runs at once in
			// the new region.
			handler.removeMessages(MSG_DELAY_SEARCH);
			handler.sendEmptyMessage(MSG_SHOW_LOADING);
			searchPoi();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        EventReporter.report("page_view", -655L, 35, 0, "", "");
		// Covers permission granted while away, such as after the help page: the button mode flips
		// to retry and locating starts without a tap.
		if (!isLocationEnabled && NetworkUtils.hasLocationPermission()) {
			isLocationEnabled = true;
			CityLocator.getInstance(context).addCallbackAndLocate(getClass().getName(), locationCallback);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	private void searchPoi() {
		// The trimmed edit text is the keyword; empty text only hides the loading view and starts
		// no query.
		keyword = addressEdit.getText().toString().trim();

		if (TextUtils.isEmpty(keyword)) {
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
			return;
		}
		// Region is area when set, else city; each query requests at most 10 items per page.
		poiSearchQuery = new PoiSearch.Query(keyword, dataManager.getPoiType(), TextUtils.isEmpty(area) ? city : area);
		poiSearchQuery.b(10);// 设置每页最多返回多少条poiItem
		poiSearchQuery.a(pageIndex);// 设置查第一页

		// A new search object is created for each query so the listener and paging apply to the
		// latest keyword.
		poiSearch = new PoiSearch(this, poiSearchQuery);
		poiSearch.setOnPoiSearchListener(this);// 设置数据返回的监听器
		poiSearch.c();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Loading is hidden for every response, successful or not.
		handler.sendEmptyMessage(MSG_HIDE_LOADING);
		if (rCode == 1000) {// 返回成功
			// Results are forwarded only for the success code and only when the value taken from
			// the result equals the current query, so responses to earlier keywords are dropped.
			if (result != null && result.b() != null && result.b().equals(poiSearchQuery)) {// 是否是同一条
				handler.obtainMessage(MSG_SEARCH_RESULT, result.d()).sendToTarget();
			}
		}
	}

	/**
	 * List adapter over a shared list of items; setItems stores the reference without copying, so
	 * changes to poiItems show after notifyDataSetChanged.
	 */
	class PoiAdapter extends BaseAdapter {
		private List<PoiItem> items = new ArrayList<>();
		PoiViewHolder holder;

		public void setItems(List<PoiItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; the click listener reads poiItems
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(cn.lannenia.story.R.layout.layout_item_poi_search, null);
				holder = new PoiViewHolder();
				holder.nameView = convertView.findViewById(cn.lannenia.story.R.id.tv_poi_name);
				holder.addressView = convertView.findViewById(cn.lannenia.story.R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (PoiViewHolder) convertView.getTag();
			}
			if (position >= items.size()) {
				return convertView;
			}
			PoiItem item = items.get(position);
			holder.nameView.setText(item.j());
            holder.addressView.setText(item.d() + "-" + item.c() + "-" + item.b());

			return convertView;
		}
	}

	class PoiViewHolder {
		TextView nameView;
		TextView addressView;
	}
}
