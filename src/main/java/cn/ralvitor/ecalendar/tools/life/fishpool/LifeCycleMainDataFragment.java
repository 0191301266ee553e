/*
 * Shows the life section's two-tab header, a focus tab and a find tab labelled with a city name,
 * above a child FishPoolMainFragment that holds the pages. The child's scroll callbacks drive the
 * header: a settled page (offset 0) goes through selectTab for full restyling, while a mid-swipe
 * offset goes through updateIndicator to blend text sizes, indicator width and position. City
 * names come from CityHelper, CityLocator and EventBus events. cityPickEnabled decides whether
 * tapping the find tab on page 1 opens a city picker. onResume/onPause and onHiddenChanged both
 * funnel into onPageStart/onPageEnd, which keep resumed up to date and resume the child.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;
import cn.ralvitor.ecalendar.chatroom.view.CommonMenuWindow;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.dialog.LocationPickerDialog;
import cn.ralvitor.ecalendar.dialog.SelectCityDialog;
import cn.ralvitor.ecalendar.dialog.base.DialogCallback;
import cn.ralvitor.ecalendar.eventbus.event.BannerEvent;
import cn.ralvitor.ecalendar.eventbus.event.KeyValueEvent;
import cn.ralvitor.ecalendar.eventbus.event.LogoutEvent;
import cn.ralvitor.ecalendar.eventbus.event.SelectedCityEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.focus.FocusPersonActivity;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeCycleMainDataFragment extends EBaseFragment implements View.OnClickListener, CityLocator.LocationCallback {

	private View rootView;
	private Activity activity;
	/**
	 * True between onPageStart and onPageEnd; banner events show the popup only while it is set.
	 */
	private boolean resumed;

	private View focusLayout;
	private TextView focusTextView;
	private View findLayout;
	private TextView findTextView;
	private ImageView arrowView;
	private CustomCircleView focusPointView;
	private ImageView indicatorView;
	private LinearLayout menuLayout;

	/**
	 * Initial page index handed to FishPoolMainFragment.newInstance.
	 */
	private int currentTab = 1;
	/**
	 * Last value from onHiddenChanged; onResume and onPause skip page start/end while it is set,
	 * because onHiddenChanged already made those calls.
	 */
	private boolean hidden = false;
	private FishPoolMainFragment fishPoolFragment;
	/**
	 * Set when the user confirms the location dialog and is sent to the permission prompt or
	 * settings; the next onPageStart consumes it and starts locating.
	 */
	private boolean pendingLocationCheck = false;
	/**
	 * Written only by setFindVisible; false when the current location matches a followed city, so
	 * the find tab then only switches pages.
	 */
	private boolean cityPickEnabled = true;
	/**
	 * Sizes in dip; their difference of 4 is what updateIndicator blends across a swipe.
	 */
	private int selectedTextSize = 21;
	private int unselectedTextSize = 17;

	/**
	 * Pixel values from 14dp and 15dp, computed here because the conversion needs the activity.
	 */
	private int indicatorMinWidth = 0;
	private int indicatorOffset = 0;
	/**
	 * Set by showMenuGuide when the fragment is not yet added; initViews shows the guide and
	 * clears it.
	 */
	private boolean pendingFocusGuide = false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		EventBus.getDefault().register(this);

		indicatorMinWidth = CommonUtils.dpToPx(activity, 14.0F);
		indicatorOffset = CommonUtils.dpToPx(activity, 15.0F);
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState ) {
		rootView = inflater.inflate(R.layout.fragment_life_cycle_main_data, container, false);
		initViews();

		// Detaches the root if it already has a parent, since returning a view that has a parent
		// would make the host's addView throw.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			viewGroup.removeView(rootView);
		}
		// Created after initViews because the child's listeners write to focusPointView and the
		// header text views.
		initFishPoolFragment();

		return rootView;
	}

	// 加载泡泡列表
	private void initFishPoolFragment() {
		try {
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fishPoolFragment = FishPoolMainFragment.newInstance(currentTab, 0);
			fishPoolFragment.setTabListener(new FishPoolMainFragment.FishPoolListener() {
				@Override
				public void onTabVisibilityChanged( boolean k ) {
					focusPointView.setVisibility(k ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onPageIndexChanged( int position ) {

				}
			});
			// Offset 0 means the pager has settled, so the tab is fully restyled; any other offset
			// blends between the two tabs, e.g. position 0 with offset 0.5 is halfway to page 1.
			fishPoolFragment.setScrollListener(( position, offset, offset2 ) -> {
				if (offset == 0) {
					selectTab(position);
				} else {
					updateIndicator(position, offset);
				}
			});

			fragmentTransaction.replace(R.id.rl_life_list, fishPoolFragment);
			fragmentTransaction.addToBackStack(null);
			// Allowing state loss keeps a commit made after state was saved from throwing.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_nav);
		// Pushes the nav bar below the status bar from Lollipop on; older versions get a margin of
		// 0.
		int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? CommonUtils.getStatusBarHeight(activity) : 0;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		layoutParams.topMargin = statusBarHeight;
		focusLayout = rootView.findViewById(R.id.rl_focus);
		focusLayout.setOnClickListener(this);
		findLayout = rootView.findViewById(R.id.rl_find);
		findLayout.setOnClickListener(this);
		// Returns false, so a long press is not consumed.
		findLayout.setOnLongClickListener(view -> false);
		focusTextView = rootView.findViewById(R.id.tv_focus);
		findTextView = rootView.findViewById(R.id.tv_find);
		arrowView = rootView.findViewById(R.id.iv_arrow);
		focusPointView = rootView.findViewById(R.id.ccv_focus_point);
		indicatorView = rootView.findViewById(R.id.iv_indicator);

		LinearLayout findPeopleLayout = rootView.findViewById(R.id.ll_find_people);
		findPeopleLayout.setOnClickListener(this);
		menuLayout = rootView.findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);

		CommonMenuWindow.reportEvent("view", -10000, "life");
		// Seeds the label from CityHelper, then sets the arrow and cityPickEnabled from the
		// followed-city check.
		updateCityName(CityHelper.getCityName());
		updateFindVisibility();
		if (pendingFocusGuide) {
			showGuide();
			pendingFocusGuide = false;
		}
	}

	@Override
	public void onHiddenChanged( boolean hidden ) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (this.hidden) {
			onPageEnd();
		} else {
			onPageStart();
		}
		if (fishPoolFragment != null) {
			fishPoolFragment.onHiddenChanged(hidden);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			onPageStart();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!hidden) {
			onPageEnd();
		}
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		resumed = true;
		if (fishPoolFragment != null) {
			fishPoolFragment.onResume();
		}
		showPopup("YT_TAB");

		if (pendingLocationCheck) {
			pendingLocationCheck = false;
			startLocate();
		}

		handlePendingJump();
	}

	/**
	 * Acts only on a jump intent whose currentTabPosition extra is 3: type "post" opens the menu,
	 * "location" behaves like a find-tab tap, anything else does nothing.
	 */
	private void handlePendingJump() {
		Intent intent = dataManager.getJumpTabIntent();
		if (intent == null) {
			return;
		}
		if (intent.getIntExtra("currentTabPosition", -1) != 3) {
			return;
		}
		String type = intent.getStringExtra("type");
		if (TextUtils.equals(type, "post")) {
			showMenu();
		} else if (TextUtils.equals(type, "location")) {
			onFindClick();
		}
	}

	/**
	 * With permission and location service both on, it locates at once. Otherwise a dialog offers
	 * to fix this: confirm requests the permission if missing, else opens settings, and flags a
	 * retry for the next onPageStart. Cancel drops the retry and falls back to the manual city
	 * picker.
	 */
	private void checkLocation() {
		boolean permissionGranted = NetworkUtils.hasLocationPermission();
		boolean serviceEnabled = NetworkUtils.isLocationServiceEnabled();

		if (permissionGranted && serviceEnabled) {
			startLocate();
			return;
		}

		new LocationPickerDialog(activity, new DialogCallback() {
			@Override
			public void onConfirm() {
				pendingLocationCheck = true;
				if (!permissionGranted) {
					NetworkUtils.requestLocationPermission();
				} else {
					NetworkUtils.openLocationSettings(activity);
				}
				reportFocusClick(true);
			}

			@Override
			public void onCancel() {
				pendingLocationCheck = false;
				showCityPicker();
				reportPageView(2);
			}
		}).show();
		// Reports a view event each time the dialog is shown; confirm adds a click event.
		reportFocusClick(false);
	}

	private void startLocate() {
		// Registers this fragment under its class name; results arrive in onLocationResolved.
		CityLocator.getInstance(activity).addCallbackAndLocate(getClass().getName(), this);
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		resumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void scrollToTop() {
		if (fishPoolFragment != null) {
			fishPoolFragment.scrollToTop();
		}
	}

	public void resumeFishPool() {
		if (fishPoolFragment != null) {
			fishPoolFragment.refreshAllPages();
		}
	}

	/**
	 * The chosen city is posted as a SelectedCityEvent rather than applied here; the subscriber
	 * below updates the label.
	 */
	private void showCityPicker() {
		SelectCityDialog selectCityDialog = new SelectCityDialog(activity);
		selectCityDialog.setOnCitySelectedListener(selectedCity -> EventBus.getDefault().post(new SelectedCityEvent(selectedCity)));
		selectCityDialog.show();
	}

	@Override
	public void onClick( View view ) {
		if (ClickFilter.isFastClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.rl_focus:
				fishPoolFragment.selectTab(0);
				break;
			case R.id.rl_find:
				onFindClick();
				break;
			case R.id.ll_find_people:
				startActivity(new Intent(activity, FocusPersonActivity.class));
				EventReporter.report("click", -101, 7, 0, "", "");
				break;
			case R.id.ll_menu:
				CommonMenuWindow.reportEvent("click", -10000, "life");
				showMenu();
				break;
		}
	}

	/**
	 * A first tap on the find tab switches to page 1; a tap while already on page 1 opens the city
	 * picker, if enabled, and reports conditional_jump 1.
	 */
	private void onFindClick() {
		int tabIndex = fishPoolFragment.getCurrentPage();
		if (cityPickEnabled && tabIndex == 1) {
			showCityPicker();
			reportPageView(1);
		} else {
			fishPoolFragment.selectTab(1);
		}
	}

	private void showMenu() {
		CommonMenuWindow commonMenuWindow = new CommonMenuWindow(activity, "life");
		commonMenuWindow.showAt(menuLayout);
	}

	/**
	 * -1 is ignored. Page 0 makes the focus label bold at 21dip and the find label normal at
	 * 17dip; any other page does the reverse and shows the arrow only when city picking is
	 * enabled.
	 */
	private void selectTab( int position ) {
		if (position == -1) {
			return;
		}
		if (position == 0) {
			focusTextView.setTextColor(getResources().getColor(R.color.color_333333));
			focusTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			focusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
			findTextView.setTextColor(getResources().getColor(R.color.color_333333));
			findTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			findTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize);
			arrowView.setVisibility(View.GONE);
		} else {
			focusTextView.setTextColor(getResources().getColor(R.color.color_333333));
			focusTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			focusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize);
			findTextView.setTextColor(getResources().getColor(R.color.color_333333));
			findTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			findTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
			arrowView.setVisibility(cityPickEnabled ? View.VISIBLE : View.GONE);
		}
		updateIndicator(position, 0);
	}

	/**
	 * k is the indicator's shift for page 1: half of (find label text width + focus layout width)
	 * plus indicatorOffset. E.g. text 60px, layout 100px, offset 45px gives 80 + 45 = 125.
	 */
	private void updateIndicator( int position, float positionOffset ) {
		indicatorView.setVisibility(View.VISIBLE);
		int k = (int) ((findTextView.getPaint()
				.measureText(findTextView.getText()
						.toString()) + focusLayout.getWidth()) * 0.5f) + indicatorOffset;
		// A settled page snaps the indicator to 0 or k.
		if (positionOffset == 0) {
			if (position == 1) {
				indicatorView.setTranslationX(k);
			} else {
				indicatorView.setTranslationX(0);
			}
		} else {
			// E.g. offset 0.25 gives 4 × 0.25 = 1, so the focus label goes to 20dip and the find
			// label to 18dip.
			float sizeOffset = (selectedTextSize - unselectedTextSize) * positionOffset;
			focusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize - sizeOffset);
			findTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize + sizeOffset);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
			// rate is 1 at both ends and peaks at 1.5 at offset 0.5, so a 42px indicator stretches
			// to 63px mid-swipe.
			float rate = 0.5f - Math.abs(positionOffset - 0.5f) + 1;
			layoutParams.width = (int) (indicatorMinWidth * rate);
			indicatorView.setLayoutParams(layoutParams);

			indicatorView.setTranslationX(k * positionOffset);
			// Boldness flips from the focus label to the find label once the swipe passes halfway.
			if (positionOffset > 0.5) {
				findTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				focusTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			} else {
				findTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				focusTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
		}
	}

	public void pullToRefresh() {
		if (fishPoolFragment != null) {
			fishPoolFragment.refreshCurrentPage();
		}
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventMainThread( BannerEvent bannerEvent ) {
		if (bannerEvent != null && resumed) {
			showPopup("YT_TAB");
		}
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventMainThread( SelectedCityEvent selectedCity ) {
		SelectedCity city = selectedCity.city;
		if (city != null && city.getSelectDistrict() != null) {
			updateCityName(city.getSelectDistrict().district_name);
		}
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventCityChange( KeyValueEvent event ) {
		CityHelper.saveCity(event.key, event.value);
		updateCityName(event.key);
		resumeFishPool();
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventMainThread( LogoutEvent event ) {
		checkLocation();
	}

	@Override
	public void onCityFound( CityBean cityBean ) {
		// ignore
	}

	@Override
	public void onLocationResolved( String province, String city, String district, String addr, String cityId, String
			cityKey, String adCode ) {
		String cityName = CityHelper.getCityName();
		updateCityName(cityName);
		updateFindVisibility();
		if (!TextUtils.isEmpty(cityName) && fishPoolFragment != null) {
			fishPoolFragment.refreshAllPages();
		}
	}

	@Override
	public void onLocationFailed() {
		// ignore
	}

	/**
	 * Empty names keep the previous label. The CityHelper changed flag is set only when a label is
	 * written, so calls before the views exist do nothing.
	 */
	void updateCityName( String cityName ) {
		if (findTextView != null && !TextUtils.isEmpty(cityName)) {
			CityHelper.setCityChanged(true);
			findTextView.setText(cityName);
		}
	}

	/**
	 * Prefix match of each followed entry against cityKey1 and cityKey2 from the stored location
	 * JSON; e.g. entry "AB" matches key "ABC". A null or empty list, or no location JSON, yields
	 * false.
	 */
	boolean isCityFollowed() {
		List<String> dataList = dataManager.getFindLocations();

		if (dataList == null || dataList.size() == 0) {
			return false;
		}
		JSONObject optJSONObject = LocationHelper.getInstance(activity).getLocationJson();
		if (optJSONObject != null) {
			String cityKey1 = optJSONObject.optString("cityKey1");
			String cityKey2 = optJSONObject.optString("cityKey2");
			for (String string : dataList) {
				if (cityKey1.startsWith(string)) {
					return true;
				}
				if (cityKey2.startsWith(string)) {
					return true;
				}
			}
		}
		return false;
	}

	void updateFindVisibility() {
		// The arrow and city picking are enabled only when the current location is not among
		// followed cities.
		setFindVisible(!isCityFollowed());
	}

	void setFindVisible( boolean canSwitch ) {
		arrowView.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
		cityPickEnabled = canSwitch;
	}

	private void reportViewEvent( long id, String keyword, String extValuesString, String extParamString ) {
		EventReporter.report("view", id, 7, 0, keyword, extValuesString, extParamString);
	}

	private void reportClickEvent( long id, String keyword, String extValuesString, String extParamString ) {
		EventReporter.report("click", id, 7, 0, keyword, extValuesString, extParamString);
	}

	/**
	 * Sends {"action":2} under id -600 as a click when the dialog is confirmed, or as a view when
	 * it is shown.
	 */
	private void reportFocusClick( boolean click ) {
		JSONObject object = new JSONObject();
		try {
			object.put("action", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (click) {
			reportClickEvent(-600L, "", object.toString(), "");
		} else {
			reportViewEvent(-600L, "", object.toString(), "");
		}
	}

	/**
	 * type is 1 from a find-tab tap and 2 from cancelling the location dialog.
	 */
	private void reportPageView( int type ) {
		JSONObject object = new JSONObject();
		try {
			object.put("conditional_jump", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventReporter.report("page_view", -6L, 7, 0, "", object.toString());
	}

	/**
	 * 公开接口，用于显示提示
	 */
	public void showMenuGuide() {
		if (!isAdded()) {
			pendingFocusGuide = true;
		} else {
			showGuide();
		}
	}

	private void showGuide() {
		// The guide is anchored to the menu button and the instance is not kept.
		new TabGuide(activity, menuLayout);
	}
}
