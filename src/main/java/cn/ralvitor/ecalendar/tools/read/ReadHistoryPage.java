/*
 * Builds and drives one page of the reading section, either novel collections (mode 0) or reading
 * history (mode 1). The constructor creates the loaders, inflates the views and starts the first
 * load in that order. ReadListLoader writes results into the shared ReadPageData and calls back
 * one listener. A result of 1 is handled as a first-page load, which resets the page counter and
 * can show the empty state; any other result counts as a further page. ReadHistoryAdapter renders
 * dataHolder.items directly, so every removal edits that list and then calls refreshAdapter.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.read.model.ReadPageData;
import cn.ralvitor.ecalendar.tools.read.net.HistoryNetRequest;
import cn.ralvitor.ecalendar.tools.read.net.NovelNetRequest;
import cn.ralvitor.ecalendar.tools.read.net.ReadListLoader;
import cn.lannenia.story.R;

public class ReadHistoryPage {
    private Activity activity;
    private View rootView;
    private ListView listView;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView emptyButton;
    private LoadingViewBottom footerView;
    private ReadHistoryAdapter adapter;

    /**
     * Set in onScroll to firstVisibleItem plus visibleItemCount; for example, first visible 3 with
     * 5 visible rows gives 8. The count includes the header and footer rows.
     */
    private int lastVisibleItem;
    private NovelNetRequest cancelLoader;
    private HistoryNetRequest deleteLoader;
    private ReadListLoader listLoader;
    /**
     * Shared with listLoader, which fills it. The adapter holds the same items list.
     */
    private ReadPageData dataHolder = new ReadPageData();
    /**
     * Incremented by the scroll listener before a load-more, decremented when that load fails, and
     * set back to 1 after a first-page success.
     */
    private int page = 1;
    /**
     * Selects collect (0) or history (1) behaviour here and is passed to the adapter as its type.
     */
    private int mode = 0;
    /**
     * Set in loadPage and cleared only in the loader's onFinish. While it is true, new page loads
     * and pull-to-refresh are refused.
     */
    private boolean loading = false;

    public ReadHistoryPage(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        initLoaders();
        initViews();
        // initViews must run before loadFirstPage, which touches the loading view, the empty
        // layout and the refresh layout.
        loadFirstPage();
    }

    private void initLoaders() {
        cancelLoader = new NovelNetRequest();
        deleteLoader = new HistoryNetRequest();
        listLoader = new ReadListLoader();
        listLoader.setPageData(dataHolder);
        listLoader.setListener(new RequestCollector.FullListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onFinish(Object data) {
                // If the loader never calls onFinish, loading stays true and no further page or
                // refresh can start.
                loading = false;
            }

            @Override
            public void onSuccess(Object data) {
                // A load-more result only refreshes the list and shows the footer while hasMore is
                // 1.
                if (!Integer.valueOf(1).equals(data)) {
                    refreshAdapter();
                    footerView.setLoadingVisible(dataHolder.hasMore == 1 ? View.VISIBLE : View.GONE);
                    return;
                }
                // A first page with no items shows the empty layout with the no-collect/history
                // text and hides its button.
                if (dataHolder.items.isEmpty()) {
                    refreshAdapter();
                    footerView.setLoadingVisible(View.GONE);
                    if (dataHolder.items.size() == 0) {
                        loadingView.hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_novel_collect_history);
                        emptyButton.setVisibility(View.GONE);
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }
                    return;
                }
                listView.setVisibility(View.VISIBLE);
                refreshAdapter();
                loadingView.hideLoading();
                emptyLayout.setVisibility(View.GONE);
                // After a first page with data, the footer spinner is shown only while the server
                // reports more pages.
                footerView.setLoadingVisible(dataHolder.hasMore == 1 ? View.VISIBLE : View.GONE);
                page = 1;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                // The visible rows are reported for exposure 500 ms after a first-page success.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateListPadding();
                    }
                }, 500);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Object extra) {
                // For a failed load-more, page-- undoes the increment from the scroll listener.
                // For example, if page 3 fails, the counter returns to 2, and the next idle scroll
                // asks for 3 again.
                if (!Integer.valueOf(1).equals(extra)) {
                    footerView.setLoadingVisible(View.GONE);
                    page--;
                    return;
                }
                // The network-error text replaces the list only when nothing has been loaded yet;
                // otherwise existing rows stay visible.
                if (dataHolder.items.size() == 0) {
                    loadingView.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.net_error);
                    emptyButton.setVisibility(View.GONE);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
            }
        });
    }

    private void refreshAdapter() {
        // The adapter is created on the first result and bound to dataHolder.items; later calls
        // only notify it, so the list object must stay the same.
        if (adapter == null) {
            adapter = new ReadHistoryAdapter(activity, mode);
            adapter.setItems(dataHolder.items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_reading_collect_history, null);
        listView = rootView.findViewById(R.id.listView);
        // A one-pixel header row. Header and footer both count in list positions, which shifts
        // lastVisibleItem upward.
        TextView valueView = new TextView(activity);
        valueView.setHeight(1);
        listView.addHeaderView(valueView);
        footerView = new LoadingViewBottom(activity);
        // The footer stays hidden until a load result reports hasMore.
        footerView.setLoadingVisible(View.GONE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListPadding();
                    // Example with 20 items: positions are header 0, rows 1 to 20 and footer 21.
                    // The condition holds once position 19 is visible (19 + 1 = 20 ≥ 20), so
                    // loading starts before the last row is reached.
                    if (!loading && dataHolder.hasMore == 1 && lastVisibleItem >= dataHolder.items.size()) {
                        page++;
                        loadPage(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        refreshLayout = rootView.findViewById(R.id.rl_pull_refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load is refused and the pull indicator collapses.
                if (loading) {
                    refreshLayout.resetPosition();
                    return;
                }
                loadPage(1);
            }

            @Override
            public void onPullCancelled() {
            }
        });
        refreshLayout.setListView(listView);
        loadingView = rootView.findViewById(R.id.loadingView);
        emptyLayout = rootView.findViewById(R.id.ll_no_data);
        emptyText = rootView.findViewById(R.id.tv_nodata);
        emptyButton = rootView.findViewById(R.id.tv_nodata_btn);
        CommonUtils.setRoundedBackground(emptyButton, 4);
    }

    /**
     * Opens the confirm dialog for the first item whose itemId matches. When no item matches,
     * nothing happens.
     */
    public void confirmRemoveById(long itemId) {
        for (int i = 0; i < dataHolder.items.size(); i++) {
            Life_ItemBean item = (Life_ItemBean) dataHolder.items.get(i).data;
            if (itemId == item.itemId) {
                showConfirmDialog(i);
                break;
            }
        }
    }

    public void loadFirstPage() {
        // Without a login, the page shows a login prompt, disables pull-to-refresh and makes the
        // empty button open the login activity with request code 100.
        if (LoginHelper.isLoggedIn(activity)) {
            loadingView.showLoading();
            emptyLayout.setVisibility(View.GONE);
            loadPage(1);
            refreshLayout.setIsCanPullToRefresh(true);
        } else {
            loadingView.hideLoading();
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.login_to_see_novel_collect_history);
            refreshLayout.setIsCanPullToRefresh(false);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivityForResult(new Intent(activity, RegistAndLoginActivity.class), 100);
                }
            });
        }
    }

    /**
     * The index is captured when the dialog opens and used again when the delete succeeds. It
     * points at the same item only if the list has not changed in between.
     */
    private void showConfirmDialog(final int position) {
        final NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setTitleText(activity.getString(R.string.wenxintishi));
        if (mode == 0) {
            dialog.setMessage("确定取消收藏吗?");
        } else if (mode == 1) {
            dialog.setMessage("确定删除这条历史记录吗?");
        }

        dialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    cancelCollect(position);
                } else if (mode == 1) {
                    deleteHistory(position);
                }
            }
        });
        // The negative button is given no listener.
        dialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
        dialog.show();
    }

    public void reportPageView() {
        if (mode == 0) {
            // Mode 0 reports with -11 and mode 1 with -12, the same numbers the adapter uses in
            // its id prefixes. Any other mode reports nothing, but exposure is still updated.
            EventReporter.report("page_view", -11L, 26, 0, "", "");
        } else if (mode == 1) {
            EventReporter.report("page_view", -12L, 26, 0, "", "");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateListPadding();
            }
        }, 100);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Removes the first matching item locally and refreshes the list, without a dialog or a server
     * request.
     */
    public void removeItemById(long itemId) {
        if (dataHolder.items.size() > 0) {
            for (int i = 0; i < dataHolder.items.size(); i++) {
                Life_ItemBean item = (Life_ItemBean) dataHolder.items.get(i).data;
                if (item.itemId == itemId) {
                    dataHolder.items.remove(i);
                    refreshAdapter();
                    break;
                }
            }
        }
    }

    private void loadPage(int pageIndex) {
        // If a request is already running the call is dropped; the scroll listener checks loading
        // before moving the page counter, so page only advances when a load-more starts.
        if (loading) return;
        loading = true;
        // Mode 0 loads novel collections; every other mode loads reading history.
        if (mode == 0) {
            listLoader.loadNovels(activity, pageIndex);
        } else {
            listLoader.loadHistories(activity, pageIndex);
        }
    }

    private void cancelCollect(final int position) {
        // The item's itemId is sent to the server. The row is removed only in onSuccess, so a
        // failure keeps the row and shows a toast.
        cancelLoader.deleteNovel(activity, ((Life_ItemBean) dataHolder.items.get(position).data).itemId, 
                new RequestCollector.SimpleListener() {
                    @Override
                    public void onCancel(Object data) {
                    }


                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        dataHolder.items.remove(position);
                        refreshAdapter();
                    }

                    @Override
                    public void onError(Object extra) {
                        CommonUtils.showToastCompat(activity, "取消收藏失败,请重试");
                    }
                });

    }

    private void deleteHistory(final int position) {
        // This works like cancelCollect but goes through HistoryNetRequest and shows the
        // delete-failed string on error.
        deleteLoader.deleteHistory(activity, ((Life_ItemBean) dataHolder.items.get(position).data).itemId,
                new RequestCollector.SimpleListener() {
                    @Override
                    public void onCancel(Object data) {
                    }


                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        dataHolder.items.remove(position);
                        refreshAdapter();
                    }

                    @Override
                    public void onError(Object extra) {
                        CommonUtils.showToastCompat(activity, activity.getString(R.string.delete_my_thread_failed));
                    }
                });
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    private void updateListPadding() {
        // The top edge is the status bar height plus 46 dp. For example, a 24 px status bar at
        // density 2 gives 24 + 92 = 116 px. It is handed to ExposureUtil.reportExposure with the
        // list and the screen height. This runs on idle scroll, 500 ms after a first-page success
        // and 100 ms after reportPageView.
        int top = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
        int slot = AppConstants.screenHeight;
        ExposureUtil.reportExposure(listView, top, slot);
    }
}
