/*
 * Runs a screen where the user types a circle title, sees matching circles page by page, and can
 * create a new circle whose id and title are returned to the caller through setResult. Text edits
 * and the keyboard search action feed a 300 ms debounced task that resets to page 1 and calls
 * searchCircles, while scrolling to the end of the list while more pages exist increments page and
 * fetches the next one. The fields page, requesting, hasNextPage and searchSeq tie these paths
 * together: requesting stops the scroll listener from starting another page load, and each request
 * captures a sequence number so that responses from superseded requests are dropped. Emptying the
 * field clears the list instead of sending a request.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.NormalThemeListWrapper;
import cn.ralvitor.ecalendar.bean.net.SearchThemeWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ChineseLengthInputFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CircleClickListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.SearchAdapter;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * Passed to the adapter as its CircleClickListener, so createCircle below is this screen's handler
 * for that interface.
 */
public class SearchThemeActivity extends EFragmentActivity implements View.OnClickListener, CircleClickListener {
    private Activity activity;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backView;
    private EditText searchEdit;
    private ImageView clearView;
    private ETListView listView;
    private LoadingView loadingView;

    /**
     * Pending debounced search, kept so that a newer keystroke can cancel it before it runs.
     */
    private SearchDelayTask searchTask;

    private String cycleId = "";

    /**
     * Both are written by onScroll; lastVisibleIndex is one past the last visible position, so
     * first item 5 with 6 rows visible gives 11.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleIndex = 0;
    private boolean hasNextPage = false;
    private boolean requesting = false;
    /**
     * Bumped on every searchCircles call; a callback whose captured seq no longer equals it
     * returns without touching the UI.
     */
    private int searchSeq = 0;

    /**
     * One-based page sent with each search request; reset to 1 by each debounced search.
     */
    private int page = 1;
    private int pageSize = 10;

    private SearchAdapter adapter;
    private LoadingViewBottom bottomLoadingView;
    /**
     * Created while the activity is constructed on the main thread, so delayed search tasks run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The caller gets circle_id, circle_name, circle_image and is_city_circle in onActivityResult
     * under requestCode once a circle is created here.
     */
    public static void startForResult(Activity activity, String cycleId, int requestCode) {
        Intent intent = new Intent(activity, SearchThemeActivity.class);
        intent.putExtra("cycle_id", cycleId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_theme);
        activity = this;
        // Must run before initViews, because the adapter is built with cycleId.
        readIntent();
        initViews();
    }

