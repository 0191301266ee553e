/*
 * Hosts a two-page ViewPager, with focus at index 0 and find at index 1, plus a post button and
 * analytics reporting. Its whole view is built once in onCreate and returned from onCreateView.
 * newInstance arguments pick the start tab and the source, and tab values above TAB_FIND fall back
 * to TAB_FOCUS. Page changes go to the host's FishPoolListener and ScrollListener, and user swipes
 * are reported unless selectTab caused the change. Refresh and scroll-to-top are delegated to
 * child pages through ActionCallback or their concrete types. The fragment is on the default
 * EventBus from onCreate to onDestroy.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.eventbus.event.FocusRedPointEvent;
import cn.ralvitor.ecalendar.eventbus.event.SelectedCityEvent;
import cn.ralvitor.ecalendar.fragment.FragmentPagerItemAdapter;
import cn.ralvitor.ecalendar.fragment.FragmentPagerItems;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.view.CycleView;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@brief 帖子和活动列表
 */
public class FishPoolMainFragment extends Fragment implements View.OnClickListener {

	public static final int TAB_FOCUS = 0;
	public static final int TAB_FIND = 1;

	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int STATE_FIVE = 5;
	public static final int STATE_SIX = 6;

	public static String LIFE_CYCLE_KEY = "life_cycle";


	private View rootView;
    private ViewPager viewPager;
    private FishPoolListener tabListener;
    private ScrollListener scrollListener;
	private FragmentPagerItemAdapter pagerAdapter;
	/**
	 * Stays TAB_FOCUS when no arguments are given.
	 */
	private int firstShowPos = TAB_FOCUS;// 第一次进入要显示的页面索引
	private CycleView cycleView;
	private FrameLayout addPostButton;
	private Activity activity;
	private TextView publishText;
	private boolean hidden = false;
	/**
	 * Set by selectTab so that its own page switch is not reported as a swipe; onPageSelected
	 * clears it after every selection.
	 */
	private boolean ignoreNextSelect = false;
	/**
	 * Last selected page, compared with the new position to tell swipe direction.
	 */
	private int currentPage = 0;
	/**
	 * A value of 0 hides the post button at creation; a value of 1 makes updateAddPostVisibility
	 * show it on page changes.
	 */
	private int fromSource = 0;


