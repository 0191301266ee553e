/*
 * Shows one tab of a paged headline feed in a RecyclerView with pull-to-refresh, building each
 * page request on a background pool thread and handing results to the handler's thread through
 * MessageHandler. A first load starts once the view exists and the fragment is visible
 * (loadInitialData); reloads come from pull-to-refresh, search, the no-data view and scrolling to
 * the end. requestPage builds the query and parseResponse turns response JSON into LifeListItem
 * rows with a view type per layout code. MessageHandler then replaces the rows on a first page,
 * appends them on later pages, or shows the failure text. Tools tabs skip the network and show
 * rows given by setToolsData, and EventBus events remove rows or update their counters, while
 * static maps and flags on LifeMoreTagsContentFragment link paging, read-history marks and the
 * custom-tag mode.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.PoiCardBean;
import cn.ralvitor.ecalendar.bean.gson.PostCardBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.ClearEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.eventbus.event.ModeEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.RecyclerUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.CommonJsonParse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks only on the no-data layout, which retries the first page; each instance is
 * registered on the default EventBus from onCreate until onDestroy.
 */
public class MoreTagMainDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab id for which loadInitialData makes no request and only shows the failure text.
     */
    public static final int SPECIAL_TAB_ID = -200;

    protected Activity activity;
    protected View rootView;
    protected ETBaseRecyclerView recyclerView;
    protected MoreTagsBaseListViewAdapter adapter;
    protected SettingsCache syncManager;
    protected LocationHelper deviceInfo;
    protected AppPreferences appConfig;
    /**
     * Rows bound to the adapter; MSG_FIRST_PAGE and MSG_NO_DATA replace them, MSG_MORE appends to
     * them, and a non-empty list stops loadInitialData from loading again.
     */
    protected ArrayList<LifeListItem> items = new ArrayList<>();
    /**
     * Set to 1 when the last parsed response reported more pages; the scroll listener only loads
     * the next page in that case, and it picks the adapter's loading offset.
     */
    protected int hasMore = 0;
    /**
     * New-item count from the last response's incrby field; on a pull or search refresh a value of
     * 0 or less keeps the old rows on screen.
     */
    protected int incrBy = 0;
    /**
     * Read from cus_tag_layout only on refresh parses, then drives the tab 1 custom-tag handling
     * on that page and later ones.
     */
    private int customTagLayout = 0;
    /**
     * True while a page request is being built and parsed; requestPage, search and the pull
     * listener all return early while it is set.
     */
    protected boolean isRequesting = false;
    private LinearLayoutManager layoutManager;
    /**
     * Last visible adapter position, updated on every scroll and compared with items.size() - 1
     * when scrolling stops.
     */
    protected int lastVisibleItem = 0;
    /**
     * Page of the latest request; parseResponse reads it to tell a first page from a later one,
     * and a failed later page steps it back by one.
     */
    protected int page = 1;
    /**
     * Stays -1 when no arguments were given, and then loadInitialData never loads anything.
     */
    private int tabId = -1;
    private int tabIndex;
    /**
     * Both this and isVisibleToUser must be true before loadInitialData or postRefreshEvent act,
     * so whichever of onCreateView and setUserVisibleHint runs last starts the first load.
     */
    private boolean isViewCreated = false;
    private boolean isVisibleToUser = false;

    /**
     * Consecutive state codes from 1 to 8; none of them is read elsewhere in this class.
     */
    protected final int STATE_IDLE = 1;
    protected final int STATE_LOADING = STATE_IDLE + 1;
    protected final int STATE_LOADED = STATE_LOADING + 1;
    protected final int STATE_ERROR = STATE_LOADED + 1;
    protected final int STATE_EMPTY = STATE_ERROR + 1;
    protected final int STATE_REFRESHING = STATE_EMPTY + 1;
    protected final int STATE_LOADING_MORE = STATE_REFRESHING + 1;
    protected final int STATE_DONE = STATE_LOADING_MORE + 1;

    /**
     * Bound to the looper of the thread that constructs the fragment; the request code on the pool
     * thread only posts messages here, so list and view changes after a request happen in
     * handleMessage.
     */
    protected MessageHandler handler = new MessageHandler();

    private PullToRefreshRelativeLayout refreshLayout;
    private String keyword;
    private boolean keywordFlag;
    private boolean keywordExtraFlag;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private LoadingView loadingView;
    /**
     * Set by a pull refresh or a search and consumed by the next MSG_FIRST_PAGE, which then shows
     * the new-item hint.
     */
    private boolean isRefreshRequest = false;
    private boolean isRefreshing = false;
    /**
     * Sent as the text field of each request; cleared when a first page arrives, so later pages go
     * out with an empty text.
     */
    private String searchText = "";
    private boolean isToolsTab = false;
    /**
     * Rows for a tools tab, filled by setToolsData and shown without any network request.
     */
    private ArrayList<LifeListItem> toolsItems;

    /**
     * Applied to the RecyclerView only once, in initViews during onCreate, so setRecycledViewPool
     * must be called before the fragment is created.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private LifeMoreTagsContentFragment contentFragment;
    /**
     * Time of the last refreshed first page, 0 until one arrives; postRefreshEvent measures the
     * elapsed time from it.
     */
    private long lastRefreshTime = 0;
    /**
     * Built in readArguments from ArticleRequestEvent.fromMainData plus the tab id, so onEvent
     * only reacts to events for this tab; the adapter receives the same key.
     */
    private String tabEventKey;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Packs the tab id, order position and tools flag into the arguments that readArguments reads
     * back in onCreate.
     */
    public static MoreTagMainDataFragment newInstance(int tabId, int tabIndex, boolean isToolsTab, boolean showHeadCard) {
        MoreTagMainDataFragment fragment = new MoreTagMainDataFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        args.putInt("tab_index", tabIndex);//顺序位置
        args.putBoolean("isToolsTab", isToolsTab);
        args.putBoolean("showHeadCard", showHeadCard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies a ready response string that loadInitialData parses instead of making a request;
     * keyWordFlag becomes parseResponse's isRefresh and keywordExtraFlag keeps "gdt" rows on
     * non-refresh parses. It only has effect if called before the first load.
     */
    public void setKeyword(String keyword, boolean keyWordFlag, boolean keywordExtraFlag) {
        this.keyword = keyword;
        this.keywordFlag = keyWordFlag;
        this.keywordExtraFlag = keywordExtraFlag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here, before any container exists, and reused by every later onCreateView
        // call.
        rootView = LayoutInflater.from(activity).inflate(R.layout.more_tags_main_data_view, null);
        syncManager = SettingsCache.getInstance(activity);
        appConfig = AppPreferences.getInstance(activity);
        deviceInfo = LocationHelper.getInstance(activity);
        contentFragment = new LifeMoreTagsContentFragment();
        // Arguments have to be read before initViews, because createAdapter uses tabEventKey,
        // tabIndex and tabId.
        readArguments();
        initViews();
        EventBus.getDefault().register(this);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("tab_id");
            tabEventKey = ArticleRequestEvent.fromMainData + tabId;
            tabIndex = args.getInt("tab_index");
            isToolsTab = args.getBoolean("isToolsTab", false);
        }
    }

    /**
     * Records visibility and, when the view already exists, loads the first page and posts the
     * refresh mode; becoming hidden only clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            loadInitialData();
            postRefreshEvent();
        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Posts a ModeEvent chosen from how long ago tab 1 last refreshed its first page: 5 to under
     * 30 minutes gives MODE_ONE, an hour or more gives MODE_TWO, anything else MODE_NONE. Other
     * tabs and a tab never refreshed always get MODE_NONE. For example, a delta of 45 minutes
     * (2,700,000 ms) fails both ranges and posts MODE_NONE.
     */
    public void postRefreshEvent() {
        if (!isViewCreated || !isVisibleToUser)
            return;

        ModeEvent modeEvent = new ModeEvent();
        if (lastRefreshTime <= 0 || tabId != 1) {
            modeEvent.mode = ModeEvent.MODE_NONE;
        } else {
            long delta = System.currentTimeMillis() - lastRefreshTime;
            if (delta >= 5 * 60 * 1000 && delta < 30 * 60 * 1000) {
                modeEvent.mode = ModeEvent.MODE_ONE;
            } else if (delta >= 60 * 60 * 1000) {
                modeEvent.mode = ModeEvent.MODE_TWO;
            } else {
                modeEvent.mode = ModeEvent.MODE_NONE;
            }
        }

        EventBus.getDefault().post(modeEvent);
    }

    /**
     * Loads at most while the list is empty: it waits for the view and visibility, and skips when
     * rows are shown or no tab id was given.
     */
    protected void loadInitialData() {
        if (!isViewCreated || !isVisibleToUser || items.size() > 0 || tabId == -1)
            return;

        if (tabId == SPECIAL_TAB_ID) {
            // For the special tab, MSG_REQUEST_TAB_INFO only shows the failure
            // text and makes no request.
            handler.obtainMessage(MessageHandler.MSG_REQUEST_TAB_INFO).sendToTarget();
        } else if (isToolsTab) {
            loadToolsData();
        } else {
            // Without a preset response it shows the spinner and requests page 1 after 500 ms;
            // with one it parses the string at once on the calling thread.
            if (TextUtils.isEmpty(keyword)) {
                loadingView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
            } else {
                loadingView.setVisibility(View.GONE);
                try {
                    // The keyword string is parsed as a response body; page is still 1 here, so
                    // its rows arrive through MSG_FIRST_PAGE.
                    parseResponse(keyword, keywordFlag, keywordExtraFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MessageHandler.MSG_LOADED_FAIL).sendToTarget();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the reused root from any previous container, since adding a view that still has
        // a parent throws IllegalStateException.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup p = (ViewGroup) rootView.getParent();
                p.removeView(rootView);
            }
        }
        // Marks the view as ready, then tries the first load in case visibility was already set.
        isViewCreated = true;
        loadInitialData();

        return rootView;
    }

    protected void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_rl);
        refreshLayout.setTextColorType(0);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is ignored; the indicator is reset later by that
                // request's result message.
                if (isRequesting)
                    return;
                // Tools tabs have nothing to reload, so the pull only snaps back.
                if (isToolsTab) {
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                } else {
                    // Flags a user refresh so MSG_FIRST_PAGE shows the new-item count, then
                    // requests page 1.
                    isRefreshRequest = true;
                    isRefreshing = true;
                    refreshData(true);
                }
            }

            @Override
            public void onPullCancelled() {

            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshLayoutState();
                    // Loads the next page once scrolling stops with the last row visible and the
                    // server reported more. page is advanced only once the request starts. If the
                    // request fails, MSG_LOADED_FAIL steps it back, but only when items are already
                    // shown.
                    if (lastVisibleItem >= items.size() - 1 && hasMore == 1) {
                        isRefreshing = true;
                        requestPage(page + 1, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracks the last visible position on each scroll so the idle check can tell
                // whether the end of the list is on screen.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {

            @Override
            public void onScrollDirection(int scrollDirection) {
            }

        });
        refreshLayout.setRecyclerView(layoutManager);

        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        loadingView = rootView.findViewById(R.id.loadingView);
        // Created only after readArguments, because the adapter takes the event key, order
        // position and tab id.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * 获取列表顶部的滚动进度:第一条数据在顶部时为0,第二条数据置顶时按偏移计算,其余为1
     */
    public float getFirstItemScrollRatio() {
        // Any failure, such as a null view for position 1 before it is laid out, falls into the
        // catch and returns 0.
        try {
            float offsetRatio = 0;
            int visiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (visiblePosition == 0) {
                //第一条数据在列表顶部,进度为0
                return 0;
            } else if (visiblePosition == 1) {
                //第二条数据置顶,按其移出部分占高度的比例计算进度
                View view = layoutManager.findViewByPosition(visiblePosition);
                int height = view.getHeight();
                int top = Math.abs(view.getTop());
                if (top > height / 2) {
                    //移出超过一半,进度为1
                    offsetRatio = 1;
                } else {
                    // Example: a 200 px tall second row with 60 px above the top gives 60 * 2 /
                    // 200 = 0.6; past 100 px the ratio becomes 1.
                    offsetRatio = top * 2f / height;
                }
            } else {
                // A row after the second at the top counts as fully scrolled; an empty list
                // reports NO_POSITION (-1) and also lands here.
                offsetRatio = 1;
            }
            return offsetRatio;
        } catch (Exception e) {
            // 取不到视图时返回0
        }
        return 0;
    }


    /**
     * Called once from initViews; the tab id is passed to the adapter as a string.
     */
    public MoreTagsBaseListViewAdapter createAdapter() {
        return new MoreTagsBaseListViewAdapter(activity, tabEventKey, tabIndex, tabId + "");
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        this.recycledViewPool = pool;
    }

    /**
     * Shows the tools rows through MSG_NO_DATA, where an empty list leads to the no-data text; the
     * handler copies them into items, so both lists hold the same row objects.
     */
    private void loadToolsData() {
        if (toolsItems == null) {
            toolsItems = new ArrayList<>();
        }
        handler.obtainMessage(MessageHandler.MSG_NO_DATA, toolsItems).sendToTarget();
    }

    /**
     * Copies the given rows into this fragment's own list, so later changes to the caller's list
     * do not reach it; a null argument throws NullPointerException from addAll.
     */
    public void setToolsData(ArrayList<LifeListItem> toolsItems) {
        if (this.toolsItems == null) {
            this.toolsItems = new ArrayList<>();
        }
        this.toolsItems.clear();
        this.toolsItems.addAll(toolsItems);
    }


    /**
     * Starts a background request for one page unless one is running or the network is down;
     * offline, it resets the pull indicator and shows a toast. The page field is set before the
     * task runs so parseResponse and the failure path both see it, and the response is always
     * parsed with isRefresh true.
     */
    public void requestPage(final int page, final boolean isRefresh) {
        if (isRequesting) {
            return;
        }
        if (!CommonUtils.isNetworkConnected((Context) activity)) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.resetPosition();
            }
            CommonUtils.showResToastCompat(activity, R.string.checknet);
            return;
        }
        this.page = page;

        // A first page clears the tab's read-history mark, so a later page can tag one row again,
        // and for tab 1 re-enables the custom-tag mode.
        if (page == 1) {
            LifeMoreTagsContentFragment.tabLoadedMap.put(tabId + "", false);
            if (tabId == 1) {
                LifeMoreTagsContentFragment.customTagChanged = false;
            }
        }

        // Set on the calling thread before the task is queued, so a second call made before the
        // worker starts is rejected.
        isRequesting = true;
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<>();

                    // The signature is computed after the common params are added, so it covers
                    // the version code and all shared params.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    params.put("local_svc_version", packageInfo.versionCode + "");
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    params.put("app_sign", CommonUtils.signParams(params));

                    String headUrl = "https://headline.example/peacock/api/zhwnl/v4/headline?";

                    JSONObject paramsObj = new JSONObject();
                    // c_click is this tab's click count from the shared map, or 0 when the tab has
                    // no entry.
                    if (LifeMoreTagsContentFragment.tabClickCounts.containsKey(tabId + "")) {
                        paramsObj.put("c_click", LifeMoreTagsContentFragment.tabClickCounts.get(tabId + ""));
                    } else {
                        paramsObj.put("c_click", 0);
                    }
                    // c_pv is the number of entries in the shared view-times collection.
                    paramsObj.put("c_pv", ExposureUtil.getViewTimes().size());
                    paramsObj.put("is_all_tab", 0);
                    // is_cus_tag is 1 only for tab 1 while the custom-tag mode has not yet
                    // changed.
                    if (tabId == 1 && !LifeMoreTagsContentFragment.customTagChanged) {
                        paramsObj.put("is_cus_tag", 1);
                    } else {
                        paramsObj.put("is_cus_tag", 0);
                    }
                    // Each page asks for 12 rows.
                    paramsObj.put("page_size", 12);
                    paramsObj.put("page", page);
                    paramsObj.put("tab_id", tabId);
                    paramsObj.put("text", searchText);

                    // Prefers cityKey1 from the stored city JSON and falls back to the device's
                    // city key when it is empty or missing.
                    String cityKey = LocationHelper.getInstance(activity).getCityJson().
                            optString("cityKey1", "");
                    paramsObj.put("city_key", TextUtils.isEmpty(cityKey) ? deviceInfo.getCityKey() : cityKey);

                    JSONObject appObj = new JSONObject();
                    appObj.put("bundle", activity.getPackageName());
                    appObj.put("version", packageInfo.versionName);
                    paramsObj.put("app", appObj);

                    JSONObject geoObj = new JSONObject();
                    geoObj.put("lat", deviceInfo.getLatitude());
                    geoObj.put("lon", deviceInfo.getLongitude());
                    paramsObj.put("geo", geoObj);

                    // Several identifier fields are always sent as empty strings; the rest come
                    // from the device, system settings and build info.
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("android_advertising_id", "");
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceObj.put("android_id", androidId);
                    deviceObj.put("aid", androidId);
                    deviceObj.put("carrier", CommonUtils.getCarrierName(activity));
                    deviceObj.put("density", activity.getResources().getDisplayMetrics().density + "");
                    deviceObj.put("orientation", "VERTICAL");
                    deviceObj.put("language", "zh-CN");
                    deviceObj.put("os", "Android");
                    deviceObj.put("open_udid", "");
                    deviceObj.put("duid", "");
                    deviceObj.put("idfa", "");
                    deviceObj.put("ssid", "");
                    deviceObj.put("idfa", "");
                    deviceObj.put("aaid", deviceInfo.getAaid());
                    deviceObj.put("oaid", deviceInfo.getOaid());
                    deviceObj.put("root", RecyclerUtils.isRooted() ? "1" : "0");
                    deviceObj.put("user_agent", appConfig.getUserAgent());
                    deviceObj.put("ip", CommonUtils.getLocalIpAddress(true));
                    deviceObj.put("imei", deviceInfo.getImei());
                    deviceObj.put("imsi", deviceInfo.getImsi());
                    deviceObj.put("mac", deviceInfo.getMac());
                    deviceObj.put("model", Build.MODEL);
                    deviceObj.put("network", CommonUtils.getMobileNetworkType(activity));
                    deviceObj.put("os_version", Build.VERSION.RELEASE);
                    deviceObj.put("vendor", Build.MANUFACTURER);
                    JSONObject resolutionObj = new JSONObject();
                    resolutionObj.put("height", AppConstants.screenHeight);
                    resolutionObj.put("width", AppConstants.screenWidth);
                    deviceObj.put("resolution", resolutionObj);
                    paramsObj.put("device", deviceObj);

                    // The query params and the JSON body are combined by CommonParams.buildUrl,
                    // logged and handed on to parseResponse.
                    String url = CommonParams.getInstance().buildUrl(headUrl, params, paramsObj.toString());
                    MLog.d(url);

                    parseResponse(url, true, false);
                    // Cleared only after parseResponse has posted its message, so the next request
                    // cannot start before this page's result is queued.
                    isRequesting = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MessageHandler.MSG_LOADED_FAIL).sendToTarget();
                    isRequesting = false;
                }
            }
        });
    }

    /**
     * Synchronized so the keyword parse and a pool-thread parse never interleave their writes to
     * hasMore, incrBy and the shared tag state. A response counts only with status 1000 and a data
     * object; anything else posts MSG_LOADED_FAIL. The rows built go out as MSG_FIRST_PAGE when
     * the page field is 1 and as MSG_MORE otherwise.
     */
    private synchronized void parseResponse(String url, boolean isRefresh, boolean keywordExtraFlag) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            JSONObject json = new JSONObject(url);
            if (json.optInt("status") == 1000) {
                ArrayList<LifeListItem> mArray = new ArrayList<>();
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    // A refreshed first page stamps lastRefreshTime and, for tab 1, posts
                    // MODE_NONE and caches the whole response with the tab id and stored tab list
                    // added; a cache failure is only logged and parsing carries on.
                    if (page == 1 && isRefresh) {
                        lastRefreshTime = System.currentTimeMillis();
                        if (tabId == 1) {
                            ModeEvent modeEvent = new ModeEvent();
                            modeEvent.mode = ModeEvent.MODE_NONE;
                            EventBus.getDefault().post(modeEvent);
                            try {
                                json.put("tab_id", tabId);
                                dataJson.put("tab", new JSONArray(appConfig.getHeadlineTab()));
                                HistoryCacheManager.getInstance(activity).saveHistory("LifeMoreTagsContentFragment_V5", json.toString(), System.currentTimeMillis());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    JSONArray mJsonArray = dataJson.optJSONArray("list");
                    // hasMore and incrBy are overwritten by every parsed response, later pages
                    // included.
                    hasMore = dataJson.optInt("hasMore");
                    incrBy = dataJson.optInt("incrby", 0);
                    String contact_scheme = dataJson.optString("contact_scheme");
                    // The custom-tag layout is taken only from refresh parses and kept for the
                    // pages that follow.
                    if (isRefresh) {
                        customTagLayout = dataJson.optInt("cus_tag_layout");
                    }
                    if (mJsonArray != null) {
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            Life_ItemBean itemData = new Life_ItemBean();
                            itemData.hotWordType = tabId;
                            // Each row is seeded with the tab id and the shared contact_scheme
                            // before its own JSON is parsed into it.
                            itemData.titleText = contact_scheme;
                            itemData.parseJson(mJsonArray.optJSONObject(i), activity);

                            // giftGold rows are kept only on refresh parses and only when the user
                            // is logged in or CommonUtils.isGrayGroup(4) is true; otherwise the
                            // row is dropped.
                            if (TextUtils.equals(itemData.actionType, "giftGold")) {
                                if (isRefresh && (LoginHelper.isLoggedIn(activity) || CommonUtils.isGrayGroup(4))) {
                                    //正常
                                } else {
                                    itemData = null;
                                }
                            }

                            if (itemData != null) {
                                LifeListItem item = new LifeListItem();
                                item.data = itemData;

                                // On pages after the first, the first read-history row with a read
                                // time gets hasTag, and the tab's entry in tabLoadedMap then
                                // blocks any further row until requestPage clears it on page 1.
                                if (page > 1 && itemData.readHistory == 1 && itemData.readTime != 0) {
                                    if (!TextUtils.isEmpty(tabId + "")) {
                                        Boolean hasTag = LifeMoreTagsContentFragment.tabLoadedMap.get(String.valueOf(tabId));
                                        if (hasTag == null || !hasTag) {
                                            itemData.hasTag = true;
                                            LifeMoreTagsContentFragment.tabLoadedMap.put(tabId + "", true);
                                        }
                                    }
                                }

                                // Runs for tab 1 until customTagChanged is set: layout 1 marks the
                                // first row of page 2 or later with hasPraise, layout 2 posts one
                                // ClearEvent on the first row of any page. Both set the flag, so
                                // each effect happens once until a page-1 request clears it.
                                if (!LifeMoreTagsContentFragment.customTagChanged) {
                                    if (tabId == 1) {
                                        if (customTagLayout == 1) {
                                            if (page >= 2) {
                                                LifeMoreTagsContentFragment.customTagChanged = true;
                                                itemData.hasPraise = true;
                                            }
                                        } else if (customTagLayout == 2) {
                                            LifeMoreTagsContentFragment.customTagChanged = true;
                                            EventBus.getDefault().post(new ClearEvent());
                                        }
                                    }
                                }

                                // Maps the server layout code to an adapter view type, and unknown
                                // codes drop the row through continue. For example, layout 101
                                // gives 3, 15 when videoTag is set, and 9 when actionType is
                                // "gdt", which is checked first.
                                switch (itemData.layout) {
                                    case 99:
                                        item.viewType = 16;
                                        break;
                                    case 100:
                                    case 112:
                                        item.viewType = 5;
                                        break;
                                    case 101:
                                        item.viewType = 3;
                                        if (itemData.actionType.equals("gdt")) {
                                            item.viewType = 9;
                                        } else if (itemData.videoTag) {
                                            item.viewType = 15;
                                        }
                                        break;
                                    case 102:
                                        item.viewType = 4;
                                        if (itemData.actionType.equals("gdt")) {
                                            item.viewType = 9;
                                        }
                                        break;
                                    case 111:
                                        item.viewType = 2;
                                        break;
                                    case 114:
                                        item.viewType = 6;
                                        break;
                                    case 115:
                                    case 116:
                                        item.viewType = 14;
                                        break;
                                    case 118:
                                        item.viewType = 1;
                                        break;
                                    case 120:
                                        item.viewType = 10;
                                        break;
                                    case 121:
                                        item.viewType = 11;
                                        break;
                                    case 122:
                                        item.viewType = 12;
                                        break;
                                    case 124:
                                        item.viewType = 17;
                                        break;
                                    case 125:
                                        item.viewType = 19;
                                        break;
                                    case 126:
                                        // Layout 126 is kept only when its JSON maps to a
                                        // PoiCardBean with at least two native_info entries.
                                        PoiCardBean poiCardBean = CommonJsonParse.fromJson(itemData.json.toString(), PoiCardBean.class);
                                        if (poiCardBean != null && poiCardBean.native_info != null && poiCardBean.native_info.size() >= 2) {
                                            item.viewType = 21;
                                        } else {
                                            continue;
                                        }
                                        break;
                                    case 127:
                                        item.viewType = 20;
                                        break;
                                    case 128:
                                        // Layout 128 is kept only with a user and at least two
                                        // images.
                                        PostCardBean postCardBean = CommonJsonParse.fromJson(itemData.json.toString(), PostCardBean.class);
                                        if (postCardBean != null && postCardBean.user != null && postCardBean.images != null &&
                                                postCardBean.images.size() >= 2) {
                                            item.viewType = 22;
                                        } else {
                                            continue;
                                        }
                                        break;
                                    case 129:
                                        item.viewType = 23;
                                        break;
                                    case 130:
                                        item.viewType = 26;
                                        break;
                                    case 133:
                                        item.viewType = 27;
                                        break;
                                    default:
                                        continue;
                                }

                                // "gdt" rows are dropped on special ROMs; otherwise refresh and
                                // keywordExtraFlag parses keep them, and other parses keep them
                                // only when adList has a non-null first entry whose sdkType lacks
                                // "kuaima". A null or empty adList drops the row.
                                if (itemData.actionType.equals("gdt")) {
                                    if (!CommonUtils.isSpecialRom()) {
                                        if (isRefresh || keywordExtraFlag) {
                                            mArray.add(item);
                                        } else {
                                            if (itemData.adList == null)
                                                continue;
                                            if (itemData.adList.size() > 0) {
                                                Life_ItemBean.AdInfo adInfo = itemData.adList.get(0);
                                                if (adInfo == null) {
                                                    continue;
                                                } else if (!adInfo.sdkType.contains("kuaima")) {
                                                    mArray.add(item);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    mArray.add(item);
                                }
                            }
                        }
                    }

                    // The page field, not isRefresh, decides whether the rows replace the list or
                    // are appended.
                    if (page == 1) {
                        handler.obtainMessage(MessageHandler.MSG_FIRST_PAGE, mArray).sendToTarget();
                    } else {
                        handler.obtainMessage(MessageHandler.MSG_MORE, mArray).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(MessageHandler.MSG_LOADED_FAIL).sendToTarget();
                }
            } else {
                handler.obtainMessage(MessageHandler.MSG_LOADED_FAIL).sendToTarget();
            }
        } else {
            handler.obtainMessage(MessageHandler.MSG_LOADED_FAIL).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry from the no-data view: shows the spinner and requests page 1 without the new-item
        // hint; tools tabs ignore the click.
        if (v == noDataLayout && !isToolsTab) {
            loadingView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            reloadData();
        }
    }

    /**
     * Reports exposure for rows between the status bar plus 86 dp and the screen bottom, then
     * sends a one-time statistics event on an early launch and marks it sent. Errors are only
     * logged.
     */
    protected void refreshLayoutState() {
        try {
            int appMainViewTop = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86.0F);
            int appMainViewBottom = AppConstants.screenHeight;

            ExposureUtil.reportExposure(recyclerView, appMainViewTop, appMainViewBottom);

            int launchTime = appConfig.getAppLaunchTime();
            boolean mIsNewStatistics28 = appConfig.isStatisticsTagged();
            if (launchTime <= 1 && !mIsNewStatistics28) {
                EventReporter.report("view", -9999L, 28, 1, "", "");
                appConfig.markStatisticsTagged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadData() {
        refreshData(false);
    }

    /**
     * Requests page 1 and, when more than 1,800,000 ms (30 minutes) have passed since the last
     * recorded operation, asks contentFragment to refresh its task banner.
     */
    public void refreshData(boolean isRefresh) {
        requestPage(1, isRefresh);
        if (System.currentTimeMillis() - appConfig.getLastOperationTime() > 1800000) {
            contentFragment.refreshTaskBanner(false);
        }
    }

    /**
     * Reloads with an empty search text.
     */
    public void refresh(boolean scroll2Position){
        search("",scroll2Position);
    }

    public void scrollToTop(){
        if (recyclerView != null){
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Does nothing while a request runs; otherwise scrolls to the top and reloads page 1 with the
     * given text. With srollToPosition true it starts the pull animation instead of calling
     * reloadData, and tools tabs only reset the indicator after 200 ms.
     */
    public void search(String searchText, boolean srollToPosition) {
        try {
            if (isRequesting)
                return;
            recyclerView.scrollToPosition(0);
            if (isToolsTab) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing())
                            refreshLayout.resetPosition();
                    }
                }, 200);
            } else {
                isRefreshRequest = true;
                isRefreshing = true;
                this.searchText = searchText;
                if (srollToPosition) {
                    refreshLayout.startRefreshing();
                } else {
                    reloadData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each request result and follow-up on the handler's looper, updating items, the
     * adapter and the loading and no-data views.
     */
    protected class MessageHandler extends Handler {
        public static final int MSG_FIRST_PAGE = 0x01;
        public static final int MSG_MORE = 0x02;
        public static final int MSG_LOADED_FAIL = 0x03;
        public static final int MSG_LISTPOSITION_CHGED = 0x04;
        public static final int MSG_HIDE_REFRESH = 0x06;
        public static final int MSG_REQUEST_TAB_INFO = 0x07;
        public static final int MSG_NO_DATA = 0x08;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<LifeListItem> objList;
            switch (msg.what) {
                case MSG_FIRST_PAGE:
                    // Clears searchText so later pages are requested without it.
                    searchText = "";
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();

                    loadingView.setVisibility(View.GONE);

                    boolean change = true;
                    // On a user refresh the adapter shows incrBy as the new-item hint, hidden 1.5
                    // s later by MSG_HIDE_REFRESH; a pending hide is removed first so the timer
                    // restarts. When incrBy is 0 or less the new rows are dropped and the old list
                    // stays.
                    if (isRefreshRequest) {
                        isRefreshRequest = false;
                        if (incrBy > 0) {
                            change = true;
                        } else {
                            change = false;
                        }

                        adapter.showRefreshNum(incrBy);
                        if (hasMessages(MessageHandler.MSG_HIDE_REFRESH)) {
                            removeMessages(MessageHandler.MSG_HIDE_REFRESH);
                        }
                        sendEmptyMessageDelayed(MessageHandler.MSG_HIDE_REFRESH, 1500);
                    }
                    if (change) {
                        objList = (ArrayList<LifeListItem>) msg.obj;
                        items.clear();
                        items.addAll(objList);
                        if (items.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // hasMore 1 gives loading offset 0, any other value gives 8.
                            if (hasMore == 1) {
                                adapter.setLoadingOffset(0);
                            } else {
                                adapter.setLoadingOffset(8);
                            }
                        } else {
                            noDataText.setText(R.string.noData);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Re-runs the exposure report 500 ms after the list was updated.
                    sendEmptyMessageDelayed(MessageHandler.MSG_LISTPOSITION_CHGED, 500);
                    break;
                case MSG_MORE:
                    objList = (ArrayList<LifeListItem>) msg.obj;
                    items.addAll(objList);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        adapter.setLoadingOffset(0);
                    } else {
                        adapter.setLoadingOffset(8);
                    }

                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                    loadingView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    break;
                case MSG_LOADED_FAIL:
                    if (refreshLayout.isRefreshing())
                        refreshLayout.resetPosition();
                    loadingView.setVisibility(View.GONE);
                    // With rows shown, a failure only shows a toast and steps page back, so after
                    // page 3 fails page is 2 and the next scroll asks for 3 again; with no rows,
                    // the failure text is shown.
                    if (items.size() > 0) {
                        CommonUtils.showToastCompat(activity, ApplicationManager.appContext.getString(R.string.load_failed));
                        noDataLayout.setVisibility(View.GONE);
                        if (page > 1) {
                            page--;
                        }
                    } else {
                        noDataText.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MessageHandler.MSG_LISTPOSITION_CHGED:
                    refreshLayoutState();
                    break;
                case MSG_HIDE_REFRESH:
                    adapter.collapseHint();
                    break;
                // Only reached for the special tab, where it shows the failure text without any
                // request.
                case MSG_REQUEST_TAB_INFO:
                    loadingView.setVisibility(View.GONE);
                    noDataText.setText(R.string.getDataFailed2);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                // Fills the list from the tools rows; a non-empty tools list always gets loading
                // offset 8, since it never loads more pages.
                case MSG_NO_DATA:
                    objList = (ArrayList<LifeListItem>) msg.obj;
                    items.clear();
                    items.addAll(objList);

                    loadingView.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        adapter.setLoadingOffset(8);
                    } else {
                        noDataText.setText(R.string.noData);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                    sendEmptyMessageDelayed(MessageHandler.MSG_LISTPOSITION_CHGED, 500);

                    break;
            }
        }
    }

    public boolean isRequesting() {
        return isRequesting;
    }


    /**
     * Acts only while the fragment is added and only on events whose source is this tab's key.
     * Removes the row at event.position from items, and on a tools tab also from toolsItems,
     * showing the no-data text when that list becomes empty; needRefresh only adds a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArticleRequestEvent event) {
        if (!isAdded())
            return;
        if(!event.source.equals(tabEventKey)){
            return;
        }
        if (isToolsTab) {
            if (toolsItems != null) {
                if (event.position > -1 && toolsItems.size() > event.position) {
                    toolsItems.remove(event.position);
                    if (toolsItems.size() <= 0) {
                        noDataText.setText(R.string.noData);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (event.position > -1 && items.size() > event.position) {
            items.remove(event.position);
            adapter.notifyDataSetChanged();
            if (event.needRefresh) {
                CommonUtils.showResToastCompat(activity, R.string.str_del_item_toast);
            }
        }
    }


    /**
     * For a type-1 event with a positive postId, copies the like, unlike, comment and collect
     * values to the first row with that postId and redraws; every row's data is cast to
     * Life_ItemBean, and any exception is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LifeThreadEvent event) {
        try {
            if (event != null && event.postId > 0 && event.type == 1) {
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    Life_ItemBean data = (Life_ItemBean) items.get(i).data;
                    if (data.postId == event.postId) {
                        data.statIsLike = event.isLike;
                        data.statLike = event.like;
                        data.statUnlike = event.unlike;
                        data.statComments = event.comments;
                        data.statCollect = event.collect;
                        data.statIsCollect = event.isCollect;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in onCreate so events stop reaching the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    private void handleItemClick(Life_ItemBean dataItem) {

    }
}