    private void readIntent() {
        cycleId = getIntent().getStringExtra("cycle_id");
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        backView = findViewById(R.id.tv_back);
        searchEdit = findViewById(R.id.et_title);
        clearView = findViewById(R.id.iv_delete);
        listView = findViewById(R.id.lv_content);
        loadingView = findViewById(R.id.view_loading);

        bottomLoadingView = new LoadingViewBottom(this);
        // Footer stays hidden until a response reports another page.
        bottomLoadingView.setLoadingVisible(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 10 results and rows 4 to 9 visible, lastVisibleIndex is 4+6=10, which
                    // reaches getCount(), so the next page loads only while none is pending.
                    if (lastVisibleIndex >= adapter.getCount() && hasNextPage && !requesting) {
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                        // Without a keyword there is nothing to page through, so the list is
                        // simply cleared.
                        if (hasKeyword()) {
                            page++;
                            searchCircles(searchEdit.getText().toString());
                        } else {
                            resetSearch();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                SearchThemeActivity.this.firstVisibleItem = firstVisibleItem;
                SearchThemeActivity.this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });

        loadingView.hideLoading();

        applyGroupTheme(rootLayout);
        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // Caps input at the limit of 20, as ChineseLengthInputFilter measures length.
        InputFilter[] filter = {new ChineseLengthInputFilter(20)};
        searchEdit.setFilters(filter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }

                // A non-empty text waits for the debounce, whereas an empty one clears the results
                // at once without any request.
                if (!TextUtils.isEmpty(s.toString())) {
                    scheduleSearch(s.toString());
                } else {
                    resetSearch();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; any other action returns false, so default
                // editor handling still applies.
                boolean handled = actionId == EditorInfo.IME_ACTION_SEARCH;
                if (handled) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        scheduleSearch(searchEdit.getText().toString());
                    } else {
                        resetSearch();
                    }
                }
                return handled;
            }
        });

        // Built after the listeners are attached but before any scroll can reach the listener,
        // which reads adapter.getCount().
        adapter = new SearchAdapter(this, cycleId, this);
        listView.setAdapter(adapter);
    }

    /**
     * Clears the shown results and hides both loading indicators; page, hasNextPage, requesting
     * and any pending searchTask are left unchanged.
     */
    private void resetSearch() {
        adapter.clear();
        loadingView.hideLoading();
        bottomLoadingView.setLoadingVisible(View.GONE);
    }

    private void scheduleSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (searchTask != null) {
            // Removing the earlier task means that typing "a", "ab" and "abc" within 300 ms sends
            // a single search for "abc".
            handler.removeCallbacks(searchTask);
        }
        searchTask = new SearchDelayTask(keyword);
        handler.postDelayed(searchTask, 300);
    }

    class SearchDelayTask implements Runnable {
        private String keyword;

        public SearchDelayTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Each new keyword restarts at page 1, so its results replace the list instead of
            // being appended.
            page = 1;
            searchCircles(keyword);
        }
    }


    private void searchCircles(final String keyword) {
        // Incremented before the keyword check, so even a call that returns early invalidates any
        // response still in flight.
        final int seq = ++searchSeq;
        if (!hasKeyword()) {
            return;
        }
        if (!CommonUtils.isContextAlive(activity))
            return;

        loadingView.showLoading();

        // Cleared again in both the success and error callbacks of the latest request.
        requesting = true;
        final HashMap<String, String> params = new HashMap<>();
        params.put("title", keyword);
        params.put("page", String.valueOf(page));
        // Shared request parameters are added on top of title and page.
        CommonParams.addCommonParams(this, params);

        NetRequestHelper.getObject("", this, "https://client.example/api/life/circle/search?", params, NormalThemeListWrapper.class, new NetRequestHelper.NetCallback<NormalThemeListWrapper>() {
            @Override
            public void onSuccess(NormalThemeListWrapper normalThemeListWrapper) {
                if (!CommonUtils.isContextAlive(activity))
                    return;
                if (seq != searchSeq)
                    return;

                // The field may have been emptied while the request was pending, in which case the
                // results are discarded.
                if (!hasKeyword()) {
                    return;
                }

                if (normalThemeListWrapper.status == 1000) {
                    // drop the first circle whose id is "27" from the results
                    int index = 0;
                    // Length is read once, but the loop breaks right after the removal, so it
                    // never indexes the shortened list past its end.
                    int length = normalThemeListWrapper.data.content.size();
                    for (index = 0; index < length; index++) {
                        if ("27".equalsIgnoreCase(normalThemeListWrapper.data.content.get(index).id)) {
                            normalThemeListWrapper.data.content.remove(index);
                            break;
                        }
                    }

                    hasNextPage = normalThemeListWrapper.data.has_next;
                    // The footer is added at most once; after that, only its visibility changes
                    // between responses.
                    if (hasNextPage && listView.getFooterViewsCount() < 1) {
                        listView.addFooterView(bottomLoadingView);
                    }
                    bottomLoadingView.setLoadingVisible(hasNextPage ? View.VISIBLE : View.GONE);

                    // Page 1 replaces the list and passes the keyword to the adapter; later pages
                    // are appended.
                    if (page == 1) {
                        adapter.setSearchResult(normalThemeListWrapper.data.content, keyword);
                    } else {
                        adapter.appendItems(normalThemeListWrapper.data.content);
                    }
                } else {
                    // Undoes the scroll listener's page++ so the same page is retried, e.g. a
                    // failed page 3 drops back to 2 and the next scroll asks for 3 again.
                    if (page > 1) {
                        page--;
                    }
                    bottomLoadingView.setLoadingVisible(View.GONE);
                    CommonUtils.showToastCompat(activity, normalThemeListWrapper.desc);
                }
                requesting = false;
                loadingView.hideLoading();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!CommonUtils.isContextAlive(activity))
                    return;
                // Errors from superseded requests are ignored, just as their results are.
                if (seq != searchSeq)
                    return;
                if (page > 1) {
                    page--;
                }
                requesting = false;
                bottomLoadingView.setLoadingVisible(View.GONE);
                CommonUtils.showToastCompat(activity, ApplicationManager.getInstance().getString(R.string.net_error));
                loadingView.hideLoading();
            }

            @Override
            public void onCache(NormalThemeListWrapper normalThemeListWrapper) {

            }
        });
    }

    /**
     * Reads the live field, not the keyword captured by a request.
     */
    private boolean hasKeyword() {
        return !TextUtils.isEmpty(searchEdit.getText().toString());
    }

    private void clearKeyword() {
        // setText("") fires afterTextChanged, which hides the clear button and calls resetSearch.
        searchEdit.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearKeyword();
                }
                break;
            case R.id.tv_back:
                exitActivity();
                break;
        }
    }

    @Override
    public void createCircle(String name) {
        loadingView.showLoading();

        requesting = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("title", name);
        CommonParams.addCommonParams(this, params);

        NetRequestHelper.postObject("", this, "https://client.example/api/life/circle/create?", params, SearchThemeWrapper.class, new NetRequestHelper.NetCallback<SearchThemeWrapper>() {
            @Override
            public void onSuccess(SearchThemeWrapper searchThemeWrapper) {
                if (!CommonUtils.isContextAlive(activity))
                    return;

                if (searchThemeWrapper.status == 1000) {
                    // On status 1000 the new id and title are returned, with circle_image always
                    // empty and is_city_circle always 0.
                    Intent data = new Intent();
                    data.putExtra("circle_id", searchThemeWrapper.data.circle_id);
                    data.putExtra("circle_name", searchThemeWrapper.data.circle_title);
                    data.putExtra("circle_image", "");
                    data.putExtra("is_city_circle", 0);
                    setResult(RESULT_OK, data);
                    // Closes the screen only on success; on a failure status the server's desc is
                    // shown and the user stays here.
                    exitActivity();
                } else {
                    CommonUtils.showToastCompat(activity, searchThemeWrapper.desc);
                }
                requesting = false;
                loadingView.hideLoading();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!CommonUtils.isContextAlive(activity))
                    return;
                requesting = false;
                // Network failures show this fixed message rather than a server description.
                CommonUtils.showToastCompat(activity, "创建失败");
                loadingView.hideLoading();
            }

            @Override
            public void onCache(SearchThemeWrapper searchThemeWrapper) {

            }
        });
    }
}
