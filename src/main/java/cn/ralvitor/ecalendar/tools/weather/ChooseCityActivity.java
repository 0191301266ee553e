/*
 * Lets the user pick a city by searching, tapping a hot city or tapping the GPS-located city, and
 * returns the choice with RESULT_OK as cityname, citykey and province extras. Searches run on a
 * cached pool thread through CityLocator. Location and search callbacks post numbered messages to
 * a Handler that updates the views on the main thread. The fromType extra sets the title, whether
 * hot cities show the international section, and whether picking a city the caller already has is
 * refused with a toast.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class ChooseCityActivity extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Values of the fromType extra: adding a city (also the default when the extra is absent),
	 * choosing one, or choosing for location.
	 */
	public static final int FROM_ADD = 0;
	public static final int FROM_CHOOSE = 1;
	public static final int FROM_LOCATE = 2;
	
	private LocationHelper settings;
	private LayoutInflater inflater;
	private ETIconButtonTextView backButton;
	private ImageView searchButton;
	private HotCityView hotCityView;
	
	//gps
	private LinearLayout gpsLayout;
	private LinearLayout hotCityLayout;
	private TextView gpsCityText;
	/**
	 * Set by the location callback before message 0 is posted; while null, the GPS row ignores
	 * taps.
	 */
	private CityBean gpsCity = null;
	
	// search content
	private LinearLayout searchContainer;
	private EditText searchInput;
	private ProgressBar progressBar;
    private ListView searchList;
    private ArrayList<CityBean> searchResults = new ArrayList<>();
    private CityAdapter searchAdapter;
    
    /**
     * Keys of cities the caller already has, used to refuse duplicates when adding;
     * locationCityKey holds the key of the caller's located city.
     */
    private ArrayList<String> cityKeys = null;
    private String locationCityKey;
	private final int resultTypeAdd = 0;
	private final int resultTypeChoose = 1;
	private final int resultTypeGps = 2;
	private final int resultTypeOther = 3;
	private int fromType = FROM_ADD;
	
    @Override
    protected void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
        setContentView(R.layout.choose_city_activity);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        settings = LocationHelper.getInstance(ChooseCityActivity.this);
        inflater = LayoutInflater.from(this);
        Intent i = getIntent();
        fromType = getIntent().getIntExtra("fromType", 0);
		cityKeys = i.getStringArrayListExtra("cityKeyList");
		locationCityKey = i.getStringExtra("locationCityKey");
		// With no key list supplied, both the list and locationCityKey are reset, so a passed
		// locationCityKey is dropped too.
		if (cityKeys == null) {
			initCityKeys();
		}
		
		initViews();
		try {
			// Registers under this class name for location results and starts locating; a failure
			// here affects only the GPS row, not search.
			CityLocator.getInstance(ApplicationManager.appContext).addCallbackAndLocate(getClass().getName(), gpsCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCityKeys() {
		cityKeys = new ArrayList<String>();
		locationCityKey = "";
	}
	
    /**
     * The located city is compared with the single locationCityKey, any other city with the
     * cityKeys list; a null list counts as nothing added.
     */
    private boolean isCityAdded(String key, boolean isGPSCity) {
		if (isGPSCity) {
			return key.equals(locationCityKey);
		} else {
			return cityKeys != null && cityKeys.contains(key);
		}
    }
    
    public void initViews() {
    	
    	applyGroupTheme((RelativeLayout)findViewById(R.id.rl_root));
    	progressBar = findViewById(R.id.pb_searching);
    	searchButton = findViewById(R.id.iv_sb_search);
    	backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
    	
        hotCityLayout = findViewById(R.id.ll_hotCity);
    	gpsLayout = findViewById(R.id.ll_gps);
    	gpsLayout.setOnClickListener(this);

    	searchContainer = findViewById(R.id.ll_search);
        searchContainer.setVisibility(View.GONE);
        searchList = findViewById(R.id.lv_search);
    	gpsCityText = findViewById(R.id.textView_gpsCity);
    	searchInput = findViewById(R.id.edt_selectCity_input);
    	searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchText = s.toString().trim();
				// Debounce: each non-empty change cancels the pending search and schedules a new
				// one 800 ms later, so fast typing runs one search after the last key. Clearing
				// the text hides results at once; a still-pending run then finds an empty keyword
				// and only hides views.
				if ("".equals(searchText)) {
					searchContainer.setVisibility(View.GONE);
				} else {
					handler.removeCallbacks(searchRunnable);
					handler.postDelayed(searchRunnable, 800);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
    	searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	    @Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // The IME done action and an Enter key release both search at once, and
    	        // search(true) also hides the keyboard.
    	        if (actionId == EditorInfo.IME_ACTION_DONE) {
    	        	search(true);
    	            return true;
    	        }
    	        return false;
    	    }
    	});
    	searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					search(true);
		            return true;
		        }
				return false;
			}
		});
    	searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Duplicates are refused only when adding; in the other modes an already-listed
				// city can be chosen.
				if (isCityAdded(searchResults.get(position).cityId, false) && fromType == FROM_ADD) {
					Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
					return;
				} else {
					CityBean cb = searchResults.get(position);
					Intent i = new Intent();
					i.putExtra("cityname", cb.name);
					i.putExtra("citykey", cb.cityId);
					i.putExtra("province", cb.prov);
					setResult(RESULT_OK, i);
					exitActivity();
				}
			}
		});
    	
    	searchButton.setOnClickListener(this);
    	// The hot city view gets the existing keys only in add mode; other modes pass null.
    	hotCityView = new HotCityView(ChooseCityActivity.this, fromType == FROM_ADD ? cityKeys : null);
    	hotCityLayout.addView(hotCityView.getRootView());
    	hotCityView.setOnCitySelectedListener(new HotCityView.OnCitySelectedListener() {
			@Override
			public void onCitySelected(String name, String cityKey, String prov) {
				CommonUtils.logDebug(name + ":" + cityKey);
				if(isCityAdded(cityKey, false) && fromType == FROM_ADD){
					Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent i = new Intent();
					i.putExtra("cityname", name);
					i.putExtra("citykey", cityKey);
					i.putExtra("province", prov);
					setResult(RESULT_OK, i);
					exitActivity();
				}
			}
		});
    	
        TextView title = findViewById(R.id.tv_title);
        if (fromType==FROM_ADD) {
        	title.setText(R.string.weather_add_city);
        } else if (fromType==FROM_CHOOSE) {
        	title.setText(R.string.choose_city);
        	hotCityView.hideInternational();
        } else if (fromType ==FROM_LOCATE){
        	title.setText(R.string.choose_city);
        }
        
		CommonUtils.applyIconButtonStyle(backButton, this);
		CommonUtils.applyTextViewStyle(title, this);

	}
    
    private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			search(false);
		}
	};
    
    private void search(boolean fromEdit) {
		// Re-reads the field instead of taking text from the watcher, so a delayed run uses
		// whatever is typed when it fires.
		final String keyword = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			searchContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			appManager.initCachedThreadPool();
			appManager.executeInCachedPool(new Runnable() {
				@Override
				public void run() {
					// Pool threads are reused and Looper.prepare throws if the thread already has
					// a Looper, so it is prepared only once per thread.
					if(Looper.myLooper() == null) {
						Looper.prepare();
					}
					// The final flag is true when adding or locating and false when choosing;
					// results come back through searchCallback.
					CityLocator.getInstance(ChooseCityActivity.this).fetchCityInfo(
						CityLocator.TYPE_SEARCH, 
						keyword, "", "", 
						searchCallback, "", 
						fromType == FROM_ADD || fromType == FROM_LOCATE);
				}
			});
		}
		// fromEdit is true for explicit searches (button, Enter, done) and false for debounced
		// ones, so the keyboard stays up while typing.
		if (fromEdit) {
			CommonUtils.hideKeyboardForEdit(searchInput);
		}
	}
    
    private CityLocator.CityListCallback searchCallback = new CityLocator.CityListCallback() {
		@Override
		public void onResult(ArrayList<CityBean> result) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			// Results are handed over in the message and applied on the main thread in message 2,
			// because the callback may come from a pool thread.
			msg.obj = result;
			handler.sendMessage(msg);
		}
		@Override
		public void onFailed() {
			// A failed search goes through sendLocationMessage, which picks the message code from
			// the type string.
			sendLocationMessage(CityLocator.TYPE_SEARCH);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
        	search(true);
		}else if(v == gpsLayout){
			if (gpsCity != null) {
				// The GPS choice is checked against locationCityKey, not the key list, and its
				// result carries an isFromGPS extra that the other paths leave out.
				if (isCityAdded(gpsCity.cityId, true) && fromType == FROM_ADD) {
					Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent i = new Intent();
					i.putExtra("cityname", gpsCity.name);
					i.putExtra("citykey", gpsCity.cityId);
					i.putExtra("province", gpsCity.prov);
					i.putExtra("isFromGPS", true);
					setResult(RESULT_OK, i);
					exitActivity();
				}
			}
		}
	}

    class CityAdapter extends BaseAdapter {
    	private CityViewHolder holder;
    	/**
    	 * Display rows built from the beans; the adapter keeps its own list, so the source list
    	 * may be cleared after setCities returns.
    	 */
    	private ArrayList<CityItem> cities = new ArrayList<>();
		/**
		 * Scratch buffer shared by all rows and reset after each one.
		 */
		StringBuilder addressBuilder = new StringBuilder();
        public CityAdapter(ArrayList<CityBean> searchCities) {
        	setCities(searchCities);
        }
        public void setCities(ArrayList<CityBean> searchCities) {
        	cities.clear();
            for (CityBean cb : searchCities) {
            	CityItem item = new CityItem();
            	item.name = cb.name;
				// Address parts are joined with ", " and empty parts are skipped: zone "Z1", prov
				// "P" and country "C" give "Z1, P, C"; with zone "P East" the province is already
				// contained, giving "P East, C".
				if (!TextUtils.isEmpty(cb.zone)) {
					addressBuilder.append(cb.zone);
				}
				// The province is skipped when the zone already contains it.
				if (!TextUtils.isEmpty(cb.prov) && (cb.zone == null || !cb.zone.contains(cb.prov))) {
					if (addressBuilder.length() > 0) {
						addressBuilder.append(", ");
					}
					addressBuilder.append(cb.prov);
				}
				if (!TextUtils.isEmpty(cb.country)) {
					if (addressBuilder.length() > 0) {
						addressBuilder.append(", ");
					}
					addressBuilder.append(cb.country);
				}
				item.address = addressBuilder.toString();
				cities.add(item);
				addressBuilder.setLength(0);
            }
		}

		@Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the city; the click listener reads searchResults by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and recycled; the holder kept in the view's tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.select_city_activity_item, null);
                holder = new CityViewHolder();
                holder.nameView = convertView.findViewById(R.id.textView1);
                holder.addressView = convertView.findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }
            
            CityItem item = cities.get(position);
            holder.nameView.setText(item.name);
            holder.addressView.setText(item.address);
            
            
            return convertView;
        }
        
        class CityItem {
        		String name = "";
        		String address = "";
        }
        class CityViewHolder {
        		TextView nameView;
        		TextView addressView;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open result list, clearing the input, and consumes the key.
			if(searchContainer.getVisibility() == View.VISIBLE){
				searchInput.setText("");
				searchContainer.setVisibility(View.GONE);
				return true;
			}
			// With no saved city name and key, back reports RESULT_CANCELED and exits; the key
			// still goes on to the default handling afterwards.
			if(settings.getCityKey().equals("") && settings.getCityName().equals("")){
				setResult(RESULT_CANCELED);
				exitActivity();
			};
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		// Hides the soft keyboard from the search field before the activity leaves.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override  
    protected void onResume() {  
        super.onResume();
    }

	@Override
	public int getGestureViewScale() {
		return 5;
	}
    
	/**
	 * Created on the main thread without a Looper argument, so it binds to the main Looper and
	 * every case runs on the UI thread. Codes: 0 located, 1 location failed, 2 search results, 3
	 * search failed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //已经定位成功
				if (gpsCityText != null) {
					// Shows name, province and country joined by dots, from the gpsCity stored
					// before this message was sent.
					gpsCityText.setText(gpsCity.name + "." + gpsCity.prov + "." + gpsCity.country);
				}
				
				break;
			case 1://定位失败
				if (gpsCityText != null) {
					gpsCityText.setText(R.string.location_failed);
				}
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				searchContainer.setVisibility(View.VISIBLE);
				searchResults.clear();
				@SuppressWarnings("unchecked")
				ArrayList<CityBean> resultList = (ArrayList<CityBean>) msg.obj;
				searchResults.addAll(resultList);
				// The message's list is cleared after copying, so the list passed by the callback is
				// emptied too.
				resultList.clear();
				
				if (searchAdapter == null) {
					searchAdapter = new CityAdapter(searchResults);
					searchList.setAdapter(searchAdapter);
				} else {
					searchAdapter.setCities(searchResults);
					searchAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				// A failed search empties the list and adapter, hides the results area and shows a
				// not-found toast.
				progressBar.setVisibility(View.GONE);
				searchResults.clear();
				if (searchAdapter == null) {
					searchAdapter = new CityAdapter(searchResults);
					searchList.setAdapter(searchAdapter);
				} else {
					searchAdapter.setCities(searchResults);
					searchAdapter.notifyDataSetChanged();
				}
				searchContainer.setVisibility(View.GONE);
				CommonUtils.showToastCompat(getApplicationContext(), getApplicationContext().getString(R.string.cant_find_search_ctiy));
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Turns a failure type into a handler message: 3 for a failed search, 1 for a failed location.
	 */
	private void sendLocationMessage(String type) {
		Message msg = handler.obtainMessage();
		if(type.equals("search")){
			msg.what = 3;
		}else if(type.equals("gps")){
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	private CityLocator.LocationCallback gpsCallback = new CityLocator.LocationCallback(){
		@Override
		public void onLocationResolved(String lon, String lat, String city, String country,
			String countryEn, String countryCode, String cityKey) {
		}
		@Override
		public void onCityFound(CityBean cb) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			// gpsCity is assigned before sending, so the handler sees it when it handles message
			// 0.
			gpsCity = cb;
			handler.sendMessage(msg);
		}
		@Override
		public void onLocationFailed() {
			handler.sendEmptyMessage(1);
		}
	};

}
