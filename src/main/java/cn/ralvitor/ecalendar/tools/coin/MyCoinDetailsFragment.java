/*
 * Shows the signed-in user's coin flow records as a paged list inside an outer scroller, and
 * reports how long the page stays visible. onCreate inflates a view that is kept for the
 * fragment's lifetime, builds the list, empty view and footers, then asks CoinNetUnit for page 1.
 * Later pages of 10 rows are requested when the list comes to rest at its end, and are appended to
 * flowItems, which the adapter displays. The load callbacks share page, hasMore and loadingMore
 * with the scroll listener, and the first page's summary goes to flowsData and the data listener.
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

import cn.ralvitor.ecalendar.bean.gson.coin.GoldFlowsItemBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldFlowsResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector.SimpleListener;
import cn.ralvitor.ecalendar.common.view.hvp.InnerListView;
import cn.ralvitor.ecalendar.common.view.hvp.InnerScroller;
import cn.ralvitor.ecalendar.common.view.hvp.InnerScrollerContainer;
import cn.ralvitor.ecalendar.common.view.hvp.OuterScroller;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.view.GoldFlowsAdapter;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InnerScrollerContainer so a host can hand an outer scroller to the inner list, either
 * before the list exists or after.
 */
public class MyCoinDetailsFragment extends EBaseFragment implements View.OnClickListener, InnerScrollerContainer {

    protected View rootView;
    protected Activity activity;
    protected InnerListView listView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    protected LoadingViewBottom bottomLoadingView;
    private TextView footerView;
    private LoadingView loadingView;
    private GoldFlowsAdapter adapter;
    private GoldFlowsResultBean.GoldFlowsData flowsData;
    /**
     * One-based number of the last page requested: raised by the scroll listener, lowered again on
     * failure, and reset to 1 by a retry tap.
     */
    private int page = 1;
    /**
     * True when the last successful page came back with a full 10 rows.
     */
    private boolean hasMore = false;
    /**
     * Index one past the last visible row, headers included, kept up to date by onScroll.
     */
    private int lastVisiblePosition = 0;
    protected OuterScroller outerScroller;
    /**
     * May be set before onCreate; initListView attaches whatever values are stored by then.
     */
    protected int outerScrollOffset;
    private ArrayList<GoldFlowsItemBean> flowItems = new ArrayList<>();
    private MyCoinBalanceActivity.OnDataLoadedListener dataListener;
    /**
     * Zero means no visit is open, so a second onPageEnd without an onPageStart between them
     * reports nothing.
     */
    private long pageStartTime = 0;
    private boolean hidden = false;
    /**
     * Blocks a second next-page request while one is in flight; every callback except onStart
     * clears it.
     */
    private boolean loadingMore = false;

    public static MyCoinDetailsFragment newInstance() {
        return new MyCoinDetailsFragment();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        // Report how long the page was visible
        if (pageStartTime > 0) {
            long useTime = System.currentTimeMillis() - pageStartTime;
            if (useTime > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("use_time_ms", useTime + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit", -3L, 32, 0, "",
                        jsonObject.toString());
            }
            pageStartTime = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When hidden, onHiddenChanged(true) has already closed the visit, so a pause must not
        // close it again.
        if (!hidden) {
            onPageEnd();
        }
    }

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
        activity = getActivity();
        // Inflated here with no parent rather than in onCreateView, so the same view and its
        // loaded rows survive when the fragment's view is recreated.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_my_coin, null);
        init();
        initListView();
        loadPage(page, false);
    }

