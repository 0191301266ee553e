/*
 * Lists topics page by page in a pull-to-refresh list, either for browsing or, when opened for a
 * result, for choosing one. onCreate reads the intent, builds the views and creates the
 * ThemeListRequest that fills the shared themeWrapper. It then posts any cached list to the
 * handler, and refresh always requests page 1 from the network afterwards. Scrolling to the bottom
 * while hasNext is set requests the next page. The listener callbacks read results out of
 * themeWrapper rather than from the response object. EventBus ResultEvents update the attention
 * flag of matching items between onCreate and onDestroy.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.NormalThemeListWrapper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.ResultEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.ThemeAdapter;
import cn.ralvitor.ecalendar.tools.life.net.ThemeListRequest;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotCycleListActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    /**
     * Prefix of the cache key. The current type number is appended, so each type has its own
     * entry; for example, type 2 reads "THEME_LIST_CACHE2".
     */
    public static final  String          THEME_LIST_CACHE = "THEME_LIST_CACHE";
    public static final  int             TYPE_RECOMMEND   = 1;
    public static final  int             TYPE_SELECT      = 2;
    public static final  int             TYPE_DEFAULT     = 3;
    private static final String          TAG              = "HotCycleListActivity";
    private static final int             REQUEST_CODE_SEARCH = 1221;

    private PullToRefreshRelativeLayout refreshLayout;
    private ThemeAdapter                adapter;
    private LoadingView                 loadingView;
    private ETIconButtonTextView        backButton;
    private Activity                    activity;
    private LoadingViewBottom           bottomLoading;
    private ETListView                  listView;
    /**
     * Shared with ThemeListRequest, which writes results into it. The callbacks and onMessage read
     * and edit its content list in place, and the adapter is given that same list.
     */
    private NormalThemeListWrapper      themeWrapper     = new NormalThemeListWrapper();
    private int                         page             = 1;
    private int                         pageSize         = 10;
    private int                         type             = TYPE_SELECT;
    /**
     * One past the last visible list position, counting header rows. It is compared with
     * adapter.getCount() to detect the bottom of the list.
     */
    private int                         firstVisibleItem = 0;
    private int                         lastVisibleItem  = 0;
    private boolean                     hasNext          = false;
    private boolean                     loadingMore      = false;
    private ThemeListRequest            presenter;
    private View                        searchHeader;
    private String    circleId;
    private boolean   fromPublish;
    private final int MSG_LOAD_THEMES = 1000;
    private HandlerUtils.WeakHandler uiHandler = new HandlerUtils.WeakHandler(this);
    /**
     * TYPE_DEFAULT gets no title text, because initViews sets a title only for TYPE_SELECT and
     * TYPE_RECOMMEND.
     */
    public static void open(Activity activity) {
        open(activity, TYPE_DEFAULT);
    }

    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, HotCycleListActivity.class);
        intent.putExtra("position", type);
        activity.startActivity(intent);
    }

    /**
     * isFromPublish overrides any type with TYPE_SELECT and adds the search header to the list.
     */
    public static void openForResult(Activity activity, String circleId, int requestCode) {
        Intent intent = new Intent(activity, HotCycleListActivity.class);
        intent.putExtra("isFromPublish", true);
        intent.putExtra("circle_id", circleId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_cycle_list);
        activity = this;
        fromPublish = getIntent().getBooleanExtra("isFromPublish", false);
        type = getIntent().getIntExtra("position", TYPE_DEFAULT);
        // The publish flag wins over the position extra.
        if (fromPublish) {
            type = TYPE_SELECT;
        }
        circleId = getIntent().getStringExtra("circle_id");
        initViews();
        initData();
        loadCache();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        applyGroupTheme(rlRoot);
        backButton = findViewById(R.id.tv_back);
        CommonUtils.applyIconButtonStyle(backButton, this);
        backButton.setOnClickListener(this);
        TextView subTitle = findViewById(R.id.tv_title);
        CommonUtils.applyTextViewStyle(subTitle, this);
        if (type == TYPE_SELECT) {
            subTitle.setText("选择话题");
        } else if (type == TYPE_RECOMMEND) {
            subTitle.setText("推荐话题");
        }
        listView = findViewById(R.id.lv_content);
        // This 1-pixel header makes the header count start at 1. updateList relies on that to tell
        // whether the search header is already in place (count < 2).
        TextView header = new TextView(this);
        header.setHeight(1);
        listView.addHeaderView(header);
        if (fromPublish) {
            searchHeader = LayoutInflater.from(this).inflate(R.layout.view_theme_search_header, null);
            searchHeader.setOnClickListener(this);
        }
        refreshLayout = rlRoot.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onPullCancelled() {

            }
        });
        refreshLayout.setListView(listView);
        // Created here but added as a footer only once a response reports has_next.
        bottomLoading = new LoadingViewBottom(activity);
        bottomLoading.setLoadingVisible(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers before the last row is fully reached. With 10 topics and only the
                // 1-pixel header, topics sit at positions 1–10. When topic 9 is the last visible
                // row, lastVisibleItem is 10, which is at least getCount() of 10.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem >= adapter.getCount() && hasNext) {
                    if (!loadingMore) {
                        loadingMore = true;
                        bottomLoading.setLoadingVisible(View.VISIBLE);
                        // page is rolled back on error, so a failed load-more asks for that page
                        // again on the next scroll.
                        page++;
                        presenter.loadRecommend(false, page, pageSize, type);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HotCycleListActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        loadingView = findViewById(R.id.loading);
    }

    /**
     * Always restarts at page 1, both for pull-to-refresh and after the cache load.
     */
    private void refresh() {
        page = 1;
        presenter.loadRecommend(false, page, pageSize, type);
    }

    private void initData() {
        presenter = new ThemeListRequest(activity, themeWrapper);
        presenter.setListener(new RequestCollector.ExtendedListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                loadingMore = false;
                // An empty content list shows the empty state. updateList(false) also shows the
                // data error toast in this case.
                if (themeWrapper.data.content.isEmpty()) {
                    updateList(false);
                    bottomLoading.setLoadingVisible(View.GONE);
                    if (themeWrapper.data.content.size() == 0) {
                        loadingView.showEmpty();
                    }
                    return;
                }
                // Removes the first item whose id equals "27" ignoring case, at most one per
                // response. This runs in every mode, whereas the cache path filters it only when
                // fromPublish.
                int length = themeWrapper.data.content.size();
                for (int i = 0; i < length; i++) {
                    CycleItemBean cycleItemBean = themeWrapper.data.content.get(i);
                    if ("27".equalsIgnoreCase(cycleItemBean.id)) {
                        themeWrapper.data.content.remove(i);
                        break;
                    }
                }
                hasNext = themeWrapper.data.has_next;
                if (hasNext) {
                    // The footer check keeps the bottom loader from being added more than once.
                    if (listView.getFooterViewsCount() < 1) {
                        listView.addFooterView(bottomLoading);
                    }
                }
                bottomLoading.setLoadingVisible(hasNext ? View.VISIBLE : View.GONE);
                updateList(true);
                loadingView.hideLoading();
            }

            @Override
            public void onError(Object error) {
                loadingMore = false;
                // Rolling page back makes the next scroll ask for the failed page again.
                if (page > 1) {
                    page--;
                }
                updateList(false);
                bottomLoading.setLoadingVisible(View.GONE);
                // The full error view appears only when nothing is listed. Otherwise the list
                // stays and only the bottom loader is hidden.
                if (themeWrapper.data.content.size() == 0) {
                    CommonUtils.showResToastCompat(activity, R.string.net_error);
                    loadingView.showError();
                }
            }
        });
    }

    /**
     * Reads the cached JSON for the current type from column 2 of the first row. Any exception is
     * caught and printed, and refresh runs in every case. The parsed list goes through the
     * handler, so it is applied only after onCreate returns.
     */
    private void loadCache() {
        loadingView.showLoading();
        try {
            String content = "";
            Cursor cursor = HistoryCacheManager
                    .getInstance(activity).queryHistory(THEME_LIST_CACHE + type);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    content = cursor.getString(2);
                    cursor.getLong(3);
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(content)) {
                NormalThemeListWrapper response = JsonUtils.getGson().fromJson(content, NormalThemeListWrapper.class);
                if (response != null) {
                    Message message = uiHandler.obtainMessage(MSG_LOAD_THEMES, response);
                    message.sendToTarget();
                    // Loading is hidden as soon as a cached list parses, before the network reply.
                    loadingView.hideLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh();
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == MSG_LOAD_THEMES) {
            NormalThemeListWrapper wrapper = (NormalThemeListWrapper) message.obj;
            // Replaces the live content with the cached content. The "27" filter applies here only
            // in publish mode.
            themeWrapper.data.content.clear();
            themeWrapper.data.content.addAll(wrapper.data.content);
            int length = themeWrapper.data.content.size();
            if (fromPublish) {
                for (int i = 0; i < length; i++) {
                    CycleItemBean bean = themeWrapper.data.content.get(i);
                    if ("27".equalsIgnoreCase(bean.id)) {
                        themeWrapper.data.content.remove(i);
                        break;
                    }
                }
            }
            updateList(true);
        }
    }

    private void updateList(boolean isSuccess) {
        refreshLayout.resetPosition();
        // Adds the search header at most once, relying on the 1-pixel header already counting as
        // one.
        if (fromPublish && listView.getHeaderViewsCount() < 2) {
            listView.addHeaderView(searchHeader);
        }
        // The adapter is created on the first update and then reused. setThemes always receives
        // the live content list.
        if (adapter == null) {
            adapter = new ThemeAdapter(this, fromPublish, circleId);
            listView.setAdapter(adapter);
        }
        if (isSuccess) {
            adapter.setThemes(themeWrapper.data.content);
        } else {
            CommonUtils.showToastCompat(this, "获取数据异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result with RESULT_OK is passed unchanged to this activity's caller, and then
        // this activity closes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
            setResult(Activity.RESULT_OK, data);
            exitActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                exitActivity();
                break;
            case R.id.ll_search:
                // The result comes back through onActivityResult under REQUEST_CODE_SEARCH.
                SearchThemeActivity.startForResult(this, circleId, REQUEST_CODE_SEARCH);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent event) {
        // Ignored in publish mode. Each item is checked, with no early exit, so every item whose
        // id string equals the event message gets is_attention set to 1 on success or 0 otherwise.
        if (event == null || fromPublish) {
            return;
        }
        List<CycleItemBean> list = themeWrapper.data.content;
        if (list == null || list.size() == 0) {
            return;
        }
        int length = list.size();
        for (int i = 0; i < length; i++) {
            CycleItemBean bean = list.get(i);
            if (TextUtils.equals(String.valueOf(bean.id), event.getMessage())) {
                bean.is_attention = event.isSuccess() ? 1 : 0;
            }
        }
        adapter.setThemes(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
