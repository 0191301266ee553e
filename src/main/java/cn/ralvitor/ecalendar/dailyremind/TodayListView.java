/*
 * Shows a scrolling list of feed cards inside a host activity, fetching them page by page over the
 * network and rendering them through DailyRemindAdapter. Every fetch goes through requestPage,
 * which allows one request at a time, sends signed parameters, parses the reply into items and
 * posts them to a main-looper Handler. The handler replaces the list for page 1 and appends for
 * later pages, and shows a no-data panel when page 1 is empty or a load fails while nothing is
 * shown. The scroll listener, click handler, network callbacks and handler all share currentPage,
 * loading, items and scrollOffset. The host places getView() on screen and can trigger loads
 * through onPageVisible, the refresh and retry taps, or MSG_RELOAD sent through getHandler().
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.charging.ChargingActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the wired views apart by object identity.
 */
public class TodayListView implements View.OnClickListener {

    private static final String TAG = "TodayListView";

    private Activity activity;
    private View rootView;
    private View chargingEntryView;
    private ListView listView;
    private ImageView backButton;
    private Button enterAppButton;
    private View refreshButton;

    private LinearLayout noDataLayout;
    private TextView noDataText;

    private DailyRemindAdapter adapter;
    private LoadingView loadingView;
    private LoadingViewBottom bottomLoading;

    /**
     * Passed to the adapter and to each EventReporter call here; only the three-argument
     * constructor replaces this default.
     */
    private int sourceId = 18;

    private final int MSG_FIRST_PAGE = 1002;
    private final int MSG_NEXT_PAGE = 1003;
    private final int MSG_SCROLL_TOP_DELAYED = 1004;
    /**
     * Public so outside code can post it through getHandler() to refetch page 1.
     */
    public static final int MSG_RELOAD = 1007;
    private final int MSG_SCROLL_TOP = 1006;
    private final int MSG_LOAD_FAILED = 1008;

    /**
     * Page 1 hands this list to the adapter, and later pages only append to it and call
     * notifyDataSetChanged. The new rows therefore reach the screen only if setItems keeps this
     * same object.
     */
    private ArrayList<Life_ItemBean> items = new ArrayList<>();

    /**
     * Set on every onScroll to one past the last visible position. The idle check uses it to
     * decide whether the list has reached its end.
     */
    private int scrollOffset = 0;
    private int currentPage = 1;
    /**
     * Both paging and showing the bottom loader require this to equal 1.
     */
    private int moreFlag = 1;

    /**
     * Blocks requestPage while a request is outstanding; onSuccess and onError clear it.
     */
    private boolean loading = false;
    /**
     * Each requestPage call sets this flag. It is read at request time and again when page 1
     * arrives.
     */
    private boolean autoScrollTop = false;

    public boolean refreshing = false;

    /**
     * When set, a back tap calls this listener instead of finishing the activity.
     */
    private View.OnClickListener backClickListener;

    /**
     * When autoLoad is false, nothing is fetched until onPageVisible, a refresh or retry tap, or
     * MSG_RELOAD.
     */
    public TodayListView(Activity activity, int sourceId, boolean autoLoad) {
        this.sourceId = sourceId;
        this.activity = activity;
        // With a null parent, the layout root's own layout parameters are not applied until the
        // host attaches the view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_today_list, null);

        initViews();

        if (autoLoad) {
            loadFirstPage();
        }
    }

    /**
     * Keeps the default sourceId and always starts loading page 1.
     */
    public TodayListView(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_today_list, null);

        initViews();

        loadFirstPage();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every lookup and listener here reads from it.
     */
    private void initViews() {
        chargingEntryView = rootView.findViewById(R.id.chargingEntryView);
        // The charging entry is shown only inside ChargingActivity; tapping it moves that
        // activity's pager to page 0.
        if (activity instanceof ChargingActivity) {
            chargingEntryView.setVisibility(View.VISIBLE);
        } else {
            chargingEntryView.setVisibility(View.GONE);
        }
        chargingEntryView.setOnClickListener(this);

        ImageView statusBarImageView = rootView.findViewById(R.id.img_status_bar);
        // From API 21 the status-bar spacer takes the status bar's height; on older versions the
        // spacer is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarImageView.getLayoutParams().height = CommonUtils.getStatusBarHeight(activity);
        } else {
            statusBarImageView.setVisibility(View.GONE);
        }
        statusBarImageView.setBackgroundColor(AppConstants.THEME_COLOR);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        listView = rootView.findViewById(R.id.listView);

        enterAppButton = rootView.findViewById(R.id.btn_enter_app);
        enterAppButton.setOnClickListener(this);
        enterAppButton.setBackgroundColor(AppConstants.THEME_COLOR);
        refreshButton = rootView.findViewById(R.id.bt_refresh);
        refreshButton.setOnClickListener(this);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        loadingView = rootView.findViewById(R.id.loadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Exposure is reported on every rest, before the paging check runs.
                    onListIdle();
                    // Paging fires only when the list comes to rest with its last or next-to-last
                    // row on screen, moreFlag is 1 and no request is in flight. scrollOffset is one
                    // past the last visible position, so with 20 items it must reach 19. The page
                    // counter goes up before the request is made; a failed page steps it back, so
                    // the next rest at the end asks for that page again.
                    if (scrollOffset >= items.size() - 1 && moreFlag == 1 && !loading) {
                        currentPage++;
                        requestPage(currentPage, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, first visible 5 with 6 rows visible gives 11.
                scrollOffset = firstVisibleItem + visibleItemCount;
            }
        });

