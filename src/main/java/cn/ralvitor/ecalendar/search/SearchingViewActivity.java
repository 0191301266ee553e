/*
 * Runs the search entry screen: an edit box prefilled with a suggested keyword, a list of past
 * typed searches, a cloud of hot keywords and up to three reward tiers tied to today's search
 * count. onCreate first renders task info cached in HistoryCacheManager, then requests fresh task
 * info, loads stored hint keywords and replaces them with server hot words when any arrive. Every
 * search goes through openSearchResult, which records a from code and starts SearchWebViewActivity
 * for a result. onActivityResult reads the returned status, bumps a local search counter, relabels
 * the reward rows and reloads from the network only near a tier or after several unsynced
 * searches. The activity registers with EventBus in onCreate, unregisters in onDestroy, and
 * reloads task info on each SyncEvent.
 */
package cn.ralvitor.ecalendar.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchHintKeyword;
import cn.ralvitor.ecalendar.bean.gson.search.SearchHotWordResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchTaskInfoBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchTaskInfoResponseBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchTaskRewardBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.SimpleTextWatcher;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.search.net.SearchNet;
import cn.ralvitor.ecalendar.search.ui.tabflowlayout.TabFlowLayout;
import cn.ralvitor.ecalendar.search.ui.tabflowlayout.TagAdapter;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SearchingViewActivity extends EFragmentActivity {
    /**
     * Extra key for whether to raise the keyboard; onCreate reads it with a default of true,
     * onActivityResult reads it from the result intent with a default of false.
     */
    public static final String EXTRA_SHOW_KEYBOARD = "KEY_SHOW_KEYBOARD";
    /**
     * Key under which loadTaskInfo stores the last task info JSON, read back in onCreate so the
     * panels can be drawn before the network answers.
     */
    private static final String CACHE_KEY = "SearchTaskInfoResponseBeanV2";
    /**
     * The beginner tip stays on screen for 10 seconds after initViews shows it.
     */
    private static final long HINT_HIDE_DELAY_MS = 10000;
    
    private Context appContext;
    private ViewGroup toolbarParent;
    private ImageView backImage;
    private EditText searchEditText;
    private TextView keyboardSwitchView;
    private View clearView;
    private View searchView;
    private ViewGroup hotContainer;
    private TextView beginnerTipView;
    private LoadingView loadingView;
    private View historyClearView;
    private LinearLayout taskInfoContainer;
    private LinearLayout historyContainer;
    private LinearLayout historyView;
    private TabFlowLayout tabFlowLayout;

    private SearchHistory historyManager;
    private HistoryCacheManager cacheManager;
    private SearchTaskInfoResponseBean taskInfoResponse;
    /**
     * One slot per rendered reward row, at most three; renderTaskInfo rebuilds it, and a null
     * reward entry leaves its slot null.
     */
    private TextView[] rewardCountViews;

    /**
     * Hint keyword shown in the edit box; starts as an empty keyword, and doSearch compares the
     * typed text against it to decide whether the search counts as recommended.
     */
    private SearchHintKeyword currentKeyword = new SearchHintKeyword();
    /**
     * Ordered hint keywords from SearchHintStore or the server hot word call; the first entry is
     * the one put into the edit box.
     */
    private List<SearchHintKeyword> historyKeywords = new LinkedList<>();
    private List<SearchTaskRewardBean> rewardList = new LinkedList<>();
    
    /**
     * From code of the current search flow: first taken from the "currentFrom" extra, then
     * overwritten by openSearchResult with 1 (recommended hint), 2 (hot keyword) or 3 (typed or
     * history entry); onActivityResult branches on it.
     */
    private int currentFrom = 1;
    /**
     * Today's search count, reset to the server's today_search_num by renderTaskInfo and raised
     * locally in onActivityResult between syncs.
     */
    private int todaySearchNum = 0;
    /**
     * today_search_num as of the last cache read or server success; onActivityResult forces a
     * reload once the local count is 4 or more above it.
     */
    private int lastSyncedSearchNum = 0;

    /**
     * Launch helper that only sets the keyboard extra, so currentFrom keeps its default of 1.
     */
    public static void start(Context context, boolean withKeyboard) {
        Intent intent = new Intent(context, SearchingViewActivity.class);
        intent.putExtra(EXTRA_SHOW_KEYBOARD, withKeyboard);
        context.startActivity(intent);
    }

    /**
     * Shows the clear button only while the box holds text; it also reacts to programmatic setText
     * calls such as showCurrentKeyword.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
            clearView.setVisibility(visibility);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.view_toolbar_search);
        historyManager = SearchHistory.getInstance(appContext);
        cacheManager = HistoryCacheManager.getInstance(appContext);
        // currentFrom must be read before initViews, which uses it to decide whether to show the
        // beginner tip.
        currentFrom = getIntent().getIntExtra("currentFrom", currentFrom);
        
        boolean showKeyboard = getIntent().getBooleanExtra(EXTRA_SHOW_KEYBOARD, true);

        initViews();
        applyGroupTheme(toolbarParent);
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        
        String cachedJson = "";
        // The third column of the first row is taken as the cached JSON; the cursor is closed in
        // finally even if reading fails.
        Cursor cursor = cacheManager.queryHistory(CACHE_KEY);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cachedJson = cursor.getString(2);
                }
            } finally {
                cursor.close();
            }
        }
        // Cached data is drawn immediately so the panels are not empty while loadTaskInfo runs;
        // renderTaskInfo also sets todaySearchNum from it.
        if (!TextUtils.isEmpty(cachedJson)) {
            SearchTaskInfoResponseBean cachedInfo = 
                    JsonUtils.getGson().fromJson(cachedJson, SearchTaskInfoResponseBean.class);
            if (cachedInfo != null && cachedInfo.data != null) {
                lastSyncedSearchNum = cachedInfo.data.today_search_num;
            }
            renderHotKeywords(cachedInfo);
            renderTaskInfo(cachedInfo);
        }

        // Asynchronous; on success it overwrites the cached rendering and the sync baseline.
        loadTaskInfo();
        // Stored hints are loaded first so the box has a keyword even if the hot word request
        // below fails.
        loadHistory();
        if (!historyKeywords.isEmpty()) {
            currentKeyword = historyKeywords.get(0);
        }
        // Removing before adding keeps exactly one copy of the watcher attached.
        searchEditText.removeTextChangedListener(textWatcher);
        searchEditText.addTextChangedListener(textWatcher);
        // Adding the watcher first means this setText already updates the clear button's
        // visibility.
        showCurrentKeyword();
        if (showKeyboard) {
            CommonUtils.showKeyboard(searchEditText);
        }
        renderHistory(historyManager.getHistory());

        // Server hot words replace the hint list only when the reply has keywords; the first one
        // becomes the current keyword and refills the box. onCache and onError do nothing, so the
        // stored hints stay in place on failure.
        SearchNet.getSearchHotWord(getApplicationContext(), new NetRequestHelper.NetCallback<SearchHotWordResultBean>() {
            @Override
            public void onSuccess(SearchHotWordResultBean resultBean) {
                super.onSuccess(resultBean);
                if (!resultBean.data.keywords.isEmpty()) {
                    historyKeywords.clear();
                    historyKeywords.addAll(resultBean.data.keywords);
                }
                if (!historyKeywords.isEmpty()) {
                    currentKeyword = historyKeywords.get(0);
                }
                showCurrentKeyword();
            }

            @Override
            public void onCache(SearchHotWordResultBean data) {

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
        
        String mOther = "";
        setAnalyticsInfo(mOther, -3L, 28, 0, "", "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result intent, putonType stays 0, so none of the counting branches below change
        // todaySearchNum.
        boolean keyboardVisible = false;
        int putonType = 0;
        if (data != null) {
            keyboardVisible = data.getBooleanExtra(SearchingViewActivity.EXTRA_SHOW_KEYBOARD, false);
            putonType = data.getIntExtra("EXTRA_SEARCH_STATUS", 0);
            data.getStringExtra("EXTRA_KEYWORD");
        }
        if (keyboardVisible) {
            CommonUtils.showKeyboard(searchEditText);
        }

        // Set when any reward tier is between 0 and 2 searches ahead of the local count.
        boolean needRefresh = false;
        // A putonType of 2 counts one more search in every branch. For a recommended hint (from 1)
        // any non-zero status consumes the hint: it is removed, the next one is shown and the
        // shortened list is saved.
        if (currentFrom == 3 && putonType == 2) {
            todaySearchNum = todaySearchNum + 1;
        } else if (currentFrom == 1 && putonType != 0) {
            historyKeywords.remove(currentKeyword);
            currentKeyword = getDefaultKeyword();
            showCurrentKeyword();
            SearchHintStore.getInstance(appContext).saveHintKeywords(historyKeywords);
            if (putonType == 2) {
                todaySearchNum = todaySearchNum + 1;
            }
        } else if (currentFrom == 2 && putonType != 0) {
            // Hot keyword searches re-fetch task info from the server; the local label rewrite
            // below is skipped for this case.
            loadTaskInfo();
            if (putonType == 2) {
                todaySearchNum = todaySearchNum + 1;
            }
        }
        // Re-labels the reward rows from the local counter without a network call. The last
        // non-null reward's search_num is the cap for the shown count, which assumes the list is
        // in ascending order of search_num.
        if (taskInfoResponse != null && taskInfoResponse.data != null &&
                taskInfoResponse.data.search_task_rewards != null &&
                taskInfoResponse.data.search_task_rewards.size() != 0) {
            List<SearchTaskRewardBean> beanList = taskInfoResponse.data.search_task_rewards;
            int maxSearchCount = 0;
            // Keeps the search_num of the last non-null tier, not the largest value found.
            for (SearchTaskRewardBean reward : beanList) {
                if (reward != null) maxSearchCount = reward.search_num;
            }
            int index = 0;
            for (SearchTaskRewardBean bean : beanList) {
                if (rewardCountViews.length <= index) {
                    break;
                }
                if (bean == null || rewardCountViews[index] == null) {
                    index++;
                    continue;
                }

                // Example: tiers 3, 5, 10 and todaySearchNum 12 give maxSearchCount 10, so every
                // row is labelled with 10 against its own search_num.
                if (currentFrom != 2 || putonType == 0) {
                    int currentSearchCount = todaySearchNum > maxSearchCount ? maxSearchCount : todaySearchNum;
                    String label = appContext.getString(R.string.search_count, currentSearchCount, bean.search_num);
                    rewardCountViews[index].setText(label);
                }
                // Example: a tier at 5 with todaySearchNum 3 gives diff 2, so a refresh is
                // requested.
                int diff = bean.search_num - todaySearchNum;
                if (diff >= 0 && diff <= 2) {
                    needRefresh = true;
                }
                index++;
            }
        }
        // Example: lastSyncedSearchNum 2 and todaySearchNum 6 give a gap of 4, so a counted search
        // triggers a sync even far from any tier.
        if (putonType == 2
                && (needRefresh
                || todaySearchNum - lastSyncedSearchNum >= 4)) {
            // Here putonType is already 2, so this reduces to currentFrom != 2; hot keyword
            // searches already called loadTaskInfo above and would otherwise fetch twice. The
            // baseline is updated either way.
            if (currentFrom != 2 || putonType == 0) {
                loadTaskInfo();
            }
            lastSyncedSearchNum = todaySearchNum;
        }
        // Recommended searches never add a history entry, so the list is only re-read for the
        // other from codes.
        if (currentFrom != 1) {
            renderHistory(historyManager.getHistory());
        }
        // Selecting the whole text lets the next keystroke replace it.
        String text = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            searchEditText.setSelection(0, text.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -3L, 28, 0, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including when the result
        // page opens.
        if (searchEditText != null) {
            CommonUtils.hideKeyboardForEdit(searchEditText);
        }
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Errors are ignored, leaving whatever was drawn before. On success the JSON is cached with
     * the current time, the sync baseline is reset, and both panels are redrawn; renderTaskInfo
     * then resets todaySearchNum to the server value, discarding local increments.
     */
    private void loadTaskInfo() {
        SearchNet.getSearchTaskInfo(this, new RequestCollector.ExtendedListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(Object errorObject) {
            }

            @Override
            public void onSuccess(Object bean) {
                taskInfoResponse = (SearchTaskInfoResponseBean) bean;
                if (bean != null) {
                    cacheManager.saveHistory(CACHE_KEY, JsonUtils.getGson().toJson(bean),
                            System.currentTimeMillis());
                }
                if (taskInfoResponse != null && taskInfoResponse.data != null) {
                    lastSyncedSearchNum = taskInfoResponse.data.today_search_num;
                }
                renderTaskInfo(taskInfoResponse);
                renderHotKeywords(taskInfoResponse);
            }
        });
    }

    /**
     * Written only by the global layout listener in initViews and read by the keyboard switch
     * click to choose between hiding and showing.
     */
    private boolean keyboardVisible = false;

    /**
     * setCompoundDrawables draws nothing without bounds, so they are set to the drawable's minimum
     * size; the up arrow marks an open keyboard.
     */
    private void updateKeyboardArrow(boolean show) {
        Drawable drawable = getResources().getDrawable(show ? R.drawable.icon_search_arrow_up : R.drawable.icon_search_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        keyboardSwitchView.setCompoundDrawables(null, null, drawable, null);
    }

    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            beginnerTipView.setVisibility(View.GONE);
        }
    };

    private void initViews() {
        toolbarParent = findViewById(R.id.parent_toolbar_search);
        beginnerTipView = findViewById(R.id.beginner_tip_view);
        int tipColor = getResources().getColor(R.color.black_80);
        CommonUtils.applyTextViewStyle(beginnerTipView,
                4,
                tipColor,
                tipColor);
        beginnerTipView.setText(R.string.search_view_tip);

        // Only from codes 4 and 5 show the tip, and hideTipRunnable hides it after
        // HINT_HIDE_DELAY_MS.
        if (currentFrom == 4 || currentFrom == 5) {
            beginnerTipView.setVisibility(View.VISIBLE);
            beginnerTipView.postDelayed(hideTipRunnable, HINT_HIDE_DELAY_MS);
        }
        
        keyboardSwitchView = findViewById(R.id.tv_keyboard_switch);
        keyboardSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardVisible) {
                    MLog.d("当前键盘展示，点击收起键盘");
                    CommonUtils.hideKeyboardForEdit(searchEditText);
                } else {
                    MLog.d("当前键盘隐藏，点击展开键盘");
                    CommonUtils.showKeyboard(searchEditText);
                }
            }
        });

        // Treats the keyboard as open when the root view is taller than the visible window frame
        // by at least the threshold in dp (100, plus 48 from Lollipop on). Example: at density 3
        // the 148 dp threshold is 444 px; a root of 2340 px and a visible frame of 1500 px differ
        // by 840, so the keyboard counts as open. The arrow changes only on transitions.
        toolbarParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDp = 100;
            private final int keyboardThresholdDp = 100  // 5.0及以上加状态栏高度
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect visibleRect = new Rect();

            @Override
            public void onGlobalLayout() {
                // 只是个假定值, 乘以屏幕像素密度获取屏幕真实高度参考值
                int d0 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        keyboardThresholdDp,
                        toolbarParent.getResources().getDisplayMetrics());
                toolbarParent.getWindowVisibleDisplayFrame(visibleRect);
                // 此处代表屏幕除去状态栏+系统底栏的可用真实高度
                final int nd = visibleRect.bottom - visibleRect.top;
                // 此处是当前内容根的高度+状态栏高度
                final int rv = toolbarParent.getRootView().getHeight();
                final int h = rv - nd;
                final boolean visible = h >= d0;
                if (keyboardVisible && !visible) {
                    updateKeyboardArrow(false);
                } else if (!keyboardVisible && visible) {
                    updateKeyboardArrow(true);
                }
                keyboardVisible = visible;
            }
        });

        loadingView = findViewById(R.id.loading_view);
        clearView = findViewById(R.id.view_clear);
        historyView = findViewById(R.id.search_history_view);
        taskInfoContainer = findViewById(R.id.task_info_container);
        historyContainer = findViewById(R.id.search_history_container);
        historyClearView = findViewById(R.id.history_clear_view);
        searchView = findViewById(R.id.view_search);
        backImage = findViewById(R.id.img_tool_back);
        searchEditText = findViewById(R.id.edt_tool_search);
        tabFlowLayout= findViewById(R.id.tabFlowLayout);
        hotContainer = findViewById(R.id.ll_hot);
        // Emptying the text lets textWatcher hide the clear button again.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("click", -301L, 28, 0, "", "");
                performSearch();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        historyClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through historyManager, and the list is re-read from it so the
                // container hides.
                historyManager.clearHistory();
                renderHistory(historyManager.getHistory());
            }
        });

        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearch = true;
                }
                if (isSearch) {
                    performSearch();
                }
                return isSearch;
            }
        });
    }

    /**
     * Shows the task panel only when the response holds a non-empty reward list; otherwise it
     * hides it and leaves rewardCountViews and todaySearchNum unchanged.
     */
    private void renderTaskInfo(SearchTaskInfoResponseBean taskInfoResponse) {
        boolean found = false;
        if (taskInfoResponse != null && taskInfoResponse.data != null &&
                taskInfoResponse.data.search_task_rewards != null &&
                taskInfoResponse.data.search_task_rewards.size() > 0) {
            found = true;
        }
        taskInfoContainer.setVisibility(found ? View.VISIBLE : View.GONE);
        if (!found) {
            return;
        }
        
        List<SearchTaskRewardBean> rewards = taskInfoResponse.data.search_task_rewards;
        int size = rewards.size();
        // Only the first three tiers get rows.
        if (size >3) {
            size = 3;
        }

        // Rows are rebuilt from scratch so repeated renders from cache, network or sync do not
        // stack duplicates.
        taskInfoContainer.removeAllViews();
        rewardCountViews = new TextView[size];
        // The server count also becomes the container's tag.
        todaySearchNum = taskInfoResponse.data.today_search_num;
        taskInfoContainer.setTag(todaySearchNum);
        for (int i = 0; i < size; i++) {
            final SearchTaskRewardBean bean = rewards.get(i);
            // A null entry leaves its slot in rewardCountViews null, which onActivityResult then
            // skips.
            if (bean == null) {
                continue;
            }
            View view = getLayoutInflater().inflate(R.layout.item_search_task, taskInfoContainer, false);
            final TextView countView = view.findViewById(R.id.search_count_view);
            countView.setTag(bean);
            rewardCountViews[i] = countView;
            final View receiveCoinView = view.findViewById(R.id.receive_coin_view);
            final TextView coinTextView = view.findViewById(R.id.tv_receive_coin);
            final ImageView coinIconView = view.findViewById(R.id.iv_receive_coin);
            String countText = appContext.getString(R.string.search_count, todaySearchNum, bean.search_num);
            countView.setText(countText);
            String coinText;
            @ColorRes int colorRes;
            // Button state per tier: already received shows color_c6c6c6 with no coin icon,
            // receivable shows the reward amount in the theme color, and anything else shows the
            // go-search text in color_fe6c3e.
            if (bean.had_receive) {
                coinText  = appContext.getString(R.string.received);
                colorRes = R.color.color_c6c6c6;
            } else if (bean.can_receive) {
                coinText = appContext.getString(R.string.coin_receive_amount, bean.reward_coin);
                colorRes = R.color.color_theme;
            } else {
                coinText = appContext.getString(R.string.go_search, bean.reward_coin);
                colorRes = R.color.color_fe6c3e;
            }
            coinIconView.setVisibility(bean.had_receive ? View.GONE : View.VISIBLE);
            coinTextView.setText(coinText);
            receiveCoinView.setBackgroundDrawable(createRoundedBackground(colorRes));
            // Users who are not logged in are sent to the login screen. A receivable tier shows
            // the loading view and claims the reward; otherwise the click runs a search with the
            // current box text. bean and the tag are the same object, so a successful claim makes
            // later clicks search instead.
            receiveCoinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchTaskRewardBean targetBean = (SearchTaskRewardBean)countView.getTag();
                    if (!SyncSettings.LoginHelper.isLoggedIn(appContext)) {
                        startActivity(new Intent(SearchingViewActivity.this, RegistAndLoginActivity.class));
                    } else if (bean.can_receive){
                        loadingView.showLoading();
                        receiveReward(receiveCoinView, coinTextView, coinIconView, targetBean);
                    } else {
                        performSearch();
                    }
                }
            });

            taskInfoContainer.addView(view);
        }
    }
    
    private void receiveReward(final View rewardView,
                               final TextView coinTextView,
                               final ImageView coinIconView,
                               final SearchTaskRewardBean reward) {
        // Claims by the tier's search_num. Only status 1000 counts as success: the bean is marked
        // not receivable, the button greys out and a dialog shows the coins, or 0 without data.
        // Any other status shows a failure toast with the server desc appended when present. The
        // loading view is hidden on every outcome.
        SearchNet.postReceiveReward(this, reward.search_num, new NetRequestHelper.NetCallback<GiftGoldResultBean>() {
            @Override
            public void onCache(GiftGoldResultBean data) {

            }

            @Override
            public void onSuccess(GiftGoldResultBean data) {
                super.onSuccess(data);
                loadingView.hideLoading();
                if (data == null || data.status != 1000) {
                    String desc = data != null ? ("："+data.desc) : "";
                    Toast.makeText(SearchingViewActivity.this, "领取失败"+desc, Toast.LENGTH_SHORT).show();
                } else {
                    reward.can_receive = false;
                    rewardView.setBackgroundDrawable(createRoundedBackground(R.color.color_c6c6c6));
                    coinTextView.setText(R.string.received);
                    coinIconView.setVisibility(View.GONE);
                    int coin = data.data != null ? data.data.reward_coin : 0;
                    ReadAwardUtils.showConsultCoinDialog(SearchingViewActivity.this, coin, "领取成功");
                }
                // Status 8010 additionally re-fetches task info so the rows reflect the server
                // state.
                if (data != null && data.status == 8010) {
                    loadTaskInfo();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                loadingView.hideLoading();
                Toast.makeText(SearchingViewActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void performSearch() {
        String keyword = searchEditText.getText().toString().trim();
        doSearch(keyword);
    }

    private void doSearch(String keyword) {
        // Empty or whitespace-only input only shows a toast.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(appContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: hint "Weather" and typed "weather" match ignoring case, so the search is sent
        // as from 1 with the hint's id and is not added to history; other text is recorded in
        // history and sent as from 3 with an empty skid.
        boolean recommend = keyword.equalsIgnoreCase(currentKeyword.getKeyword());
        String skid = recommend ? (currentKeyword.getId() + "") : "";
        if (!recommend) {
            historyManager.addHistory(keyword);
            renderHistory(historyManager.getHistory());
        }
        openSearchResult(keyword, skid, recommend ? 1 : 3);
        
    }

    private void loadHistory() {
        SearchHintStore store = SearchHintStore.getInstance(appContext);
        List<SearchHintKeyword> list = store.loadHintKeywords();
        // An empty stored list leaves the current hints untouched rather than clearing them.
        if (!list.isEmpty()) {
            historyKeywords.clear();
            historyKeywords.addAll(list);
        }
    }

    /**
     * After a hint is consumed this yields the next one, or an empty keyword when none remain.
     */
    private SearchHintKeyword getDefaultKeyword() {
        SearchHintKeyword verifiedKeyword = new SearchHintKeyword();
        return historyKeywords.isEmpty() ? verifiedKeyword
                : historyKeywords.get(0);
    }

    /**
     * Hides the history block for null or empty input; otherwise rebuilds one row per entry in
     * list order.
     */
    private void renderHistory(List<String> history) {
        boolean found = false;
        if (history != null && history.size() > 0) {
            found = true;
        }
        historyContainer.setVisibility(found ? View.VISIBLE : View.GONE);
        if (!found) {
            return;
        }

        int size = history.size();
        historyView.removeAllViews();

        for (int i = 0; i < size; i++) {
            final View view = getLayoutInflater().inflate(R.layout.item_search, historyView, false);
            TextView tvContent = view.findViewById(R.id.tv_content);
            View deleteView = view.findViewById(R.id.history_delete_view);
            String hisKey = history.get(i);
            tvContent.setText(hisKey);
            view.setTag(hisKey);
            // Tapping a row re-adds the keyword through historyManager, redraws the list from it,
            // and searches with from 3 and no skid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = (String) view.getTag();
                    historyManager.addHistory(keyword);
                    renderHistory(historyManager.getHistory());
                    openSearchResult(keyword, "", 3);
                }
            });
            // Deletion removes just this row instead of redrawing, and hides the block when the
            // last row goes.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = (String) view.getTag();
                    historyView.removeView(view);
                    historyManager.removeHistory(keyword);
                    if (historyView.getChildCount() == 0) {
                        historyContainer.setVisibility(View.GONE);
                    }
                }
            });
            historyView.addView(view);
        }
    }

    private void renderHotKeywords(final SearchTaskInfoResponseBean taskInfoResponse) {
        // Cleared first so a redraw with no hot keywords leaves the layout empty.
        tabFlowLayout.removeAllViews();
        if (taskInfoResponse != null && taskInfoResponse.data != null
                && taskInfoResponse.data.hot_keywords != null && taskInfoResponse.data.hot_keywords.size() > 0) {
            hotContainer.setVisibility(View.VISIBLE);

            final TagAdapter<SearchTaskInfoBean.SearchKeyword> adapter = new TagAdapter<SearchTaskInfoBean.SearchKeyword>(
                    taskInfoResponse.data.hot_keywords) {

                @Override
                public View getView(int position, SearchTaskInfoBean.SearchKeyword data) {
                    TextView temporaryView;
                    // A null entry still needs a view so adapter positions stay aligned, so it
                    // gets an empty zero-height TextView.
                    if (data == null) {
                        temporaryView = new TextView(appContext);
                        temporaryView.setHeight(0);
                        return temporaryView;
                    }
                    temporaryView = (TextView) getLayoutInflater().inflate(R.layout.view_hotword, tabFlowLayout, false);
                    temporaryView.setText(data.keyword);
                    try {
                        // A view event is reported only for ids that parse as a non-zero long;
                        // parse failures are caught and printed.
                        if (!TextUtils.isEmpty(data.id) && Long.valueOf(data.id) != 0) {
                            JSONObject json = new JSONObject();
                            json.put("from", "search");
                            EventReporter.report("view",
                                    Long.valueOf(data.id),
                                    28,
                            0,
                            "",
                            json.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return temporaryView;
                }
            };
            tabFlowLayout.setAdapter(adapter);
            tabFlowLayout.setOnSelectListener(new TabFlowLayout.OnSelectListener() {
                @Override
                public void onSelect(int position) {
                    // Selecting a tag searches with from 2, passing the keyword's id as skid, then
                    // reports a click under the same id rule as views.
                    SearchTaskInfoBean.SearchKeyword keyword = adapter.getItem(position);
                    if (keyword != null && !TextUtils.isEmpty(keyword.keyword)) {
                        openSearchResult(keyword.keyword, keyword.id, 2);
                    }
                    try {
                        if (keyword != null && !TextUtils.isEmpty(keyword.id) && Long.valueOf(keyword.id) != 0) {
                            JSONObject json = new JSONObject();
                            json.put("from", "search");
                            EventReporter.report("click",
                                    Long.valueOf(keyword.id),
                                    28,
                            0,
                            "",
                            json.toString());
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }
            });
        } else {
            hotContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Storing the from code here is what lets onActivityResult decide how to count the search that
     * comes back.
     */
    private void openSearchResult(String keyword, String skid, int from) {
        this.currentFrom = from;
        SearchWebViewActivity.startActivityForSearch(this, keyword, skid, from);
    }

    /**
     * Delivered on the main thread, so loadTaskInfo and the redraws it triggers run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        if (event != null) {
            loadTaskInfo();
        }
    }

    private void showCurrentKeyword() {
        // A null keyword still clears the box through setText, but no selection is made; otherwise
        // the whole hint is selected so typing replaces it.
        String keyword = currentKeyword.getKeyword();
        searchEditText.setText(keyword);
        int length = keyword == null ? 0 : keyword.length();
        if (length > 0) {
            searchEditText.setSelection(0, length);
        }
    }

    /**
     * Solid fill in the given color resource with 4 dp rounded corners, used for the reward
     * buttons.
     */
    private Drawable createRoundedBackground(@ColorRes int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(colorRes));
        drawable.setCornerRadius(CommonUtils.dpToPx(this, 4.0F));
        return drawable;
    }
}
