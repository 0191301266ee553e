/*
 * Shows a paged list of coin balance flows inside an outer scroll container. onCreate inflates the
 * root view once, sets up the list, footers and empty view, and requests page 1. onCreateView then
 * hands back that same view. loadData fetches ten rows per page through CoinNetUnit. Its callbacks
 * share page, hasMore, loading and items with the scroll listener, which asks for the next page
 * once the list is scrolled past its last row. Page-one data is also passed to balanceListener and
 * kept for getMoneyFlowsData, and visible time is reported as an exit event.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.MoneyFlowsItemBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyFlowsResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.common.view.hvp.InnerListView;
import cn.ralvitor.ecalendar.common.view.hvp.InnerScroller;
import cn.ralvitor.ecalendar.common.view.hvp.InnerScrollerContainer;
import cn.ralvitor.ecalendar.common.view.hvp.OuterScroller;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.view.MoneyFlowsAdapter;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceDetailsFragment extends EBaseFragment implements
		View.OnClickListener,InnerScrollerContainer {

	protected Activity activity51;
	protected View rootView;
	private MoneyFlowsAdapter adapter;
	protected InnerListView listView;
	protected LoadingViewBottom loadingBottom;
	private LoadingView loadingView;
	protected OuterScroller outerScroller;
	protected int scrollerOffset;

	/**
	 * One-based page number. The scroll listener advances it before a request, and onError steps
	 * it back if that request fails.
	 */
	private int page = 1;
	private boolean hasMore = false;
	/**
	 * True while a request is in flight; success, error and cancel all clear it, so the scroll
	 * listener cannot start a second request meanwhile.
	 */
	private boolean loading = false;

	/**
	 * One past the last visible list position, header and footer rows included, kept up to date by
	 * onScroll.
	 */
	private int lastVisiblePosition = 0;
	private ArrayList<MoneyFlowsItemBean> items = new ArrayList<>();
	private TextView footerSpace;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private MyCoinBalanceActivity.OnDataLoadedListener balanceListener;
	private MoneyFlowsResultBean.MoneyFlowsData moneyFlowsData;

	public static MyBalanceDetailsFragment newInstance() {
		return new MyBalanceDetailsFragment();
	}
	/**
	 * Zero means no timing is running. onPageEnd resets it to zero after reporting, so a later
	 * onPageEnd call reports nothing.
	 */
	private long startTime = 0;

	@Override
	public void onPageStart() {
		super.onPageStart();
		startTime = System.currentTimeMillis();
	}
	@Override
	public void onPageEnd() {
		super.onPageEnd();
		if (startTime > 0) {
			long currentTime = System.currentTimeMillis();
			long disTime = currentTime - startTime;
			// Skips the report when no time has passed or the clock went backwards.
			if (disTime > 0) {
				JSONObject json = new JSONObject();
				try {
					json.put("use_time_ms", disTime + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventReporter.report("exit", -3L, 32, 0, "", json.toString());
			}
			startTime = 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends timing only while visible; when hidden, onHiddenChanged(true) has already ended it.
		if (!hidden) {
			onPageEnd();
		}
	}

	private boolean hidden =false;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (this.hidden) {
			onPageEnd();
		} else {
			onPageStart();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view tree is built here rather than in onCreateView, so loadData's callbacks can
		// touch views even before the fragment is first shown.
		activity51 = getActivity();
		LayoutInflater inflater = LayoutInflater.from(this.activity51);
		rootView = inflater.inflate(R.layout.fragment_my_balance, null);
		initParams();
		initListView();
		loadData(page,false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused whenever the view is recreated, so it must leave its old parent
		// first; Android throws IllegalStateException when adding a view that already has a
		// parent.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	protected void initListView() {
		listView = rootView.findViewById(R.id.listView);
		// outerScroller and scrollerOffset may still be unset here if setOuterScroller has not been
		// called; setOuterScroller registers again once they arrive.
		listView.attachOuterScroller(outerScroller, scrollerOffset);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when idle and a footer row is in view. Example with no headers
				// and 10 items: first visible 5 and 6 visible give 11, and 11 >= 10 requests page
				// 2.
				if (scrollState == SCROLL_STATE_IDLE
						&& (lastVisiblePosition - listView.getHeaderViewsCount() >= items
								.size()) && hasMore && !loading) {
					page++;
					loadData(page,false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisiblePosition = firstVisibleItem + visibleItemCount;
			}
		});
		View emptyView = LayoutInflater.from(
				activity51).inflate(R.layout.view_my_coin_tabs_nodata, null);
		RelativeLayout relativeLayout = emptyView.findViewById(R.id.rl_root);
		// Sizes the empty view to the screen height minus 86dp and the status bar, so the message
		// fills the remaining space.
		int height = AppConstants.screenHeight
				- CommonUtils.dpToPx(activity51, 86)
				- CommonUtils.getStatusBarHeight(activity51);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		layoutParams.height = height;
		noDataLayout = emptyView.findViewById(R.id.ll_no_data);
		noDataLayout.setOnClickListener(this);
		noDataText = emptyView.findViewById(R.id.tv_nodata);
		loadingView = emptyView.findViewById(R.id.loadingView);
		if (getListView() != null) {
			getListView().setCustomEmptyView(emptyView);
			getListView().setCustomEmptyViewHeight(height, 0);
		}
		loadingBottom = new LoadingViewBottom(activity51);
		loadingBottom.setBackground(R.drawable.blank);
		// Kept hidden until a page returns a full ten rows.
		loadingBottom.setLoadingVisible(View.GONE);
		LinearLayout footerLayout = new LinearLayout(activity51);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.addView(loadingBottom);
		listView.addFooterView(footerLayout);
		//footView
		footerSpace = new TextView(activity51);
		// Adds 72dp of blank space under the last row; it is hidden while the list is empty.
		footerSpace.setHeight(CommonUtils.dpToPx(activity51,72));
		listView.addFooterView(footerSpace);
	}

	/**
	 * 加载收益流水数据
	 * @param pageIndex 页码
	 * @param less 为true时不显示加载过程
	 */
	private void loadData(final int pageIndex, final boolean less) {
		loading = true;
		CoinNetUnit.fetchMoneyFlows(activity51, pageIndex, 10,
				new RequestCollector.SimpleListener() {
					@Override
					public void onCancel(Object data) {
						loading = false;
					}


					@Override
					public void onStart() {
						if (isDetached() || getActivity() == null) {
							return;
						}
						// The full-screen loader shows only for a first page with less false;
						// later pages rely on the bottom footer instead.
						if(pageIndex==1&&!less){
							loadingView.showLoading();
						}
					}

					@Override
					public void onSuccess(Object result) {
						loading = false;
						if (isDetached() || getActivity() == null) {
							return;
						}
						loadingView.setVisibility(View.GONE);
						MoneyFlowsResultBean  balanceDetailsResultBean = (MoneyFlowsResultBean) result;
						// Page 1 replaces the list, for example on a retry tap, and every later
						// page appends to it.
						if(pageIndex==1){
							 moneyFlowsData = balanceDetailsResultBean.data;
							if(balanceListener != null){
								balanceListener.onMoneyFlowsLoaded(moneyFlowsData);
							}
							items.clear();
						}
						items.addAll( balanceDetailsResultBean.data.flows);
						// A full page of ten is taken to mean more may follow. With 23 rows, pages
						// return 10, 10 and 3, and hasMore turns false after page 3. With exactly
						// 20 rows, page 3 returns 0 and ends paging.
						if(balanceDetailsResultBean.data.flows.size() >=10){
							hasMore = true;
							loadingBottom.setLoadingVisible(View.VISIBLE);
						}else {
							hasMore = false;
							loadingBottom.setLoadingVisible(View.GONE);
						}
						//空布局
						if(items.size()>0){
							noDataLayout.setVisibility(View.GONE);
							footerSpace.setVisibility(View.VISIBLE);
						}else{
							// Same empty layout as onError, but with the no-data text instead of
							// the network-error text.
							noDataText.setText(getResources().getText(R.string.noBalanceData));
							noDataLayout.setVisibility(View.VISIBLE);
							footerSpace.setVisibility(View.GONE);
						}
						refreshAdapter();
					}

					@Override
					public void onError(Object error) {
						loading = false;
						// Steps back only if page still names the failed request. If page 3 fails,
						// page becomes 2 and the next idle scroll asks for page 3 again. A retry
						// tap that has already set page to 1 is left alone. This runs before the
						// detach check, so the count stays right after detaching.
						if (pageIndex > 1 && page == pageIndex) {
							page = pageIndex - 1;
						}
						if (isDetached() || getActivity() == null) {
							return;
						}
						loadingView.setVisibility(View.GONE);
						//空布局
						if(items.size()>0){
							noDataLayout.setVisibility(View.GONE);
							footerSpace.setVisibility(View.VISIBLE);
						}else{
							noDataText.setText(getResources().getText(R.string.net_error));
							noDataLayout.setVisibility(View.VISIBLE);
							footerSpace.setVisibility(View.GONE);
						}
						// hasMore is not reset here; page was stepped back above, so the next idle
						// scroll retries the failed page.
						if(hasMore)
							loadingBottom.setLoadingVisible(View.VISIBLE);
						else
							loadingBottom.setLoadingVisible(View.GONE);
					}
				});
	}

	private void refreshAdapter() {
		// The adapter is created on the first successful load and gets the same items list each
		// time.
		if (adapter == null) {
			adapter = new MoneyFlowsAdapter(activity51);
			adapter.setItems(items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}
	public void setBalanceListener(
			MyCoinBalanceActivity.OnDataLoadedListener balanceListener) {
		this.balanceListener = balanceListener;
	}
	@Override
	public void onClick(View v) {
		// A tap on the empty view reloads from page 1; items are only cleared once that load
		// succeeds.
		if(v==noDataLayout){
			page=1;
			loadData(page,false);
		}
	}

	@Override
	public InnerScroller getListView() {
		return listView;
	}

	@Override
	public void setOuterScroller(OuterScroller outerScroller, int offset) {
		// Returns early when nothing changed, which avoids attaching the same scroller twice.
		if (outerScroller == this.outerScroller && offset == this.scrollerOffset) {
			return;
		}
		this.outerScroller = outerScroller;
		this.scrollerOffset = offset;
		// listView is null until onCreate runs; initListView then attaches whatever scroller and
		// offset are stored.
		if (getListView() != null) {
			getListView().attachOuterScroller(this.outerScroller, this.scrollerOffset);
		}
	}

	/**
	 * Null until the first page has loaded.
	 */
	public MoneyFlowsResultBean.MoneyFlowsData getMoneyFlowsData() {
		return moneyFlowsData;
	}

	/**
	 * 初始化参数
	 **/
	private void initParams() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