        adapter = new DailyRemindAdapter(activity, sourceId, "-1.");
        listView.setAdapter(adapter);

        // Starts hidden; the page handlers show it while moreFlag is 1.
        bottomLoading = new LoadingViewBottom(activity);
        bottomLoading.setLoadingVisible(View.GONE);
    }

    /**
     * Sets the page counter to 1 and fetches the first page with scroll-to-top.
     */
    private void loadFirstPage() {
        refreshing = true;
        currentPage = 1;
        requestPage(1, true);
    }

    private void setAutoScrollTop(boolean autoScrollTop) {
        this.autoScrollTop = autoScrollTop;
    }

    public void hideEnterButton() {
        enterAppButton.setVisibility(View.GONE);
    }

    /**
     * Returns at once while another request is outstanding, so the caller's changes to currentPage
     * stay but nothing is fetched. When autoScrollTop is true, the list scrolls to the top as soon
     * as the request starts.
     */
    private void requestPage(final int page, boolean autoScrollTop) {
        if (loading) {
            return;
        }
        loading = true;
        setAutoScrollTop(autoScrollTop);
        scrollToTopIfNeeded();
        HashMap<String, String> hashMap = new HashMap<>();
        // Common parameters go in first; the fixed keys below may overwrite any of the same name.
        CommonParams.addCommonParams(activity, hashMap);
        JSONObject jsonObject = LocationHelper.getInstance(activity).getLocationJson();
        hashMap.put("up", "ANDROID");
        hashMap.put("platform", "android");
        // optString with a default gives empty strings when the location JSON lacks lat or lon.
        hashMap.put("lat", jsonObject.optString("lat", ""));
        hashMap.put("lon", jsonObject.optString("lon", ""));
        hashMap.put("page", page + "");
        hashMap.put("tab_id", "1");
        hashMap.put("is_all_tab", "0");
        hashMap.put("timeline_version", "v3");
        hashMap.put("nc", "1,4");
        // The signature covers only the keys already in the map, so any parameter must be added
        // before this line to be signed.
        hashMap.put("app_sign", CommonUtils.signParamsMap(hashMap));

        NetRequestHelper.getString(TAG,
                activity,
                "https://feed.example/peacock/api/zhwnl/v1/previews?",
                hashMap,
                new NetRequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The guard is cleared before parsing. An empty body returns here without
                        // posting a message, which leaves items and currentPage unchanged.
                        loading = false;
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            // Only status 1000 is treated as success. Any other status posts no
                            // message and only steps back the page counter.
                            if (status == 1000) {
                                ArrayList<Life_ItemBean> list = new ArrayList<>();
                                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                if (dataJsonObject != null) {
                                    JSONArray data = dataJsonObject.optJSONArray("list");
                                    if (data != null) {
                                        int length = data.length();
                                        for (int i = 0; i < length; i++) {
                                            Life_ItemBean itemBean = new Life_ItemBean();
                                            itemBean.parseJson(data.optJSONObject(i), activity);
                                            // closeEnable is forced to 0 on every parsed item.
                                            itemBean.closeEnable = 0;
                                            // Map the item layout to an adapter view type; other layouts are skipped
                                            switch (itemBean.layout) {
                                                case 100:
                                                case 111:
                                                case 112:
                                                    itemBean.adType = 5;
                                                    break;
                                                case 101:
                                                    itemBean.adType = 3;
                                                    if (itemBean.actionType.equals("gdt")) {
                                                        itemBean.adType = 9;
                                                    }
                                                    break;
                                                case 102:
                                                    itemBean.adType = 4;
                                                    if (itemBean.actionType.equals("gdt")) {
                                                        itemBean.adType = 9;
                                                    }
                                                    break;
                                                case 114:
                                                    itemBean.adType = 6;
                                                    break;
                                                default:
                                                    continue;
                                            }

                                            if (itemBean.actionType.equals("gdt")) {
                                                list.add(itemBean);
                                            } else {
                                                list.add(itemBean);
                                            }
                                        }
                                    }
                                }
                                // An empty list is still posted, and the handler decides what to
                                // show for it.
                                if (page == 1) {
                                    handler.obtainMessage(MSG_FIRST_PAGE, list).sendToTarget();
                                } else {
                                    handler.obtainMessage(MSG_NEXT_PAGE, list).sendToTarget();
                                }
                            } else if (page > 1 && page == currentPage) {
                                currentPage--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body is handled like a network error: the failure panel
                            // is shown if the list is empty.
                            handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                            loading = false;
                            if (page > 1 && page == currentPage) {
                                currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loading = false;
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                    }

                    @Override
                    public void onCache(String result) {

                    }
                });
    }

    /**
     * Exposes the handler so outside code can send MSG_RELOAD.
     */
    public Handler getHandler() {
        return handler;
    }

    private void scrollToTopIfNeeded() {
        if (autoScrollTop) {
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * Bound to the main looper, so views change on the UI thread whatever thread posts the
     * message. Each branch sits inside try, so a failure in any branch is only logged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == MSG_FIRST_PAGE) {
                    ArrayList<Life_ItemBean> list = (ArrayList<Life_ItemBean>) msg.obj;
                    // An empty first page shows the no-data text but leaves any rows already in
                    // items on screen.
                    if (list.size() > 0) {
                        loadingView.hideLoading();
                        noDataLayout.setVisibility(View.GONE);
                        scrollToTopIfNeeded();
                        // The same list is cleared and refilled rather than replaced, keeping the
                        // reference the adapter holds.
                        items.clear();
                        items.addAll(list);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        if (moreFlag == 1) {
                            bottomLoading.setLoadingVisible(View.VISIBLE);
                        } else {
                            bottomLoading.setLoadingVisible(View.GONE);
                        }
                        // Exposure is reported again 500 ms after the first page is shown.
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_TOP_DELAYED, 500);
                    } else {
                        noDataText.setText(R.string.noData);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == MSG_NEXT_PAGE) {
                    ArrayList<Life_ItemBean> list = (ArrayList<Life_ItemBean>) msg.obj;
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (moreFlag == 1) {
                        bottomLoading.setLoadingVisible(View.VISIBLE);
                    } else {
                        bottomLoading.setLoadingVisible(View.GONE);
                    }
                } else if (msg.what == MSG_LOAD_FAILED) {
                    // The failure panel appears only when nothing is listed; a failed later page
                    // leaves the list as it is, with no message.
                    if (items != null && items.size() == 0){
                        noDataText.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == MSG_SCROLL_TOP_DELAYED || msg.what == MSG_SCROLL_TOP) {
                    // The lower bound is the screen height minus 50 dp. For example, if
                    // screenHeight is 1920 and dpToPx returns 150, the bound is 1770.
                    ExposureUtil.reportExposure(listView, 0, AppConstants.screenHeight - CommonUtils.dpToPx(activity, 50.0F));
                } else if (msg.what == MSG_RELOAD) {
                    // Reloads page 1 without resetting currentPage or scrolling, and is dropped if
                    // a request is outstanding.
                    requestPage(1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        try {
            if (v == enterAppButton) {
                // Opens LoadingActivity in a new task with the "today" origin and tab-select
                // extras. It then reports the click and finishes this activity.
                Intent intent = new Intent(activity, LoadingActivity.class);
                intent.putExtra(LoadingActivity.FROM_CLASS_NAME, "today");
                intent.putExtra("selectTabPosition", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                EventReporter.report("click", -307L, sourceId, 0, "", "");
                activity.finish();
            } else if (v == backButton) {
                if(backClickListener != null){
                    backClickListener.onClick(v);
                }else {
                    activity.finish();
                }
            } else if (v == refreshButton) {
                EventReporter.report("click", -308L, sourceId, 0, "", "");
                onRefreshClicked();
            } else if (v == chargingEntryView) {
                if (activity instanceof ChargingActivity) {
                    ((ChargingActivity)activity).getViewPager().setCurrentItem(0, true);
                }
            } else if (v == noDataLayout) {
                // A tap on the no-data panel retries page 1 and scrolls to the top.
                currentPage = 1;
                requestPage(1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackClickListener ( View.OnClickListener onClickListener) {
        backClickListener = onClickListener;
    }

    /**
     * The spin restarts only when no animation is attached or the last one has ended, so repeated
     * taps don't cut a running spin short.
     */
    private void onRefreshClicked() {
        if (refreshButton.getAnimation() == null || refreshButton.getAnimation().hasEnded()) {
            final Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim_icon);
            // Sets the spin to 1000 ms, overriding whatever duration the resource gives.
            rotate.setDuration(1000);
            refreshButton.startAnimation(rotate);
        }
        // A tap while a page is loading is dropped, so the page count stays with that request.
        if (loading) {
            return;
        }
        currentPage = 1;
        requestPage(1, true);
    }

    /**
     * Reports a page view on every call, but fetches page 1 only while the list is empty.
     */
    public void onPageVisible () {
        EventReporter.report("page_view", -3L, sourceId, 1, "", "");
        if (items.size() <= 0) {
            currentPage = 1;
            requestPage(1, false);
        }
    }

    /**
     * Called by the scroll listener on each rest. It reports exposure for rows above 50 dp from
     * the screen bottom, then logs a view event.
     */
    public void onListIdle() {
        ExposureUtil.reportExposure(listView, 0, AppConstants.screenHeight - CommonUtils.dpToPx(activity, 50.0F));
        EventReporter.report("view", -307L, sourceId, 0, "", "");
    }

    /**
     * Posts MSG_SCROLL_TOP after 300 ms. The handler treats it like MSG_SCROLL_TOP_DELAYED and
     * reports exposure; the list does not scroll.
     */
    public void scrollToTopDelayed() {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SCROLL_TOP), 300);
        }
    }

    public void onDestroy() {}
}