    private void init() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view may have only one parent, and adding a view that is still attached throws
        // IllegalStateException, so it is detached from its old container first.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.listView);
        listView.attachOuterScroller(outerScroller, outerScrollOffset);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list rests at its end
                if (lastVisiblePosition - listView
                        .getHeaderViewsCount() >= flowItems
                        .size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (hasMore && !loadingMore) {
                        // page is advanced before the request and rolled back in onError if the
                        // request fails, so the same page is asked for on the next scroll to the end.
                        loadingMore = true;
                        page++;
                        loadPage(page, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Counts the visible rows, so footer rows coming into view also push this value
                // past the item count.
                lastVisiblePosition = firstVisibleItem + visibleItemCount;
            }

        });
        View emptyView = LayoutInflater.from(activity)
                .inflate(R.layout.view_my_coin_tabs_nodata, null);
        RelativeLayout root = emptyView.findViewById(R.id.rl_root);
        // The empty view is sized to the screen height minus 86dp and the status bar height.
        int rootHeight = AppConstants.screenHeight - CommonUtils.dpToPx(activity, (float) 86) - CommonUtils
                .getStatusBarHeight(activity);
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rootParams.height = rootHeight;
        noDataLayout = emptyView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = emptyView.findViewById(R.id.tv_nodata);
        loadingView = emptyView.findViewById(R.id.loadingView);
        // getListView returns the listView assigned above, so this holds once findViewById has
        // found it.
        if (getListView() != null) {
            getListView().setCustomEmptyView(emptyView);
            getListView().setCustomEmptyViewHeight(rootHeight, 0);
        }
        bottomLoadingView = new LoadingViewBottom(activity);
        bottomLoadingView.setBackground(R.drawable.blank);
        // The spinner stays hidden until a loaded page shows that more rows may follow.
        bottomLoadingView.setLoadingVisible(View.GONE);
        LinearLayout footer = new LinearLayout(activity);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footer.addView(bottomLoadingView);
        // Footers are the spinner row and then a 72dp spacer; success and error handling hide the
        // spacer whenever the list is empty.
        listView.addFooterView(footer);
        footerView = new TextView(activity);
        footerView.setHeight(CommonUtils.dpToPx(activity, 72));
        listView.addFooterView(footerView);
    }

    /**
     * Requests one page of 10 rows; refresh only stops the full-screen loading view from showing
     * for page 1, and every shown caller passes false.
     */
    private void loadPage(final int page, final boolean refresh) {
        CoinNetUnit.fetchGoldFlows(activity, page, 10, new SimpleListener() {
            @Override
            public void onCancel(Object data) {
                loadingMore = false;
            }


            @Override
            public void onStart() {
                // View fields are touched only while the fragment is attached to an activity.
                if (isDetached() || getActivity() == null) {
                    return;
                }
                if (page == 1 && !refresh) {
                    loadingView.showLoading();
                }
            }

            @Override
            public void onSuccess(Object result) {
                // Cleared before the attachment check, so a reply that arrives after detaching
                // cannot leave further loading blocked.
                loadingMore = false;
                if (isDetached() || getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                GoldFlowsResultBean bean = (GoldFlowsResultBean) result;
                // Page 1 replaces everything: it stores the summary, notifies the listener and
                // clears old rows, so a retry does not duplicate them.
                if (page == 1) {
                    flowsData = bean.data;
                    if (dataListener != null) {
                        dataListener.onGoldFlowsLoaded(bean.data);
                    }
                    flowItems.clear();
                }
                flowItems.addAll(bean.data.flows);
                // A full page means more may exist: 10 rows sets hasMore, 7 clears it. A total of
                // exactly 10 rows costs one extra request that returns nothing.
                if (bean.data.flows.size() >= 10) {
                    hasMore = true;
                    bottomLoadingView.setLoadingVisible(View.VISIBLE);
                } else {
                    hasMore = false;
                    bottomLoadingView.setLoadingVisible(View.GONE);
                }
                // Reached with an empty list only when page 1 itself returned no rows.
                if (flowItems.size() <= 0) {
                    noDataText.setText(getResources().getText(R.string.noData));
                    noDataLayout.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
                refreshAdapter();
            }

            @Override
            public void onError(Object result) {
                loadingMore = false;
                // Rolls back only if the field still names the failed page, so a newer request is
                // not undone. Page 3 failing while the field is 3 sets it to 2; if a retry tap has
                // already set it to 1, it stays 1.
                if (page > 1 && MyCoinDetailsFragment.this.page == page) {
                    MyCoinDetailsFragment.this.page = page - 1;
                }
                if (isDetached() || getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Rows that are already loaded stay on screen after an error; the network error
                // text appears only when nothing has loaded.
                if (flowItems.size() <= 0) {
                    noDataText.setText(getResources().getText(R.string.net_error));
                    noDataLayout.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
                // hasMore still holds the value from the last success, so the spinner row shows
                // again and a later scroll can retry.
                if (hasMore) {
                    bottomLoadingView.setLoadingVisible(View.VISIBLE);
                } else {
                    bottomLoadingView.setLoadingVisible(View.GONE);
                }
            }

        });
    }

    /**
     * The adapter is created on the first successful load and is then refreshed with the same
     * flowItems list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new GoldFlowsAdapter(activity);
            adapter.setItems(flowItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(flowItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener is called on every successful page-1 load, so it must be set before the first
     * reply to receive the first summary.
     */
    public void setDataListener(MyCoinBalanceActivity.OnDataLoadedListener dataListener) {
        this.dataListener = dataListener;
    }

    public GoldFlowsResultBean.GoldFlowsData getFlowsData() {
        return flowsData;
    }

    @Override
    public void onClick(View v) {
        // A tap on the no-data area reloads from page 1; loadingMore is not checked here.
        if (v == noDataLayout) {
            page = 1;
            loadPage(page, false);
        }
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int outerScrollOffset) {
        // Does nothing when both values are unchanged; before onCreate it only stores them for
        // initListView to attach.
        if (outerScroller == this.outerScroller && outerScrollOffset == this.outerScrollOffset) {
            return;
        }
        this.outerScroller = outerScroller;
        this.outerScrollOffset = outerScrollOffset;
        if (getListView() != null) {
            getListView().attachOuterScroller(this.outerScroller, this.outerScrollOffset);
        }
    }

    @Override
    public InnerScroller getListView() {
        return listView;
    }
}
