/*
 * Shows points of interest near the stored location, fetched page by page through an AMap
 * PoiSearch, and lets the user pick one to join or create a team there. onCreate builds the list,
 * then either opens PoiLocationFailedActivity when no coordinates are stored or starts the first
 * search. onPoiSearched fills or extends the adapter and clears the searching flag that keeps
 * requests from overlapping. Tapping a POI calls GroupApi.confirmPoiCrew, and some failure
 * statuses lead to dialogs, createPoi or enterGroup; a join that returns group info opens
 * MultiChatActivity and finishes. Refresh, scroll paging and the search callback share the page
 * counter, the coordinates and the searching flag.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.chatroom.adapter.CreatePoiListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.PoiTeamResultDialog;
import cn.ralvitor.ecalendar.eventbus.event.LoginSuccessEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and manual-location views and as the PoiSearch
 * listener, so search results arrive in onPoiSearched on this instance.
 */
public class CreatePoiActivity extends EFragmentActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    private RecyclerView recyclerView;
    private ETIconButtonTextView backButton;
    private TextView manualLocationView;
    private LinearLayout rootView;
    private CreatePoiListAdapter adapter;
    /**
     * Cleared in onPoiSearched when a page returns fewer than pageSize items, e.g. 7 of 10; while
     * false the scroll listener requests no further pages.
     */
    private boolean hasMore = true;
    private LoadingView loadingView;
    private DividerItemDecoration itemDecoration;
    /**
     * Written on every scroll event; the idle check in onScrollStateChanged compares it with the
     * adapter's footer position to decide when to load the next page.
     */
    private int lastVisiblePosition;
    /**
     * 1-based page index for the search; reset to 1 on refresh, incremented by the scroll listener
     * and decremented again when that page's search returns a null result.
     */
    private int page = 1;
    /**
     * Given to the query once, when the query is created, and also used as the threshold that
     * decides whether more pages exist.
     */
    private int pageSize = 10;
    /**
     * Coordinates from the last successful parse in refreshPoiList; they stay 0.0 until the stored
     * strings parse, and paging reuses them so later pages search around the same centre.
     */
    private Double longitude = 0.0;
    private Double latitude = 0.0;
    /**
     * Created on the first search and reused for every later page, together with the single query
     * instance whose page is set before each call.
     */
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * Result dialog shared by the tap and createPoi failure paths; it is built once and reused, so
     * its description and dismiss listener are the ones set on first creation.
     */
    private PoiTeamResultDialog dialog;
    /**
     * True from searchPoi until onPoiSearched or onPoiItemSearched runs; refreshPoiList and the
     * scroll listener both skip starting a search while it is set.
     */
    private boolean searching = false;

    /**
     * When false, dismissing the result dialog also opens main tab 2 before finishing; it defaults
     * to true when the launching intent carries no extra.
     */
    private boolean onlyFinish = true;

    /**
     * Launches without the isOnlyFinish extra, so onCreate falls back to true.
     */
    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, CreatePoiActivity.class);
        context.startActivity(intent);
    }

    public static void openActivity(Activity context, boolean onlyFinish) {
        Intent intent = new Intent(context, CreatePoiActivity.class);
        intent.putExtra("isOnlyFinish", onlyFinish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poi);
        onlyFinish = getIntent().getBooleanExtra("isOnlyFinish", true);
        initViews();
        // With no stored coordinates the screen goes straight to manual location instead of
        // searching; isLocationAvailable also assigns appConfig, which refreshPoiList and the
        // retry listener later read without a null check.
        if (!isLocationAvailable()) {
            openManualLocation();
        } else {
            refreshPoiList();
        }
    }

    /**
     * Returns true only when both stored coordinate strings are non-empty; it does not check that
     * they parse as numbers.
     */
    private boolean isLocationAvailable() {
        if (appConfig == null) {
            appConfig = LocationHelper.getInstance(getApplicationContext());
        }
        return !TextUtils.isEmpty(appConfig.getLatitude()) && !TextUtils.isEmpty(appConfig.getLongitude());
    }

    /**
     * Uses its parameters, not the fields, for page and centre. The query is created with an empty
     * keyword and the type from dataManager, and pageSize is handed to it only then; the bound is
     * rebuilt on each call around the given point with the radius from dataManager, and the result
     * comes back through onPoiSearched.
     */
    private void searchPoi(int page, Double latitude, Double longitude) {
        searching = true;
        if (query == null) {
            query = new PoiSearch.Query("", dataManager.getPoiType(), "");
            query.b(pageSize);
        }
        query.a(page);
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
        }
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), dataManager.getPoiRadius()));
        poiSearch.c();
    }

    /**
     * Coordinates are re-read before the in-flight check, so a refresh during a running search
     * still moves the centre that later page searches use, but starts no search itself.
     */
    private void refreshPoiList() {
        try {
            latitude = Double.parseDouble(appConfig.getLatitude());
            longitude = Double.parseDouble(appConfig.getLongitude());
        } catch (Exception e) {
        }
        if (searching) {
            return;
        }
        page = 1;
        setLoading(true);
        searchPoi(page, latitude, longitude);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");
        // Tapping the error state re-runs the first-page search.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                refreshPoiList();
            }
        });
        rootView = findViewById(R.id.ll_root_view);
        backButton = findViewById(R.id.btn_back);
        manualLocationView = findViewById(R.id.tv_manual_location);
        recyclerView = findViewById(R.id.recyclerView);
        itemDecoration = new DividerItemDecoration(this, 1,
                R.drawable.recycler_list_divider2, CommonUtils.dpToPx(this, 15.0F), 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CreatePoiListAdapter(this);
        // Retry asks for a manual location while coordinates are still missing; otherwise it
        // switches to the square team list and closes this screen.
        adapter.setRetryListener(new CreatePoiListAdapter.RetryListener() {
            @Override
            public void onRetry() {
                if (TextUtils.isEmpty(appConfig.getLatitude()) || TextUtils.isEmpty(appConfig.getLongitude())) {
                    Intent intent = new Intent(CreatePoiActivity.this, PoiLocationFailedActivity.class);
                    startActivity(intent);
                } else {
                    SquarePoiTeamListActivity.openActivity(CreatePoiActivity.this);
                    finish();
                }
            }
        });
        adapter.setPoiClickListener(new CreatePoiListAdapter.PoiClickListener() {
            @Override
            public void onPoiClick(final PoiData data) {
                EventReporter.report("click", -6521L, 35, 0, "", "", "");
                // Sends false as the second argument; createPoi repeats the same call with true
                // after the user confirms in the dialog shown for status 8510.
                GroupApi.confirmPoiCrew(data, false, new NetRequestHelper.ContextCallback<PoiJoinBean>(CreatePoiActivity.this) {
                    @Override
                    public void onFail(@NonNull PoiJoinBean response) {
                        handleJoinFailure(response);
                    }

                    @Override
                    public void onSuccess(@NonNull PoiJoinBean response) {
                        handleJoinSuccess(response);
                    }

                    // Stores the team flags and opens the group chat only when the response
                    // carries group info; the activity finishes in either case.
                    public void handleJoinSuccess(@NonNull final PoiJoinBean response) {
                        if (response.data != null && response.data.group_info != null) {
                            if (dataManager != null) {
                                dataManager.setPoiTeam(true);
                                dataManager.setChoosePoiProcess(false);
                            }
                            GroupInfo groupInfo = response.data.group_info;
                            // Copies the group fields, plus the guide from the response, into the
                            // recent-contacts bean that MultiChatActivity.startPoi receives.
                            RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                            bean.im_group_id = groupInfo.im_group_id;
                            bean.group_id = groupInfo.group_id;
                            bean.name = groupInfo.group_name;
                            bean.avatar = groupInfo.group_avatar;
                            bean.member_num = groupInfo.group_member_num;
                            bean.guide = response.data.guide;
                            MultiChatActivity.startPoi(CreatePoiActivity.this, true, bean);
                        }
                        finish();
                    }

                    public void handleJoinFailure(@NonNull final PoiJoinBean response) {
                        // The choose-process flag is cleared first and set back to true only for
                        // status 8507; that status shows nothing and leaves the screen open.
                        dataManager.setChoosePoiProcess(false);
                        if (response.status == 8507) {
                            dataManager.setChoosePoiProcess(true);
                        } else if (response.status == 8510) {
                            NoticeDialog noticeDialog = new NoticeDialog(CreatePoiActivity.this);
                            noticeDialog.setMessage("你当前已经加入一个小队，创建新的小队后你将从当前小队退出，并清空所有贡献且创建小队之后无法更换小队。");
                            noticeDialog.setTitleVisibility(View.GONE);
                            noticeDialog.setPositiveButtonColor("暂不创建", getResources().getColor(R.color.color_1e89f7), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            noticeDialog.setNegativeButton("确认创建", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventReporter.report("click", -6526L, 35, 0, "", "", "");
                                    createPoi(data);
                                }
                            });
                            noticeDialog.show();
                        } else if (response.status == 8505) {
                            NoticeDialog noticeDialog = new NoticeDialog(CreatePoiActivity.this);
                            noticeDialog.setMessage("当前小队已经有人创建过了，你可以加入此小队或选择其他地点创建。");
                            noticeDialog.setTitleVisibility(View.GONE);
                            noticeDialog.setPositiveButtonColor("立即加入", getResources().getColor(R.color.color_1e89f7), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventReporter.report("click", -6525L, 35, 0, "", "", "");
                                    if (response.data != null) {
                                        enterGroup(response.data.group_info);
                                    }
                                }
                            });
                            noticeDialog.setNegativeButton("再看看", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            noticeDialog.show();
                        } else {
                            // Any other status shows the result dialog; the status goes into a
                            // JSON object sent with both the view report and the dismiss report.
                            final JSONObject object = new JSONObject();
                            try {
                                object.put("state", response.status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (dialog == null) {
                                dialog = new PoiTeamResultDialog(CreatePoiActivity.this);
                                dialog.setDescription(response.desc);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        EventReporter.report("click", -6522L, 35, 0, "", object.toString(), "");
                                        if (!onlyFinish) {
                                            CommonUtils.startMainTab(CreatePoiActivity.this, 2);
                                        }
                                        finish();
                                    }
                                });
                            }
                            EventReporter.report("view", -6522L, 35, 0, "", object.toString(), "");
                            dialog.show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error only shows a toast; the list stays and the user can tap
                        // again.
                        CommonUtils.showResToastCompat(CreatePoiActivity.this, R.string.net_error);
                    }
                });
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the footer is the last
                // visible row, the previous page was full and no search is in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.isFooterPosition(lastVisiblePosition) && hasMore && !searching) {
                    adapter.setLoadingHeight(0);
                    // The page is advanced only when no other search is still running.
                    page++;
                    searchPoi(page, latitude, longitude);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored here because onScrollStateChanged receives no position; the idle check
                // reads the value from the latest scroll event.
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);
        backButton.setOnClickListener(this);
        manualLocationView.setOnClickListener(this);
        applyGroupTheme(rootView);
    }

    /**
     * Repeats confirmPoiCrew for the same POI with true as the second argument, after the user has
     * confirmed in the dialog. Success is handled as on the tap path, but every failure here goes
     * to the result dialog, because this callback does not branch on status.
     */
    private void createPoi(final PoiData data) {
        GroupApi.confirmPoiCrew(data, true, new NetRequestHelper.ContextCallback<PoiJoinBean>(CreatePoiActivity.this) {
            @Override
            public void onFail(@NonNull PoiJoinBean response) {
                handleJoinFailure(response);
            }

            @Override
            public void onSuccess(@NonNull PoiJoinBean response) {
                handleJoinSuccess(response);
            }

            public void handleJoinSuccess(@NonNull final PoiJoinBean response) {
                if (response.data != null && response.data.group_info != null) {
                    if (dataManager != null) {
                        dataManager.setPoiTeam(true);
                        dataManager.setChoosePoiProcess(false);
                    }
                    GroupInfo groupInfo = response.data.group_info;
                    RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                    bean.im_group_id = groupInfo.im_group_id;
                    bean.group_id = groupInfo.group_id;
                    bean.name = groupInfo.group_name;
                    bean.avatar = groupInfo.group_avatar;
                    bean.member_num = groupInfo.group_member_num;
                    bean.guide = response.data.guide;
                    MultiChatActivity.startPoi(CreatePoiActivity.this, true, bean);
                }
                finish();
            }

            public void handleJoinFailure(@NonNull final PoiJoinBean response) {
                final JSONObject object = new JSONObject();
                try {
                    object.put("state", response.status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog == null) {
                    dialog = new PoiTeamResultDialog(CreatePoiActivity.this);
                    dialog.setDescription(response.desc);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EventReporter.report("click", -6522L, 35, 0, "", object.toString(), "");
                            if (!onlyFinish) {
                                CommonUtils.startMainTab(CreatePoiActivity.this, 2);
                            }
                            finish();
                        }
                    });
                }
                // The view report is sent on every failure that reaches this point, while the
                // click report is sent only when the dialog is dismissed.
                EventReporter.report("view", -6522L, 35, 0, "", object.toString(), "");
                dialog.show();
            }


            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToastCompat(CreatePoiActivity.this, R.string.net_error);
            }
        });
    }

    /**
     * Does nothing for null group info. Unlike the join success handlers, it copies no guide into
     * the bean and does not finish this activity.
     */
    private void enterGroup(@Nullable GroupInfo groupInfo) {
        if (groupInfo != null) {
            if (dataManager != null) {
                dataManager.setPoiTeam(true);
                dataManager.setChoosePoiProcess(false);
            }
            RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
            bean.im_group_id = groupInfo.im_group_id;
            bean.group_id = groupInfo.group_id;
            bean.name = groupInfo.group_name;
            bean.avatar = groupInfo.group_avatar;
            bean.member_num = groupInfo.group_member_num;
            MultiChatActivity.startPoi(this, true, bean);
        }
    }

    /**
     * Joins a team for the user's current location instead of a listed POI, building the request
     * from stored location fields and forwarding the type string unchanged to
     * GroupApi.joinPoiCrew. It returns without a request once the activity is no longer alive.
     */
    private void createCurrentLocationPoi(String createPoiType) {
        if (!CommonUtils.isContextAlive(this)) {
            return;
        }
        if (appConfig == null) {
            appConfig = LocationHelper.getInstance(getApplicationContext());
        }
        PoiData createPoi = new PoiData();
        createPoi.ad_code = appConfig.getAdCode();
        createPoi.city_code = appConfig.getCityCode();
        createPoi.city_name = appConfig.getCityName();
        createPoi.district = appConfig.getDistrict();
        createPoi.form_address = appConfig.getFormAddress();
        createPoi.province = appConfig.getProvince();
        // Coordinates are joined longitude first, e.g. longitude 116.4 and latitude 39.9 give
        // "116.4,39.9".
        createPoi.user_location = appConfig.getLongitude() + "," + appConfig.getLatitude();
        GroupApi.joinPoiCrew(createPoi, createPoiType, new NetRequestHelper.ContextCallback<PoiJoinBean>(CreatePoiActivity.this) {
            @Override
            public void onFail(@NonNull PoiJoinBean response) {
                handleJoinFailure(response);
            }

            @Override
            public void onSuccess(@NonNull PoiJoinBean response) {
                handleJoinSuccess(response);
            }

            public void handleJoinSuccess(@NonNull final PoiJoinBean response) {
                if (response.data != null) {
                    enterGroup(response.data.group_info);
                }
                finish();
            }

            // Failures here only toast the server description and set the choose-process flag,
            // true for status 8507 and false otherwise; no dialog is shown and the screen stays
            // open.
            public void handleJoinFailure(@NonNull final PoiJoinBean response) {
                CommonUtils.showToastCompat(CreatePoiActivity.this, response.desc);
                if (response.status == 8507) {
                    dataManager.setChoosePoiProcess(true);
                } else {
                    dataManager.setChoosePoiProcess(false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToastCompat(CreatePoiActivity.this, R.string.net_error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -652L, 35, 0, "", "", "");
        // Checked on every resume, so a login completed elsewhere triggers a fresh search when the
        // user returns to this screen.
        handleLocationUpdate();
    }

    public void handleLocationUpdate() {
        // The sticky event is removed once consumed, so one login causes one refresh instead of a
        // refresh on every later resume.
        LoginSuccessEvent event = EventBus.getDefault().getStickyEvent(LoginSuccessEvent.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            refreshPoiList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_manual_location:
                EventReporter.report("click", -6520L, 35, 0, "", "", "");
                openManualLocation();
                break;
        }
    }

    private void openManualLocation() {
        Intent intent = new Intent(CreatePoiActivity.this, PoiLocationFailedActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        if (result != null) {
            List<PoiItem> items = result.d();
            List<PoiData> dataList = new ArrayList<>();
            // A short page ends paging, e.g. 7 items with pageSize 10; a null item list leaves
            // hasMore unchanged and is iterated as empty below.
            if (items != null && items.size() < pageSize) {
                hasMore = false;
            }
            for (PoiItem item : items != null ? items : new ArrayList<PoiItem>()) {
                PoiData poi = new PoiData();
                poi.form_address = item.k();
                poi.poi_name = item.j();
                poi.poi_id = item.h();
                poi.district = item.b();
                poi.ad_code = item.g();
                poi.city_code = item.m();
                poi.city_name = item.c();
                poi.poi_location = item.l().a() + "," + item.l().b();
                poi.province = item.d();
                // user_location is the user's stored position, longitude first, not the POI's
                // position.
                poi.user_location = appConfig.getLongitude() + "," + appConfig.getLatitude();
                try {
                    // A NumberFormatException from the distance helper leaves distance unset
                    // instead of dropping the item.
                    poi.distance = CommonUtils.distanceFromCurrentDefault(item.l().b(), item.l().a());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                dataList.add(poi);
            }
            // Only the first page decides the empty tip and divider; the decoration is removed
            // before being added again so refreshes never attach it twice.
            if (page == 1) {
                if (dataList.size() == 0) {
                    PoiData current = buildCurrentLocationPoi();
                    if (current != null) {
                        EventReporter.report("view", -6999L, 35, 0, "", "");
                        dataList.add(current);
                    }
                }
                if (dataList.size() == 0) {
                    setEmptyTipVisible(true);
                    recyclerView.removeItemDecoration(itemDecoration);
                } else {
                    setEmptyTipVisible(false);
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // setPois replaces the list for page 1, while addPois on later pages appends to
                // it.
                adapter.setPois(dataList);
            } else {
                setEmptyTipVisible(false);
                adapter.addPois(dataList);
            }
            adapter.setLoadingHeight(View.GONE);
            setLoading(false);
        } else {
            //首页展示当前定位POI
            if (page == 1) {
                PoiData current = buildCurrentLocationPoi();
                List<PoiData> dataList = new ArrayList<>();
                if (current != null) {
                    EventReporter.report("view", -6999L, 35, 0, "", "");
                    dataList.add(current);
                }
                if (dataList.size() > 0) {
                    if (page == 1) {
                        setEmptyTipVisible(false);
                        recyclerView.removeItemDecoration(itemDecoration);
                        recyclerView.addItemDecoration(itemDecoration);
                        adapter.setPois(dataList);
                    } else {
                        setEmptyTipVisible(false);
                        adapter.addPois(dataList);
                    }
                    adapter.setLoadingHeight(View.GONE);
                } else {
                    setEmptyTipVisible(true);
                    recyclerView.removeItemDecoration(itemDecoration);
                }
            } else {
                setEmptyTipVisible(false);
                // Undoes the increment made by the scroll listener, so the failed page is
                // requested again on the next scroll to the footer.
                page--;
            }
            setLoading(false);
        }
        // Cleared on every path through this callback, so refresh and paging can start searches
        // again.
        searching = false;
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
        // Only clears the in-flight flag, so this callback never leaves refresh and paging
        // blocked.
        searching = false;
    }

    /**
     * Builds one POI from the stored location so an empty first page still offers a place to
     * create a team; returns null when no POI name is stored, which leaves the list empty and
     * shows the manual-location tip.
     */
    private PoiData buildCurrentLocationPoi() {
        if (appConfig == null) {
            appConfig = LocationHelper.getInstance(getApplicationContext());
        }
        if (TextUtils.isEmpty(appConfig.getPoiName())) {
            return null;
        }
        PoiData data = new PoiData();
        data.form_address = appConfig.getFormAddress();
        data.poi_name = appConfig.getPoiName();
        // The id is "WLKK" followed by the upper-cased result of hashBytesHex over the address
        // bytes, so it depends on form_address alone.
        data.poi_id = "WLKK" + CommonUtils.hashBytesHex(data.form_address.getBytes()).toUpperCase();
        data.district = appConfig.getDistrict();
        data.ad_code = appConfig.getAdCode();
        data.city_code = appConfig.getCityCode();
        // The city name comes from getCity here, while createCurrentLocationPoi uses getCityName.
        data.city_name = appConfig.getCity();
        data.poi_location = appConfig.getLongitude() + "," + appConfig.getLatitude();
        data.province = appConfig.getProvince();
        data.user_location = appConfig.getLongitude() + "," + appConfig.getLatitude();
        try {
            // Latitude is passed first here; a stored string that fails to parse leaves distance
            // unset.
            data.distance = CommonUtils.distanceFromCurrentDefault(Double.parseDouble(appConfig.getLatitude()), Double.parseDouble(appConfig.getLongitude()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The manual-location view doubles as the empty tip: shown when no POI could be listed and
     * hidden otherwise.
     */
    private void setEmptyTipVisible(boolean visible) {
        manualLocationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without effect if called before initViews has assigned the loading view.
     */
    private void setLoading(boolean loading) {
        if (loadingView == null) {
            return;
        }
        if (loading) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

}