	public static FishPoolMainFragment newInstance(int firstShowTab,int from){
		FishPoolMainFragment fragment = new FishPoolMainFragment();
		Bundle args = new Bundle();
		args.putInt("firstShowPos",firstShowTab);
		args.putInt("from",from);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		if (getArguments() != null) {
			firstShowPos = getArguments().getInt("firstShowPos");
			fromSource = getArguments().getInt("from");
		}
		// Only the upper bound is checked, so any tab value above 1 resets to the focus page.
		if (firstShowPos > TAB_FIND) {
			firstShowPos = TAB_FOCUS;
		}
		// The view is built here with the host activity, before any onCreateView call.
		initViews();
		// Paired with unregister in onDestroy.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The same cached rootView is returned every time, so it is first detached from any
		// earlier parent; Android refuses to add a view that already has a parent.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup parenViewGroup = (ViewGroup) rootView.getParent();
			parenViewGroup.removeView(rootView);
		}
		return rootView;
	}


	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_fish_pool_main, null);
		addPostButton = rootView.findViewById(R.id.fl_add_post);
		addPostButton.setOnClickListener(this);

		cycleView=rootView.findViewById(R.id.cv);
		publishText=rootView.findViewById(R.id.tv_publish);

		viewPager = rootView.findViewById(R.id.viewpager);

		// 按顺序添加页面
		FragmentPagerItems.Builder builder = new FragmentPagerItems.Builder(getContext());
		// Pages are added in order, so index 0 matches TAB_FOCUS and index 1 matches TAB_FIND;
		// only the focus page gets the "model" = "life" argument.
		Bundle args = new Bundle();
		args.putString("model", "life");
		builder.add(R.string.focus, CommunityAttentionFragment.class,args);
		builder.add(R.string.find, CommunityFindFragment.class);

		pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), builder.build());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (scrollListener != null) {
					scrollListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);

				if (!ignoreNextSelect) {
					// 只有通过用户操作(滑动)切换tab才上报
					int orient = -1;
					// A move to the next page gives orient 1 and to the previous gives 2; jumps by
					// more than one page leave -1 and report nothing.
					if (position == currentPage + 1) {
						// 滑到下一个
						orient = 1;
					} else if (position == currentPage - 1) {
						// 滑到上一个
						orient = 2;
					}
					if (orient > 0) {
						JSONObject args = new JSONObject();
						try {
							args.put("path", "cn.ralvitor.ecalendar.tools.life.fishpool.FishPoolMainFragment");
							args.put("orient", orient);
							args.put("components", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CommonUtils.noOpStringE("peacock---->args:" + args);
						EventReporter.report("scr-swipe", args);
					}
				}

				// Reset after every selection, so only one programmatic change is skipped.
				ignoreNextSelect = false;
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setCurrentItem(firstShowPos);
		// The listener is told the start page directly, as well as through page selection.
		if (tabListener != null) {
			tabListener.onPageIndexChanged(firstShowPos);
		}
		applyStyle();
		if (fromSource==0) {
            addPostButton.setVisibility(View.GONE);
		}
	}

	 /**
     * 页面改变
     */
    private void onPageChanged(int pos) {
    	if(tabListener != null){
			tabListener.onPageIndexChanged(pos);
			// Selecting page 0 passes false to onTabVisibilityChanged.
			if(pos == 0){
				tabListener.onTabVisibilityChanged(false);
			}
		}
        updateAddPostVisibility();
    }


	private void updateAddPostVisibility() {
		if(fromSource==1) {
			if (viewPager.getCurrentItem() == TAB_FOCUS) {
				addPostButton.setVisibility(View.VISIBLE);
			} else {
				addPostButton.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Calls onComplete on each page that implements ActionCallback; other pages are skipped.
	 */
	public void refreshAllPages() {
		if (pagerAdapter != null) {
			int count = pagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Fragment fragment = pagerAdapter.getPage(i);
				if (fragment instanceof ActionCallback) {
					((ActionCallback) fragment).onComplete();
				}
			}
		}
	}


	/**
	 * Returns early when detached. When offline, it shows the check-network toast and stops.
	 * Otherwise it calls onError on the current page if that page implements ActionCallback, and
	 * any exception is printed.
	 */
	public void refreshCurrentPage() {
		if (activity == null || getActivity() == null) {
			return;
		}
		if (!CommonUtils.isNetworkConnected((Context) activity)) {
			CommonUtils.showResToast(R.string.checknet);
			return;
		}
		try {
			if (viewPager != null && pagerAdapter != null) {
				int pos = viewPager.getCurrentItem();
				Fragment fragment = pagerAdapter.getPage(pos);
				if(fragment instanceof ActionCallback){
					((ActionCallback) fragment).onError();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override public void onResume() {
		super.onResume();
		// The view events are reported on resume only while the hidden flag is false; it starts
		// false, so the first resume after creation reports.
		if (!hidden) {
			startTracking();
		}
		hidden = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (this.hidden) {
			stopTracking();
		} else {
			startTracking();
		}
		// The hidden state is passed to each page the adapter returns, skipping null pages.
		if (pagerAdapter != null) {
			int count = pagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Fragment f = pagerAdapter.getPage(i);
				if (f != null) {
					f.onHiddenChanged(hidden);
				}
			}
		}
	}

	@Override public void onPause() {
		if (!hidden) {
			stopTracking();
		}
		hidden = true;
		super.onPause();
	}

	private void startTracking() {
		// Each start reports two view events with the same page code 7.
		EventReporter.report("view", -103L, 7, 0, "", "");
		EventReporter.report("view", -101L, 7, 0, "", "");
	}

	private void stopTracking() {
	}


	public void pauseTracking() {
		stopTracking();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Override public void onClick(View v) {
		if (v.getId() == R.id.fl_add_post) {
			// Logged-in users go to posting with source "2nd_page"; others get the login screen.
			// The click event is reported in both cases.
			if (LoginHelper.isLoggedIn(getActivity())) {
				PostNavigator.startPostFrom(getActivity(), "2nd_page");
			} else {
				RegistAndLoginActivity.openLoginActivity(getActivity(), activity.getString(R.string.please_login));
			}
			EventReporter.report("click", -103L, 7, 0, "", "");
		}
	}


	public void applyStyle() {
		CommonUtils.applyTextViewStyle(publishText,getContext());
		cycleView.setGradientColors(getResources().getColor(R.color.color_ff755e), getResources().getColor(R.color.color_theme));
	}

	public void selectTab(int tabIndex) {
		// Tapping the current tab refreshes it only for the focus page, through
		// ActionCallback.onError. Tapping another tab switches pages with the swipe report
		// suppressed. Either way a click event is reported, with -2 for focus and -1 otherwise.
		if (tabIndex == viewPager.getCurrentItem()) {
			// 重复点击tab才能执行刷新
			if (tabIndex == TAB_FOCUS) {
				// 关注
				Fragment fragment = pagerAdapter.getPage(TAB_FOCUS);
				if(fragment instanceof  ActionCallback){
					((ActionCallback) fragment).onError();
				}
			}
		} else {
			ignoreNextSelect = true;
			viewPager.setCurrentItem(tabIndex);
		}
		EventReporter.report("click", tabIndex == TAB_FOCUS ? -2 : -1, 7, 0, "", "");
	}

	public void scrollToTop() {
		if (viewPager != null && pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getPage(viewPager.getCurrentItem());
			// Dispatches by concrete page type, since scrollToTop is called on each fragment class
			// directly.
			if (fragment instanceof CommunityAttentionFragment) {
				((CommunityAttentionFragment) fragment).scrollToTop();
			} else if (fragment instanceof CommunityFindFragment) {
				((CommunityFindFragment) fragment).scrollToTop();
			}
		}
	}

	public int getCurrentPage() {
		// Requires onCreate to have run, since viewPager is assigned in initViews.
		return viewPager.getCurrentItem();
	}

	public void setTabListener(FishPoolListener tabListener) {
		this.tabListener = tabListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FocusRedPointEvent event){
		if(tabListener != null){
			// Passes the event's enabled flag through to the host.
			tabListener.onTabVisibilityChanged(event.enabled);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SelectedCityEvent event) {
		// City events without a selected district are ignored. Otherwise the district is saved and
		// the current page refreshed, subject to the network check in refreshCurrentPage.
		if (event != null && event.city != null) {
			if (event.city.getSelectDistrict() == null) {
				return;
			}
			City.District tempDistrict = event.city.getSelectDistrict();
			CityHelper.saveCity(tempDistrict.district_name, tempDistrict.district_key);
			refreshCurrentPage();
		}
	}

	// 监听事件
	public interface FishPoolListener {
		/**
		 * Receives the selected page index, including the start page set in initViews.
		 */
		void onPageIndexChanged(int index);

		/**
		 * Receives false when page 0 is selected and FocusRedPointEvent.enabled otherwise.
		 */
		void onTabVisibilityChanged(boolean visible);
	}

	// 监听刷新
	public interface RefreshListener {
		void onRefreshRequested(int index);
	}

	public interface ScrollListener {
		/**
		 * Receives the ViewPager's onPageScrolled values unchanged.
		 */
		void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);
	}

	public interface ScrollCallback {
		void onImmediateScroll(int direction);
	}
}
