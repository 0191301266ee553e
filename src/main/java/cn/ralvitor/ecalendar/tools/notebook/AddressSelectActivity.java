/*
 * Lets the user pick a place: it locates the device through CityLocator, then searches points of
 * interest near those coordinates and lists them under a header with "my location" and "no
 * address" rows. The location callback posts message 2, which runs searchAddress on a worker
 * thread. That thread posts the results back to messageHandler, which fills the list on the UI
 * thread. page and searchSeq are shared between threads and always touched under a lock on the
 * activity; each new search resets page to 1 and bumps searchSeq so late replies from older
 * searches are dropped. Every way of choosing ends the activity with a RESULT_OK Intent whose
 * extras the caller reads.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.PoiInfo;
import cn.ralvitor.ecalendar.bean.SearchHistoryBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.net.ApiClient;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;
import java.util.List;

public class AddressSelectActivity extends EFragmentActivity implements
		OnClickListener {
	/**
	 * Values passed in and returned under the "address_flag" extra; addressFlag decides which
	 * label the toggle row shows and which flag it sends back.
	 */
	public interface AddressFlag {
		int FLAG_DEFAULT = 0;
		int FLAG_CURRENT = 1;
		int FLAG_CUSTOM = 2;
	}

	/**
	 * Handler message codes; codes 2, 3, 4 and 1000 are used as plain literals in the same switch.
	 */
	private final int MSG_APPEND_RESULT = 5;

	private final int MSG_SHOW_LOADING = 6;

	private final int MSG_HIDE_FOOTER = 7;

	private final int MSG_DELAYED_SEARCH = 8;

	private final int MSG_SHOW_FOOTER = 9;
	private String lat = "";
	private String lon = "";
	private String userAddress = "";
	private String cityKey = "";

	private Context context;
	private LoadingView loadingView;
	private ETIconButtonTextView backButton;
	private Button deleteButton;
	private EditText addressEdit;
	private TextView userAddressText;
	private LinearLayout myAddressLayout, noAddressLayout, curInputLayout,
			setPermissionLayout;
	private ListView listView;
	private AddressAdapter adapter;
	private SearchHistoryBean searchResult = new SearchHistoryBean();;
	private LoadingViewBottom loadingBottom;
	private int lifeFlag = 0;// 生活服务进入此界面时 不包含参数当前位置
	/**
	 * Next page to request: 1 for a fresh search, raised by the worker only after a non-empty page
	 * arrives and more pages remain.
	 */
	private int page = 1;
	/**
	 * First visible row plus the visible row count, so it counts the header row too; with 10
	 * results, stopping a scroll with list row 9 as the last visible row gives 10 >= 10 and starts
	 * loading more.
	 */
	private int lastVisibleIndex = 0;
	private boolean loadingMore = false;
	/**
	 * Generation number of the current search; a reply is applied only if this still equals the
	 * value captured when its request started.
	 */
	private int searchSeq = 0;

	private int addressFlag = 0;// 用户所填地址标识
	private Animation showAnimation, hideAnimation;
	private boolean hasPermission = true;// 定位权限
	private TextView inputText;
	private LinearLayout noPermissionLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		context = this;
		lifeFlag = getIntent().getIntExtra("life_flag", 0);
		addressFlag = getIntent().getIntExtra("address_flag", 0);
		initViews();
		// Without location permission the overlay is shown, and marking it clickable makes it take
		// the taps meant for the views beneath it; onResume starts locating once permission
		// appears.
		if (!NetworkUtils.hasLocationPermission()) {// 无定位权限
			noPermissionLayout.setVisibility(View.VISIBLE);
			noPermissionLayout.setClickable(true);
			hasPermission = false;
		} else {
			hasPermission = true;
			noPermissionLayout.setVisibility(View.GONE);
			loadingView.showLoading();
			// The callback is registered under this class name as its key, so repeated calls here,
			// on reload and in onResume all use the same entry.
			CityLocator.getInstance(context).addCallbackAndLocate(
					getClass().getName(), locationCallback);
		}

	}

	private void initViews() {
		// 最外层
		applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
		// Inflated with no parent because it is added below as a list header, so it scrolls
		// together with the results.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.address_select_head, null);
		// 加载失败或加载中
		loadingView = findViewById(R.id.loadingView);
		// Retry after a failed location: show the spinner again and start a new location request.
		loadingView.setClicklistener(new LoadingView.OnReloadListener() {

			@Override
			public void onReload() {
				loadingView.showLoading();
				CityLocator.getInstance(context).addCallbackAndLocate(
						getClass().getName(), locationCallback);
			}
		});
		// 返回
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		addressEdit = findViewById(R.id.edit_address);
		addressEdit.setOnEditorActionListener(editorActionListener);
		addressEdit.addTextChangedListener(textWatcher);
		userAddressText = (TextView) headView
				.findViewById(R.id.text_address_user);
		// 删除
		deleteButton = findViewById(R.id.button_delete_position);
		deleteButton.setOnClickListener(this);
		// 定位
		myAddressLayout = (LinearLayout) headView
				.findViewById(R.id.ll_my_address);
		myAddressLayout.setOnClickListener(this);
		// 不显示地址
		noAddressLayout = (LinearLayout) headView
				.findViewById(R.id.ll_no_address);
		noAddressLayout.setOnClickListener(this);
		TextView addressIcon = (TextView) headView
				.findViewById(R.id.tv_address_icon);
		if (addressFlag == AddressFlag.FLAG_DEFAULT
				|| addressFlag == AddressFlag.FLAG_CUSTOM) {// 是否显示地址判断
			addressIcon.setText(R.string.city_no_address);
		} else {
			addressIcon.setText(R.string.show_address);
		}
		// 当前输入地址
		curInputLayout = findViewById(R.id.ll_cur_input);
		curInputLayout.setOnClickListener(this);
		curInputLayout.setVisibility(View.GONE);
		inputText = findViewById(R.id.tv_user_input);
		// list foot
		loadingBottom = new LoadingViewBottom(this);
		loadingBottom.setLoadingVisible(View.GONE);
		// listView
		listView = findViewById(R.id.listView_search_adress);
		listView.addHeaderView(headView);
		listView.addFooterView(loadingBottom);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtils.hideKeyboardForEdit(addressEdit);
				// List positions include the header row, so it is subtracted; taps on the header
				// or the footer give an index outside the list and do nothing.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < searchResult.history.size()) {
					PoiInfo result = searchResult.history.get(index);
					Intent intent = new Intent();
					intent.putExtra("address_flag", AddressFlag.FLAG_CUSTOM);
					intent.putExtra("name", result.poiName);
					intent.putExtra("address", result.poiAddress);
					intent.putExtra("cityKey", cityKey);
					// A result with a zero coordinate falls back to the device location; otherwise
					// the double is turned into a string, e.g. 39.9 becomes "39.9".
					intent.putExtra(
							"lat",
							result.lat == 0.0 ? lat : ""
									+ result.lat);
					intent.putExtra(
							"lon",
							result.lon == 0.0 ? lon : ""
									+ result.lon);
					setResult(RESULT_OK, intent);
					exitActivity();
				}
			}

		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped near the end of the data and
				// no page load is already running; loadingMore is cleared by the worker when a
				// reply is applied or when there is no network.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex >= searchResult.history.size()
						&& !loadingMore) {
					// page already points at the next page here, e.g. after page 1 of 3 has
					// arrived page is 2, and 2 < 3 allows a request.
					if (page < searchResult.pageCount) {// 还有更多数据
						loadingMore = true;
						searchAddress(addressEdit.getText().toString().trim());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		adapter = new AddressAdapter();
		adapter.setData(searchResult);
		listView.setAdapter(adapter);

		// A nonzero life_flag hides the "my location" row and shows the address toggle row
		// instead; the typed-text row is also kept hidden by the text watcher.
		if (lifeFlag == 0) {
			myAddressLayout.setVisibility(View.VISIBLE);
			noAddressLayout.setVisibility(View.GONE);
		} else {
			myAddressLayout.setVisibility(View.GONE);
			noAddressLayout.setVisibility(View.VISIBLE);
		}
		// no permission layout init
		noPermissionLayout = findViewById(R.id.ll_no_permission);
		setPermissionLayout = findViewById(R.id.ll_set_permission);
		setPermissionLayout.setOnClickListener(this);
		CommonUtils.applyIconButtonStyle(backButton, this);
		CommonUtils.applyTextViewStyle((TextView)findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, even the ones that leave the screen.
		CommonUtils.hideKeyboardForEdit(addressEdit);
		if (v == backButton) {
			exitActivity();
		} else if (v == myAddressLayout) {
			// Until the location is resolved, userAddress is empty and a tap only asks CityLocator
			// to locate again.
			if (!TextUtils.isEmpty(userAddress)) {
				Intent intent = new Intent();
				intent.putExtra("address_flag", AddressFlag.FLAG_CUSTOM);
				intent.putExtra("name", userAddress);
				// The located address goes in "name" with an empty "address", unlike list picks
				// which fill both.
				intent.putExtra("address", "");
				intent.putExtra("cityKey", cityKey);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				setResult(RESULT_OK, intent);
				exitActivity();
			} else {
				CityLocator.getInstance(context).addCallbackAndLocate(
						getClass().getName(), locationCallback);
			}
		} else if (v == deleteButton) {
			addressEdit.setText("");
		} else if (v == noAddressLayout) {
			Intent intent = new Intent();
			// The toggle flips the caller's state: default or custom comes back as FLAG_CURRENT,
			// current comes back as FLAG_DEFAULT, and no name or address is sent.
			if (addressFlag == AddressFlag.FLAG_DEFAULT
					|| addressFlag == AddressFlag.FLAG_CUSTOM) {
				intent.putExtra("address_flag", AddressFlag.FLAG_CURRENT);
			} else {
				intent.putExtra("address_flag", AddressFlag.FLAG_DEFAULT);
			}
			intent.putExtra("cityKey", cityKey);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			setResult(RESULT_OK, intent);
			exitActivity();
		} else if (v == curInputLayout) {
			Intent intent = new Intent();
			// Returns the typed text itself as a custom place, with the device coordinates because
			// typed text has none of its own.
			intent.putExtra("name", addressEdit.getText().toString()
					.trim());
			intent.putExtra("address_flag", AddressFlag.FLAG_CUSTOM);
			intent.putExtra("cityKey", cityKey);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			setResult(RESULT_OK, intent);
			exitActivity();
		} else if (v == setPermissionLayout) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// From API 9 the app details screen has a public action; the older branch opens the
			// settings class directly and passes the package by extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", this.getPackageName(),
						null));
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName",
						this.getPackageName());
			}
			startActivity(intent);
		}

	}

	private void searchAddress(final String str) {
		// With no network a toast is shown, loadingMore is cleared so later scrolls can retry, and
		// message 4 hides both spinners.
		if (!CommonParams.isNetworkAvailable(AddressSelectActivity.this)) {
			CommonUtils.showResToastCompat(AddressSelectActivity.this, R.string.checknet);
			loadingMore = false;
			messageHandler.sendEmptyMessage(4);
			return;
		}
		final int reqPage;
		final int reqSeq;
		// page and searchSeq are copied under the lock so a search started while this request runs
		// cannot change which page it asks for or which generation it belongs to.
		synchronized (AddressSelectActivity.this) {
			reqPage = page;
			reqSeq = searchSeq;
		}
		// The request runs on a worker thread. lat and lon are read there without locking.
		new Thread() {
			public void run() {
				try {
					Hashtable<String, String> hashTable = new Hashtable<String, String>();
					PackageManager manager = AddressSelectActivity.this.context
							.getPackageManager();
					String version = "";
					PackageInfo info = manager.getPackageInfo(
							AddressSelectActivity.this.context.getPackageName(),
							0);
					version = info.versionCode + "";
					// The parameters are collected, the shared common parameters are added, and
					// only then is the table signed, so app_sign covers every entry; any parameter
					// put after signing would not be covered.
					hashTable.put("app_key", "YOUR_APP_KEY");
					hashTable.put("app_ts", System.currentTimeMillis() + "");
					hashTable.put("devid", CommonUtils.deviceMd5Full());
					hashTable.put("local_svc_version", "" + version);
					hashTable.put("page", String.valueOf(reqPage));
					hashTable.put("keywords", str);
					hashTable.put("lat",lat);
					hashTable.put("lon",lon);
					CommonParams.addCommonParams(ApplicationManager.appContext,hashTable);
					hashTable.put("app_sign",
							CommonUtils.signParams(hashTable));

					ApiClient client = new ApiClient(
							getApplicationContext());
					SearchHistoryBean result = client
							.getPoiResult(null,"https://client.example/api/poi/around", hashTable);
					// The check and the state updates share one lock with the code that starts a
					// new search, so a reply from an older search cannot overwrite a newer list.
					synchronized (AddressSelectActivity.this) {
					if (reqSeq != searchSeq) {
						return;
					}
					searchResult.pageCount = result.pageCount;
					loadingMore = false;
					if (result.history.size() > 0) {
						// Page 1 replaces the list (message 1000); later pages are appended.
						if (reqPage == 1) {
							messageHandler.obtainMessage(1000, result.history)
									.sendToTarget();
						} else {
							messageHandler.obtainMessage(MSG_APPEND_RESULT,
									result.history).sendToTarget();
						}
						// page is raised only here, after a non-empty page, and the footer spinner
						// stays visible while more pages remain.
						if (page < searchResult.pageCount) {
							page++;
							messageHandler.sendEmptyMessage(MSG_SHOW_FOOTER);
						} else {
							messageHandler.sendEmptyMessage(MSG_HIDE_FOOTER);
						}
					} else {
						// An empty page only hides the spinners; the list already shown is left as
						// it is.
						messageHandler.sendEmptyMessage(4);
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the same SearchHistoryBean object as the activity, so changes the handler makes to
	 * history appear after notifyDataSetChanged.
	 */
	class AddressAdapter extends BaseAdapter {
		private SearchHistoryBean searchResult;
		AddressViewHolder holder;

		public void setData(SearchHistoryBean searchHistoryBean) {
			searchResult = searchHistoryBean;
		}

		@Override
		public int getCount() {
			return searchResult.history.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their holder from the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.select_place_activity_item, null);
				holder = new AddressViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.textView_date);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}
			// Guards against a position past the end of the data; the row is returned as it is,
			// not bound.
			if(position>=searchResult.history.size())return convertView;
			PoiInfo result = searchResult.history.get(position);
			String name = result.poiName;
			String address = result.poiAddress;
			holder.nameView.setText(name);
			// The second line is hidden for entries with no address, so a recycled row never shows
			// an address left over from an earlier entry.
			if (TextUtils.isEmpty(address)) {
				holder.dateView.setVisibility(View.GONE);
			} else {
				holder.dateView.setVisibility(View.VISIBLE);
				holder.dateView.setText(address);
			}

			return convertView;
		}

	}

	class AddressViewHolder {
		TextView nameView;
		TextView dateView;
	}

	OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Pressing search on the keyboard starts a fresh search at once: page resets to 1 and
			// the generation moves on, so pending replies are ignored.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				CommonUtils.hideKeyboardForEdit(addressEdit);
				synchronized (AddressSelectActivity.this) {
					page = 1;
					searchSeq++;
				}
				messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
				messageHandler.sendEmptyMessage(MSG_HIDE_FOOTER);
				searchAddress(addressEdit.getText().toString().trim());
				return true;
			}
			return false;
		}
	};

	/**
	 * Created with the activity on the main thread, so every message, including those posted from
	 * the worker and the location callback, is handled on the UI thread.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Location succeeded: shows the address when the header row is used and loads the
			// first page with empty keywords, i.e. places near the device.
			case 2:
				CommonUtils.hideKeyboardForEdit(addressEdit);
				if (lifeFlag == 0)
					userAddressText.setText(userAddress);
				searchAddress("");
				break;
			// Location failed or gave no city key: the loading view switches to its error state,
			// whose reload listener retries the location.
			case 3:
				if (lifeFlag == 0)
					userAddressText.setText(R.string.location_failed);
				loadingView.setErrorText(getResources().getString(
						R.string.findLocretry));
				loadingView.showError();
				loadingBottom.setLoadingVisible(View.GONE);
				break;
			case MSG_APPEND_RESULT:
				List<PoiInfo> result = (List<PoiInfo>) msg.obj;
				searchResult.history.addAll(result);
				adapter.notifyDataSetChanged();
				break;
			case MSG_SHOW_LOADING:
				loadingView.showLoading();
				break;
			case MSG_HIDE_FOOTER:
				loadingBottom.setLoadingVisible(View.GONE);
				break;
			case 4:
				loadingView.hideLoading();
				loadingBottom.setLoadingVisible(View.GONE);
				break;
			// First page of a search: the shared list is cleared and refilled, and the list
			// scrolls back to the top.
			case 1000:
				loadingView.hideLoading();
				loadingBottom.setLoadingVisible(View.GONE);
				searchResult.history.clear();
				List<PoiInfo> result2 = (List<PoiInfo>) msg.obj;
				searchResult.history.addAll(result2);
				if(adapter==null){
					adapter  =  new AddressAdapter();
					adapter.setData(searchResult);
					listView.setAdapter(adapter);
				}
				else{
					adapter.setData(searchResult);
					adapter.notifyDataSetChanged();
				}
				listView.smoothScrollToPosition(0);
				
				break;
			case MSG_SHOW_FOOTER:
				loadingBottom.setLoadingVisible(View.VISIBLE);
				break;
			// Fires 1.5 s after the last edit and starts a fresh search the same way the
			// keyboard's search action does.
			case MSG_DELAYED_SEARCH:
				synchronized (AddressSelectActivity.this) {
					page = 1;
					searchSeq++;
				}
				messageHandler.sendEmptyMessage(MSG_HIDE_FOOTER);
				messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
				searchAddress(addressEdit.getText().toString().trim());
				break;

			default:
				break;
			}
		}

	};

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Debounce: each edit removes the pending search and posts a new one, so typing "abc"
			// quickly gives one search for "abc" 1.5 s after the last key.
			messageHandler.removeMessages(MSG_DELAYED_SEARCH);
			if (TextUtils.isEmpty(s)) {
				if (curInputLayout.getVisibility() == View.VISIBLE
						&& lifeFlag == 0)
					hideView(curInputLayout);
			} else {
				// Fills the row that lets the user keep the typed text as the place; it slides in
				// when text appears and slides out when the field becomes empty.
				inputText.setText(getString(R.string.use_place) + "“" + s
						+ "”");
				if (curInputLayout.getVisibility() == View.GONE
						&& lifeFlag == 0) {
					showView(curInputLayout);
				}
			}
			if (s.length() <= 0) {
				deleteButton.setVisibility(View.GONE);

			} else {
				deleteButton.setVisibility(View.VISIBLE);

			}
			messageHandler.sendEmptyMessageDelayed(MSG_DELAYED_SEARCH, 1500);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Grows the view from 0 to 42 dp over 400 ms by changing its layout height each frame; at
	 * density 2 that is 84 px, so the halfway frame is 42 px tall. The animation is built once and
	 * keeps the view from the first call.
	 */
	private void showView(final View view) {
		final int h = CommonUtils.dpToPx(context, 42);
		if (showAnimation == null) {
			showAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (interpolatedTime == 0) {
						// The first frame sets the height to 0 before making the view visible, so
						// it starts collapsed even after hideView left a smaller height.
						view.getLayoutParams().height = 0;
						view.setVisibility(View.VISIBLE);
						view.requestLayout();
					} else {
						view.getLayoutParams().height = (int) (h * interpolatedTime);
						view.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			showAnimation.setDuration(400);
		}
		view.startAnimation(showAnimation);
	}

	/**
	 * Shrinks the view from 42 dp to 0 over 400 ms and sets it GONE on the last frame; like
	 * showView, the animation is built once for the view from the first call.
	 */
	private void hideView(final View view) {
		final int h = CommonUtils.dpToPx(context, 42);
		if (hideAnimation == null) {
			hideAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = (int) (h - h
								* interpolatedTime);
						view.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			hideAnimation.setDuration(400);
		}
		view.startAnimation(hideAnimation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers a return from the settings screen: if permission was missing and is now granted,
		// the overlay goes away and locating starts.
		if (!hasPermission && NetworkUtils.hasLocationPermission()) {
			hasPermission = true;
			noPermissionLayout.setVisibility(View.GONE);
			loadingView.showLoading();
			CityLocator.getInstance(context).addCallbackAndLocate(
					getClass().getName(), locationCallback);
		}
	}

	 CityLocator.LocationCallback locationCallback = new CityLocator.LocationCallback() {

		@Override
		public void onCityFound(CityBean city) {

		}

		@Override
		public void onLocationResolved(String country, String province,
				String city, String cityKey, String lat, String lon,
				String address) {
			// The callback's values are stored first, because the handler message and later clicks
			// read these fields.
			AddressSelectActivity.this.cityKey = cityKey;
			userAddress = address;
			AddressSelectActivity.this.lat = lat;
			AddressSelectActivity.this.lon = lon;
			// An empty city key counts as a failure and shows the same error as onLocationFailed.
			if (!TextUtils.isEmpty(AddressSelectActivity.this.cityKey)) {
				messageHandler.sendEmptyMessage(2);
			} else {
				messageHandler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onLocationFailed() {
			messageHandler.sendEmptyMessage(3);
		}

	};

}
