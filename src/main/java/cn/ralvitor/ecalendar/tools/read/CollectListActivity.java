/*
 * Shows the user's collected items in a paged list. loadCollects requests one page on a worker
 * thread, and parseResponse turns the JSON into list items and posts them through the weak
 * handler. onMessage applies the result on the main thread: page 1 replaces the list and later
 * pages are appended. The loading flag lets one request run at a time, while hasMore and
 * currentPage decide whether the scroll listener asks for the next page. Removal requests arrive
 * as EventBus events; a LifeItemEvent first asks the user to confirm, then drops the item locally,
 * from the database and remotely.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.DurationEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.eventbus.event.CollectRemovedEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.read.net.ReadCollectNet;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MessageCallback so the WeakHandler field below can deliver results from the worker
 * thread to onMessage.
 */
public class CollectListActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    private Activity activity;
    private ETIconButtonTextView backButton;
    private Button editButton;
    private PullToRefreshRelativeLayout pullRefreshLayout;
    private ListView listView;
    private LoadingViewBottom bottomLoadingView;
    private LoadingView loadingView;
    private EmptyView emptyView;

    private LifeItemAdapter adapter;
    /**
     * Backing list handed to the adapter. Only main-thread code changes it (onMessage, the dialog
     * click and the MAIN-mode subscribers), and the adapter is re-pointed and notified after each
     * change.
     */
    private ArrayList<LifeListItem> collectItems = new ArrayList<>();

    /**
     * Message what-codes read by onMessage. emptyType carries the requested page in arg1, so a
     * failed first page and a failed later page are shown differently.
     */
    private final int firstPageType = 1;
    private final int nextPageType = 2;
    private final int emptyType = 3;
    private final int errorType = 4;

    /**
     * Set by parseResponse to the last page it parsed successfully, so the next scroll asks for
     * the page after it.
     */
    private int currentPage = 1;
    /**
     * Makes the delayed exposure pass after the first page run once per activity instead of after
     * every pull-to-refresh.
     */
    private boolean initialScrollDone = false;
    /**
     * Set in loadCollects before the worker starts and cleared on the worker after parsing ends,
     * whether or not parsing threw. While it is true, further loads, refreshes and next-page
     * requests are dropped.
     */
    private boolean loading = false;
    /**
     * Taken from data.hasMore == 1 of the latest parsed page; an absent field also gives false. A
     * false value hides the footer and stops further page requests.
     */
    private boolean hasMore = false;
    /**
     * List position just past the last visible row, counting the 1px header; updated on every
     * scroll callback.
     */
    private int lastVisibleIndex = 0;

    /**
     * Weak handler that runs onMessage on the main thread for messages posted from the worker.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_collect_list);
        // Registered here and unregistered in onDestroy, so the MAIN-mode subscribers run only
        // while the activity is alive.
        EventBus.getDefault().register(this);
        initViews();
        // First page without refresh; the full-screen loading view shown in initViews stays up
        // until onMessage handles the result.
        loadCollects(1, false);
    }

    private void initViews() {
        RelativeLayout rootLayout = findViewById(R.id.ll_root);
        applyGroupTheme(rootLayout);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        pullRefreshLayout = findViewById(R.id.rl_pull_refresh);
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is dropped while a load is in flight, because loadCollects would
                // ignore it anyway; the pull layout is reset so its indicator does not stay.
                if (loading) {
                    pullRefreshLayout.resetPosition();
                    return;
                }
                loadCollects(1, true);
            }

            @Override
            public void onPullCancelled() {
            }
        });

        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);
        // The error view's retry shows the loading view again and reloads page 1 the same way
        // onCreate does.
        emptyView.setOnErrorCLickListener(() -> {
            loadingView.showLoading();
            loadCollects(1, false);
        });
        loadingView = findViewById(R.id.loadingView);
        loadingView.setEmptyView(emptyView);
        loadingView.showLoading();

        bottomLoadingView = new LoadingViewBottom(activity);
        bottomLoadingView.setLoadingVisible(View.GONE);
        // The footer spinner starts hidden; onMessage shows it only while hasMore is true.
        listView.addFooterView(bottomLoadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load the next page once the list has been scrolled to its end
                    if (!loading && adapter != null && lastVisibleIndex >= adapter.getCount() && hasMore) {
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                        loadCollects(currentPage + 1, false);
                    }
                    // Runs an exposure pass at every idle, whether or not a page was requested.
                    adjustListOffset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });

        // A 1px header row; it shifts every item's list position up by one, which the end-of-list
        // check above takes into account.
        TextView headerView = new TextView(activity);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);

        // Gives the pull layout the list it watches when deciding whether a pull should start a
        // refresh.
        pullRefreshLayout.setListView(listView);
        adapter = new LifeItemAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void loadCollects(final int page, final boolean isRefresh) {
        // Every caller in this file runs on the main thread, so the check and the set happen
        // before any worker starts.
        if (loading) return;
        loading = true;

        // Each call starts a new cached pool for this single task, which keeps the request and the
        // parsing off the main thread.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> hashtable = new Hashtable<>();
                // The page number is sent as text with a fixed size of 20. The common params are
                // added before signing, so the signature is computed over them too; app_sign
                // itself is added only afterwards.
                hashtable.put("page", page + "");
                hashtable.put("size", "20");
                CommonParams.appendCommonParams(getApplicationContext(), hashtable);
                hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                String response = CommonParams.getInstance().request(
                        "https://api.example/peacock/api/zhwnl/v1/colls", hashtable);
                CommonUtils.noOpStringE("result:" + response);
                try {
                    // A parse exception is shown as the empty state; loading is still cleared
                    // below.
                    parseResponse(page, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(emptyType, page, 0).sendToTarget();
                }
                loading = false;
            }
        });
    }

    /**
     * Runs on the worker thread and does not touch views; every outcome goes to onMessage. An
     * empty response, a status other than 1000, or a missing data object becomes emptyType with
     * the page in arg1. A parsed page becomes firstPageType for page 1 and nextPageType otherwise.
     * Being synchronized keeps two parses from interleaving their writes to hasMore and
     * currentPage.
     */
    private synchronized void parseResponse(int page, String responseText) throws Exception {
        if (TextUtils.isEmpty(responseText)) {
            handler.obtainMessage(emptyType, page, 0).sendToTarget();
            return;
        }
        JSONObject responseJson = new JSONObject(responseText);
        if (responseJson.optInt("status") == 1000) {
            ArrayList<LifeListItem> itemList = new ArrayList<>();
            JSONObject dataJson = responseJson.optJSONObject("data");
            if (dataJson != null) {
                JSONArray listArray = dataJson.optJSONArray("list");
                // hasMore is updated even when the list array is missing.
                hasMore = dataJson.optInt("hasMore") == 1;
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject itemJson = listArray.optJSONObject(i);
                        Life_ItemBean itemBean = new Life_ItemBean();
                        itemBean.parseJson(itemJson, activity);
                        // closeEnable is forced to 0 for every collected item, whatever the JSON
                        // held.
                        itemBean.closeEnable = 0;

                        LifeListItem listItem = new LifeListItem();
                        listItem.data = itemBean;
                        // Map the item layout to a list view type; unknown layouts are skipped
                        switch (itemBean.layout) {
                            case 99:
                                listItem.viewType = 16;
                                break;
                            case 101:
                                listItem.viewType = 3;
                                if (itemBean.actionType.equals("gdt")) {
                                    listItem.viewType = 9;
                                }
                                break;
                            case 102:
                                listItem.viewType = 4;
                                if (itemBean.actionType.equals("gdt")) {
                                    listItem.viewType = 9;
                                }
                                break;
                            default:
                                continue;
                        }
                        itemList.add(listItem);
                    }
                }
                // Only a successful parse moves currentPage, and a page with no usable items still
                // counts. After a failure the next qualifying scroll asks for the same page again.
                currentPage = page;
                if (page == 1) {
                    handler.obtainMessage(firstPageType, itemList).sendToTarget();
                } else {
                    handler.obtainMessage(nextPageType, itemList).sendToTarget();
                }
            } else {
                handler.obtainMessage(emptyType, page, 0).sendToTarget();
            }
        } else {
            handler.obtainMessage(emptyType, page, 0).sendToTarget();
        }
    }

    /**
     * Runs on the main thread for every message the worker posts; msg.obj holds the parsed item
     * list for both page types.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case firstPageType: {
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.resetPosition();
                }
                loadingView.hideLoading();
                ArrayList<LifeListItem> items = (ArrayList<LifeListItem>) msg.obj;
                // Page 1 replaces everything, so a pull-to-refresh drops rows from the earlier
                // pages.
                collectItems.clear();
                collectItems.addAll(items);
                adapter.setItems(collectItems);
                adapter.notifyDataSetChanged();
                if (collectItems.size() > 0) {
                    // A non-empty list calls emptyView.onDestroy and an empty one calls
                    // emptyView.onStart; every removal path below uses the same pair.
                    emptyView.onDestroy();
                } else {
                    emptyView.onStart();
                }
                // The footer stays visible while more pages exist, so the user sees a spinner at
                // the end of the list.
                bottomLoadingView.setLoadingVisible(hasMore ? View.VISIBLE : View.GONE);

                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // Waits 500 ms so the new rows are laid out before the exposure pass measures
                    // them.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustListOffset();
                        }
                    }, 500);
                }
                break;
            }
            case nextPageType: {
                ArrayList<LifeListItem> items = (ArrayList<LifeListItem>) msg.obj;
                // An empty later page leaves the list untouched but still updates the footer from
                // hasMore.
                if (items != null && items.size() > 0) {
                    collectItems.addAll(items);
                    adapter.setItems(collectItems);
                    adapter.notifyDataSetChanged();
                }
                bottomLoadingView.setLoadingVisible(hasMore ? View.VISIBLE : View.GONE);
                break;
            }
            case emptyType: {
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.resetPosition();
                }
                loadingView.hideLoading();
                // A failed first page (arg1 == 1) calls emptyView.onStop. A failed later page
                // calls onDestroy and keeps the rows already loaded.
                if (msg.arg1 == 1) {
                    emptyView.onStop();
                } else {
                    emptyView.onDestroy();
                }
                bottomLoadingView.setLoadingVisible(View.GONE);
                break;
            }
            case errorType: {
                loadingView.showLoading();
                break;
            }
        }
    }

    /**
     * Reports exposure for the rows between a top offset and the screen height, and logs any
     * exception instead of throwing it. For example, a 72px status bar at density 3 gives top = 72
     * + 138 = 210.
     */
    public void adjustListOffset() {
        try {
            int top = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0f);
            int slot = AppConstants.screenHeight;
            ExposureUtil.reportExposure(listView, top, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitActivity, the same path as the back button, and is marked
        // as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view on every resume, including the first one after onCreate.
        EventReporter.report("page_view", -108L, 2, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        // Of the two buttons registered in initViews, only the back button takes an action here.
        if (v == backButton) {
            exitActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LifeItemEvent event) {
        // Only events tagged fromCollect are handled; the item's collId selects the row, and the
        // removal waits for the user to confirm.
        if (event != null && TextUtils.equals(event.tag, ArticleRequestEvent.fromCollect)) {
            if (event.item != null) {
                removeCollectById(event.item.collId);
            }
        }
    }

    /**
     * position must index collectItems when the dialog opens, because the confirm handler removes
     * by that index. The database key is clickUrl for "webview" items and itemId as text for
     * "post" items. Other action types are removed only from the list and remotely.
     */
    private void showCancelDialog(final int position, final long collId) {
        NoticeDialog noticeDialog = new NoticeDialog(activity);
        noticeDialog.setTitleText(activity.getString(R.string.wenxintishi));
        noticeDialog.setMessage("\u786e\u5b9a\u53d6\u6d88\u6536\u85cf\u5417?");
        noticeDialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeListItem removed = collectItems.remove(position);
                Life_ItemBean bean = (Life_ItemBean) removed.data;
                if (bean.actionType.equals("webview")) {
                    CalendarDatabaseManager.getInstance(getApplicationContext())
                            .deleteCollect("webview", bean.clickUrl);
                } else if (bean.actionType.equals("post")) {
                    CalendarDatabaseManager.getInstance(getApplicationContext())
                            .deleteCollect("post", "" + bean.itemId);
                }
                adapter.setItems(collectItems);
                adapter.notifyDataSetChanged();
                if (collectItems.size() > 0) {
                    emptyView.onDestroy();
                } else {
                    emptyView.onStart();
                }
                cancelCollectRemote(collId);
            }
        });
        noticeDialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
        noticeDialog.show();
    }

    /**
     * Opens the dialog for the first row whose collId matches; if nothing matches, nothing
     * happens.
     */
    public void removeCollectById(long collId) {
        for (int i = 0; i < collectItems.size(); i++) {
            if (collId == ((Life_ItemBean) collectItems.get(i).data).collId) {
                showCancelDialog(i, collId);
                break;
            }
        }
    }

    /**
     * Sends the single id as a one-element list on a new worker thread; the callbacks only log the
     * outcome and never change the list.
     */
    private void cancelCollectRemote(final long collId) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> collIds = new ArrayList<>();
                collIds.add("" + collId);
                ReadCollectNet.collectItems(getApplicationContext(), collIds,
                        new RequestCollector.SimpleListener() {
                            @Override
                            public void onCancel(Object data) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(Object object) {
                                CommonUtils.noOpStringE("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                            }

                            @Override
                            public void onError(Object object) {
                                CommonUtils.noOpStringE("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
                            }
                        });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CollectRemovedEvent event) {
        // Removes the first row with that collId without asking and without a remote call. Ids of
        // 0 or below are ignored. The empty state is refreshed even when no row matched.
        if (event != null && event.collectId > 0) {
            for (int i = 0; i < collectItems.size(); i++) {
                if (event.collectId == ((Life_ItemBean) collectItems.get(i).data).collId) {
                    collectItems.remove(i);
                    adapter.setItems(collectItems);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            if (collectItems.size() > 0) {
                emptyView.onDestroy();
            } else {
                emptyView.onStart();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DurationEvent event) {
        // Compares the event's duration value against each item's itemId and removes the first row
        // that matches; values of 0 or below are ignored.
        if (event != null && event.duration > 0) {
            for (int i = 0; i < collectItems.size(); i++) {
                if (event.duration == ((Life_ItemBean) collectItems.get(i).data).itemId) {
                    collectItems.remove(i);
                    adapter.setItems(collectItems);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            if (collectItems.size() > 0) {
                emptyView.onDestroy();
            } else {
                emptyView.onStart();
            }
        }
    }
}
