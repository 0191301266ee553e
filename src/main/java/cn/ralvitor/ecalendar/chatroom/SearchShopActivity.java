/*
 * Lists nearby shops in a paged, location-based search and lets the user narrow the list by
 * keyword. Every fetch goes through loadShops: the first load, the confirm button,
 * pull-to-refresh, retry on the error view and scroll-to-end paging all set page and then call it.
 * Its callbacks merge results into shops, clear loading, set hasMore and roll page back when a
 * later page fails. refreshList turns shops into adapter items behind a blank header and, on the
 * first page, posts a delayed message that onMessage turns into an exposure report; idle scrolls
 * also report exposure.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.ShopListAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.api.ShopSearchRequests;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    private Activity activity;
    private RelativeLayout rootLayout;
    private LoadingView loadingView;
    private EditText keywordEdit;
    private TextView confirmButton;
    private RecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;
    private DividerItemDecoration dividerDecoration;
    /**
     * Entry source read from the "from" extra, defaulting to 3 when absent; onResume picks its
     * page-view report by it, and the adapter gets it together with postFrom.
     */
    private int from;
    private String postFrom = "";

    private HandlerUtils.WeakHandler handler;

    /**
     * Message code for the delayed exposure report; refreshList posts it and onMessage matches it.
     */
    private final int defaultFlag = 1;

    /**
     * Tracks whether dividerDecoration is attached, so refreshList re-adds it only after the empty
     * state removed it and never attaches it twice.
     */
    private boolean decorationAdded;

    private ShopListAdapter shopAdapter;
    private List<SearchShopWrapper.ShopData> shops;

    /**
     * 1-based page of the latest request; loadShops moves it back one when a later page fails, so
     * the next idle scroll asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * hasMore and loading together gate scroll paging: a new page is requested only when no load
     * is running and the last response allowed more.
     */
    private boolean hasMore;
    private boolean loading;

    private String keyword = "";

    /**
     * Passes the entry parameters as extras and turns off the open transition; finish turns off
     * the close transition the same way.
     */
    public static void openActivity(Activity activity, int from, String postFrom) {
        Intent intent = new Intent(activity, SearchShopActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("post_from", postFrom);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);

        shops = new ArrayList<>();

        handler = new HandlerUtils.WeakHandler(this);

        activity = this;
        initViews();

        loadShops(page, false);

        // 初始化跳转参数
        from = getIntent().getIntExtra("from", 3);
        postFrom = getIntent().getStringExtra("post_from");
        shopAdapter.setFilter(from, postFrom);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyGroupTheme(rootLayout);

        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");

        keywordEdit = findViewById(R.id.et_keyword);
        confirmButton = findViewById(R.id.tv_confirm);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_layout);

        dividerDecoration = new DividerItemDecoration(activity,
                1, R.drawable.recycler_list_divider3);
        dividerDecoration.setSkipFirstDivider(true);
        recyclerView.addItemDecoration(dividerDecoration);
        decorationAdded = true;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        shopAdapter = new ShopListAdapter(activity, true);
        recyclerView.setAdapter(shopAdapter);

        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustListPadding();

                    // Adapter items are a blank header followed by the shops, so with 20 shops the
                    // positions run 0..20 and this fires once position 19 is visible, one row
                    // before the end.
                    if (!loading && hasMore && shops != null
                            && layoutManager.findLastVisibleItemPosition() >= shops.size() - 1) {
                        page++;
                        loadShops(page, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is dropped, not queued; that load's callback
                // resets the pull position.
                if (loading) return;
                page = 1;
                loadShops(page, true);
            }

            @Override
            public void onPullCancelled() {
                // do nothing
            }
        });

        // Confirm stays disabled until the keyword has non-blank text; the watcher re-checks after
        // every edit.
        confirmButton.setEnabled(false);

        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });

        // Retry from the error view restarts at page 1 with the current keyword.
        loadingView.setClicklistener(() -> {
            page = 1;
            loadShops(page, false);
        });

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (from == 3) {
            EventReporter.report("page_view", -92L, 7, 0, "", "");
        } else {
            // The object gets "normal" for 1 and "change_shop" for 2; for any other value it stays
            // empty, but an empty object still serializes as "{}", so the event is reported
            // anyway.
            JSONObject params = new JSONObject();
            try {
                if (from == 1) {
                    params.put("from", "normal");
                } else if (from == 2) {
                    params.put("from", "change_shop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = params.toString();
            if (!TextUtils.isEmpty(str)) {
                EventReporter.report("page_view", -10343L, 7, 0, "", params.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The scroll check tests shops for null, and onSuccess creates a new list if it finds
        // none.
        if (shops != null) {
            shops.clear();
            shops = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            page = 1;
            // The keyword is kept untrimmed and reused by later pages, refreshes and retries, so
            // paging continues the same search.
            keyword = keywordEdit.getText().toString();
            loadShops(page, false);
            CommonUtils.hideKeyboardForEdit(keywordEdit);
        }
    }

    private void loadShops(int targetPage, final boolean pullToRefresh) {
        final String lat = LocationHelper.getInstance(ApplicationManager.appContext).getLatitude();
        final String lon = LocationHelper.getInstance(ApplicationManager.appContext).getLongitude();
        // Without both coordinates no request is sent: the pull state is reset, a page step made
        // by the scroll listener is undone and the error view asks for location access.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            refreshLayout.resetPosition();
            if (targetPage > 1 && page == targetPage) page--;
            loadingView.setErrorText("开启定位，获取更多店铺推荐");
            loadingView.showError();
        } else {
            ShopSearchRequests.cancelSearchShops(activity);
            loading = true;
            // Restores the generic error text, which the no-location branch may have replaced.
            loadingView.setErrorText("加载失败，点击重试");
            // A pull-to-refresh hides the full-screen loading view instead of showing it.
            if (pullToRefresh) {
                loadingView.hideLoading();
            } else {
                loadingView.showLoading();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("keywords", keyword);
            params.put("page", targetPage+"");
            params.put("pageSize", pageSize+"");
            ShopSearchRequests.searchShops(activity, params, new ContextCallback<SearchShopWrapper>(activity) {
                @Override
                public void onSuccess(@NonNull SearchShopWrapper shopWrapper) {
                    // Results that arrive after the activity is gone are dropped.
                    if (!CommonUtils.isContextAlive(activity)) return;

                    refreshLayout.resetPosition();
                    loadingView.hideLoading();

                    // Only status 1000 counts as success; any other status shows the server's
                    // desc, or a generic server error toast when desc is empty.
                    if (shopWrapper.status == 1000) {
                        // An empty page ends paging; on page 1 it also empties the list so
                        // refreshList shows the empty placeholder, while on later pages the shown
                        // shops stay.
                        if (shopWrapper.data == null || shopWrapper.data.content == null || shopWrapper.data.content.isEmpty()) {
                            hasMore = false;
                            if (targetPage == 1) {
                                if (shops != null) shops.clear();
                                refreshList();
                            }
                            loading = false;
                            return;
                        }

                        // A short page ends paging whatever has_next says: 12 items with pageSize
                        // 20 gives false, while a full page of 20 defers to has_next.
                        if (shopWrapper.data.content.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = shopWrapper.data.has_next;
                        }
                        if (shops == null) shops = new ArrayList<>();
                        // Page 1 replaces the list, so a new keyword or refresh never mixes with
                        // old results; later pages append.
                        if (targetPage == 1) {
                            shops.clear();
                        }
                        shops.addAll(shopWrapper.data.content);
                        refreshList();
                        loading = false;
                    } else {
                        // Only a first-page failure swaps the list for the error view; a
                        // later-page failure keeps the shown shops.
                        if (targetPage == 1) {
                            loadingView.showError();
                        }
                        if (TextUtils.isEmpty(shopWrapper.desc)) {
                            CommonUtils.showResToastCompat(activity, R.string.server_error);
                        } else {
                            CommonUtils.showToastCompat(activity, shopWrapper.desc);
                        }
                        // Undone only if no newer call moved page: if scrolling set page to 3 and
                        // that load fails, page returns to 2; if a reset to 1 came in between,
                        // page stays 1.
                        if (targetPage > 1 && page == targetPage) page--;
                        loading = false;
                    }
                }

                @Override
                public void onFail(@NonNull SearchShopWrapper shopWrapper) {
                    if (!CommonUtils.isContextAlive(activity)) return;

                    refreshLayout.resetPosition();
                    loadingView.hideLoading();

                    loading = false;
                    if (targetPage > 1 && page == targetPage) page--;
                    if (targetPage == 1) {
                        loadingView.showError();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    refreshLayout.resetPosition();
                    loadingView.hideLoading();
                    loading = false;
                    if (targetPage > 1 && page == targetPage) page--;
                    // Only the "No NetWork" message gets a toast; other errors show no toast, only
                    // the error view on page 1.
                    if (error != null && "No NetWork".equals(error.getMessage())) {
                        CommonUtils.showResToastCompat(activity, R.string.network_not_available);
                    }
                    if (targetPage == 1) {
                        loadingView.showError();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole adapter list from shops each time; appending a page also resubmits the
     * earlier items.
     */
    private void refreshList() {
        try {
            ArrayList<Object> objects = new ArrayList<>();
            // The blank header is always item 0, which shifts every shop one position down in the
            // adapter.
            objects.add(new BlankBean());

            if (shops != null && !shops.isEmpty()) {
                if (!decorationAdded) {
                    recyclerView.addItemDecoration(dividerDecoration);
                    decorationAdded = true;
                }
                objects.addAll(shops);
            } else {
                // Empty state: the divider is removed, an ItemInfo placeholder follows the header
                // and paging stops.
                recyclerView.removeItemDecoration(dividerDecoration);
                decorationAdded = false;
                objects.add(new ItemInfo());
                hasMore = false;
            }
            shopAdapter.setItems(objects);

            // Any pending report is removed first, so quick first-page reloads leave a single
            // report 300 ms after the last one.
            if (page == 1) {
                if (handler.hasMessages(defaultFlag))
                    handler.removeMessages(defaultFlag);
                handler.sendEmptyMessageDelayed(defaultFlag, 300L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustListPadding() {
        try {
            // report exposure of the list area below the status bar and title bar
            if (CommonUtils.isContextAlive(activity)) {
                int otherSpace = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
                int adHeight = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, otherSpace, adHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message message) {
        // Only the exposure message is handled; other codes are ignored.
        if (message.what == defaultFlag) {
            adjustListPadding();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

}
