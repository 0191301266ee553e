/*
 * Lets the user pick a point of interest and returns it to the caller as the "POI_DATA" extra with
 * RESULT_OK. On start it runs a nearby search around the device's parsed coordinates with an empty
 * keyword. Typing schedules a keyword search that runs after one quiet second. Search callbacks
 * post messages to the handler, which converts items into PoiData, replaces the list on page 1 or
 * appends on later pages, and toggles the loading and empty views. Scrolling to the last row while
 * idle requests the next page.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import cn.ralvitor.ecalendar.common.LocationHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.localgroup.adapter.SelectPoiLocationAdapter;
import cn.lannenia.story.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiLocationActivity extends EFragmentActivity implements PoiSearch.OnPoiSearchListener {

    private RecyclerView recyclerView;
    private LoadingView loadingView;

    /**
     * Holds every loaded page. It is set to null in onDestroy, after which the handler ignores any
     * message still queued.
     */
    private List<PoiData> poiList = new ArrayList<>();
    /**
     * Refreshed on every scroll so the idle-state check can tell whether the last row is visible.
     */
    private int lastVisiblePosition;
    /**
     * Cleared once a page returns fewer than pageSize items, and reset when a new keyword search
     * starts.
     */
    private boolean hasMore = true;
    /**
     * One-based page of the latest request; only page 1 replaces the list or shows the empty
     * state.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Becomes true only when the queued MSG_SHOW_LOADING is handled and false on MSG_HIDE_LOADING,
     * so it is not set synchronously inside requestPoi.
     */
    private boolean loading = false;
    /**
     * Stay 0.0 if the stored coordinates cannot be parsed. They are the centre of the keyword-less
     * nearby search.
     */
    private Double lng = 0.0D;
    private Double lat = 0.0D;

    /**
     * When true, picking a named POI asks for confirmation in a dialog before returning it.
     */
    private boolean needConfirm = false;
    private SelectPoiLocationAdapter adapter;
    private EditText searchInput;

    /**
     * Keyword of the latest request. An empty value marks a nearby search and selects the click
     * event id and list mode.
     */
    private String keyword = "";

    private PoiSearch combineSearch;
    private PoiSearch.Query mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_poi_location);

        // A NumberFormatException from either parse is caught. If latitude parses but longitude
        // fails, lat keeps its new value and lng stays 0.0.
        try {
            lat = Double.parseDouble(LocationHelper.getInstance(SelectPoiLocationActivity.this).getLatitude());
            lng = Double.parseDouble(LocationHelper.getInstance(SelectPoiLocationActivity.this).getLongitude());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            needConfirm = getIntent().getBooleanExtra("needConfirm", false);
        }
        initViews();

        requestPoi(page, "");
    }

    private void initViews() {
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.ll_root));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        searchInput = findViewById(R.id.et_name);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounces typing: each change drops the pending search and schedules a fresh
                // one, so a search fires only after one second without edits.
                handler.removeMessages(MSG_SEARCH);
                handler.sendEmptyMessageDelayed(MSG_SEARCH, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectPoiLocationAdapter(SelectPoiLocationActivity.this);
        adapter.setOnPoiSelectedListener(new SelectPoiLocationAdapter.OnPoiSelectedListener() {
            @Override
            public void onPoiSelected(final PoiData data) {
                // The event id depends on whether the list came from a nearby search or a keyword
                // search.
                long conId = TextUtils.isEmpty(keyword) ? -100037L : -100038L;
                EventReporter.report("click", conId, 36, 0, "", "");
                // Confirmation is asked only when needConfirm is set and the POI has a name.
                // Otherwise the selection, even a null one, is returned at once.
                if (needConfirm && data != null && !TextUtils.isEmpty(data.poi_name)) {
                    NoticeDialog noticeDialog = new NoticeDialog(SelectPoiLocationActivity.this);
                    noticeDialog.setMessage("你确定选中\"" + data.poi_name + "\"为你的群位置吗？");
                    noticeDialog.setTitleVisibility(View.GONE);
                    noticeDialog.setPositiveButtonColor("确定", getResources().getColor(R.color.color_1e89f7), v -> {
                        Intent intent = new Intent();
                        intent.putExtra("POI_DATA", data);
                        setResult(Activity.RESULT_OK, intent);
                        exitActivity();
                    });
                    noticeDialog.setNegativeButton("取消", v -> {
                    });
                    noticeDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("POI_DATA", data);
                    setResult(Activity.RESULT_OK, intent);
                    exitActivity();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops, the adapter's last position is visible
                // and more pages are expected.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.isLastPosition(lastVisiblePosition) && hasMore) {
                    adapter.setLoadingStatus(0);
                    // The next page goes through the existing query and search objects, so the
                    // keyword and bound stay unchanged and requestPoi's loading guard is not
                    // consulted.
                    page++;
                    mQuery.a(page);
                    combineSearch.c();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -100035L, 36, 0, "", "");
    }

    /**
     * POI搜索
     */
    private void requestPoi(int page, String keyword) {
        // Drops a request while another is marked as loading; MSG_SEARCH reschedules itself rather
        // than calling in during loading.
        if (loading) {
            return;
        }
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        // Stored before the search starts, so result handling and click events see the keyword of
        // the request in flight.
        this.keyword = keyword;
        mQuery = new PoiSearch.Query(keyword, dataManager.getPoiType(), LocationHelper.getInstance(SelectPoiLocationActivity.this).getCity());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域

        mQuery.b(pageSize);// 设置每页最多返回多少条poiitem
        mQuery.c(true);
        mQuery.a(page);//设置查询页码

        combineSearch = new PoiSearch(this, mQuery);
        // Only a keyword-less search is bounded to a radius around lat and lng; keyword searches
        // rely on the city given to the query.
        if (TextUtils.isEmpty(keyword)) {
            PoiSearch.SearchBound mRequest = new PoiSearch.SearchBound(new LatLonPoint(lat, lng), dataManager.getPoiRadius());
            combineSearch.setBound(mRequest);
        }
        combineSearch.setOnPoiSearchListener(this);
        combineSearch.c();
    }

    private final int MSG_RESULT = 0;
    private final int MSG_SHOW_LOADING = 1;
    private final int MSG_HIDE_LOADING = 2;
    private final int MSG_SEARCH = 3;
    private final int MSG_EMPTY = 4;
    /**
     * Applies all list and loading-view changes on the thread that created it, fed by the search
     * callbacks, the text watcher and its own delayed messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<PoiItem> poiItems;
            if (null == poiList) {
                return;
            }
            switch (msg.what) {
                case MSG_RESULT:
                    poiItems = (List<PoiItem>) msg.obj;
                    // A null item list shows the empty state only on page 1; a failed later page
                    // leaves the loaded rows in place.
                    if (poiItems == null) {
                        if (page == 1) {
                            sendEmptyMessage(MSG_EMPTY);
                        }
                        return;
                    }
                    // With pageSize 10, for example, a page of 7 items turns off further paging.
                    if (poiItems.size() < pageSize) {
                        hasMore = false;
                    }
                    List<PoiData> poiDataList = new ArrayList<>();
                    for (PoiItem poiData : poiItems) {
                        PoiData data = new PoiData();
                        data.form_address = poiData.k();
                        data.poi_name = poiData.j();
                        data.poi_id = poiData.h();
                        data.district = poiData.b();
                        data.ad_code = poiData.g();
                        data.city_code = poiData.m();
                        data.city_name = poiData.c();
                        data.poi_location = poiData.l().a() + "," + poiData.l().b();
                        data.province = poiData.d();
                        // Each entry also records the device position as longitude,latitude.
                        data.user_location = LocationHelper.getInstance(SelectPoiLocationActivity.this).getLongitude() + "," + LocationHelper.getInstance(SelectPoiLocationActivity.this).getLatitude();
                        poiDataList.add(data);
                    }
                    // Page 1 replaces the list and tells the adapter whether this is a nearby
                    // search; later pages append to the same list.
                    if (page == 1) {
                        if (poiDataList.isEmpty()) {
                            sendEmptyMessage(MSG_EMPTY);
                        } else {
                            poiList.clear();
                            poiList.addAll(poiDataList);
                            adapter.setPoiListWithRecent(poiList, TextUtils.isEmpty(keyword));
                        }
                    } else {
                        poiList.addAll(poiDataList);
                        adapter.setPoiList(poiList);
                    }
                    break;
                case MSG_SHOW_LOADING:
                    loading = true;
                    loadingView.showLoading();
                    break;
                case MSG_HIDE_LOADING:
                    loading = false;
                    loadingView.hideLoading();
                    break;
                case MSG_SEARCH:
                    // While a request is loading, the search is retried one second later rather
                    // than dropped.
                    if (loading) {
                        sendEmptyMessageDelayed(MSG_SEARCH, 1000);
                        break;
                    }
                    sendEmptyMessage(MSG_SHOW_LOADING);
                    // Each new keyword starts again from page 1 with paging enabled again.
                    page = 1;
                    hasMore = true;
                    requestPoi(page, searchInput.getText().toString().trim());
                    break;
                case MSG_EMPTY:
                    // Shows the empty message and clears the list, so rows from an earlier search
                    // do not remain.
                    loadingView.setEmptyText("没有找到对应的地点\n请输入更有标志性的地点");
                    loadingView.setTextGravity(Gravity.CENTER);
                    loadingView.showEmpty();
                    poiList.clear();
                    adapter.setPoiListWithRecent(poiList, TextUtils.isEmpty(keyword));
                    break;
            }
        }
    };

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Sent before the result message, so the loading flag is cleared before MSG_RESULT is
        // processed.
        handler.sendEmptyMessage(MSG_HIDE_LOADING);
        // Items are passed on only when poiResult.b() is non-null and equals the current mQuery
        // and d() is non-null. Anything else counts as empty, but only on page 1.
        if (poiResult != null && poiResult.b() != null && poiResult.b().equals(mQuery) && poiResult.d() != null) {// 是否是同一条
            handler.obtainMessage(MSG_RESULT, poiResult.d()).sendToTarget();
        } else {
            if (page == 1) {
                handler.sendEmptyMessage(MSG_EMPTY);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing and nulling the list makes handler messages that arrive after destruction
        // return early.
        super.onDestroy();
        if (null != poiList) {
            poiList.clear();
            poiList = null;
        }
    }


}
