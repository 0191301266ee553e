/*
 * Shows one user's questions as a paged list, requesting 20 items per page from QuestionApi with a
 * timestamp cursor. Loading starts in onActivityCreated once a user id is known, whether from the
 * arguments, from the stored uid when is_self is set, or from a later setUserId call. Each
 * response goes through handlePageResult into LifeQuestionAdapter and the ScrollLoadListener, and
 * then decides whether the shared no-data view appears as an empty state or a retry prompt. After
 * a scroll settles, on resume, when the tab becomes visible and after each page, adjustListHeight
 * passes the list to ExposureUtil.reportExposure. The no-data overlay handles single taps itself
 * and forwards every other touch to the list underneath.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuestionMainPageBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.QuestionApi;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.ScrollLoadListener;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 个人详情页提问tabfragment
 */
public class LifeQuestionFragment extends EBaseFragment {

    private TextView emptyHintView;
    private LoadingView loadingView;
    private View noDataView;
    private RecyclerView recyclerView;
    private LifeQuestionAdapter adapter;
    private View rootView;

    /**
     * When true, readArguments replaces userId with the stored uid, and setUserId ignores every
     * call.
     */
    private boolean isSelf = false;
    private String userId;

    private ScrollLoadListener scrollListener = null;
    /**
     * Cursor sent with each page request. It is reset to 0 for page 1 and replaced by the
     * timestamp of each non-empty page, so page 2 continues from page 1's value.
     */
    private long timestamp = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_life_question, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: isSelf must be read before setupList builds the adapter. setupList must
        // also run before loadPage, which calls scrollListener.startLoading.
        readArguments();
        setupList();
        showLoading();
        /*
         * userId 为空且不是自己的页面时，等待外部调用 setUserId 设置 userId 后再加载列表
         * */
        if (!TextUtils.isEmpty(userId) || isSelf) {
            // Without an id on someone else's page the loading view stays up until setUserId
            // supplies the id.
            loadPage(1);
        }
    }


    /**
     * Only the first non-empty id on a non-self page triggers a page-1 load. Later calls, and
     * calls with an empty id, change nothing.
     */
    public void setUserId(String userId) {
        //仅在尚未设置 userId 时触发加载
        if (TextUtils.isEmpty(this.userId) && !isSelf) {
            if (!TextUtils.isEmpty(userId)) {
                this.userId = userId;
                loadPage(1);
            }
        }
    }

    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userId = bundle.getString("userId");
            isSelf = bundle.getBoolean("is_self", false);
            if (!TextUtils.isEmpty(userId)) {
                this.userId = userId;
            }
            if (isSelf) {
                // For the user's own page the stored uid overrides any userId argument.
                this.userId = UserPrefs.getInstance(activity).getUserUid();
            }
        }
    }


    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingView = rootView.findViewById(R.id.loading);
        emptyHintView = rootView.findViewById(R.id.tv_empty_hint);
        noDataView = rootView.findViewById(R.id.ll_no_data);
    }

    /**
     * 配置list
     */
    private void setupList() {
        scrollListener = new ScrollLoadListener() {
            @Override
            public boolean canLoadMore(int currentLastPosition) {
                return adapter.isLastPosition(currentLastPosition);
            }

            @Override
            public void onLoadPage(int page) {
                loadPage(page);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustListHeight();
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LifeQuestionAdapter(activity, isSelf);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        setupTouchListener();
        adjustLoadingLayout();
    }

    /**
     * 设置loading居上
     */
    private void adjustLoadingLayout() {
        // Applied only if the loading view's first child is a LinearLayout. The indicator is then
        // centered horizontally and placed 100dp from the top instead of at the default position.
        View view = loadingView.getChildAt(0);
        if (view instanceof LinearLayout) {
            LinearLayout layoutLoading = (LinearLayout) view;
            layoutLoading.setGravity(Gravity.CENTER_HORIZONTAL);
            layoutLoading.setPadding(0, CommonUtils.dpToPx(activity, 100), 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustListHeight();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The visibility hint can arrive before onCreateView has run, so there may be no list
            // to measure yet.
            if (recyclerView != null) {
                adjustListHeight();
            }
        }
    }


    /**
     * 分页加载数据
     */
    private void loadPage(final int page) {
        // Requests need a live activity, so a detached fragment loads nothing.
        if (activity == null || !isAdded()) {
            return;
        }
        if (page == 1) {
            timestamp = 0;
        }
        // Only handlePageResult calls finishLoading, and only for a page that brought items.
        scrollListener.startLoading();
        QuestionApi.getUserList(activity, page, 20, userId, timestamp, new NetRequestHelper.NetCallback<QuestionMainPageBean>() {
            @Override
            public void onError(VolleyError error) {
                hideLoading();
                showLoadError();
            }

            @Override
            public void onSuccess(QuestionMainPageBean response) {
                hideLoading();
                // Status 1000 means success. Any other status is treated like an empty answer,
                // which ends the footer with no more pages.
                if (response.status == 1000) {
                    handlePageResult(response, page);
                } else {
                    handlePageResult(null, page);
                }
            }
        });
    }

    /**
     * @param response 返回数据为空时，可以传null
     */
    private void handlePageResult(QuestionMainPageBean response, final int page) {
        if (activity == null || !isAdded()) {
            return;
        }
        if (response != null && response.data != null) {
            if (response.data.list != null && response.data.list.size() > 0) {
                if (page == 1) {
                    // Page 1 replaces the adapter contents and later pages append. Both pass a
                    // copy of the response list.
                    adapter.setData(new ArrayList<>(response.data.list), response.data.has_next);
                } else {
                    adapter.appendData(new ArrayList<>(response.data.list), response.data.has_next);
                }
                scrollListener.finishLoading(response.data.has_next);
                timestamp = response.data.timestamp;
            } else {
                // An empty page still passes has_next through, but the cursor and the scroll
                // listener are not updated.
                adapter.appendData(null, response.data.has_next);
            }
        } else {
            adapter.appendData(null, false);
        }

        // This is checked after the adapter changes. Because the retry prompt uses the same
        // noDataView, a successful load also hides it.
        if (adapter.isEmpty()) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
        // The 100ms delay gives the RecyclerView time to lay out the new rows before exposure is
        // measured.
        recyclerView.postDelayed(() -> adjustListHeight(), 100);
    }


    /**
     * 列表加载失败
     */
    private void showLoadError() {
        // The retry prompt appears only when nothing is listed. Otherwise the error just closes
        // the footer through appendData(null, false).
        if (adapter.isEmpty()) {
            showRetryView(true);
        }
        adapter.appendData(null, false);
    }

    /**
     * 无数据页
     * */
    private void showEmptyView(boolean show) {
        if (show) {
            String text = isSelf ? "你还没有参与任何回答" : "TA还没参与过任何回答";
            emptyHintView.setText(text);
            // Removes any retry listener, so tapping the empty state does nothing.
            noDataView.setOnClickListener(null);
        }
        noDataView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    /**
     * 带点击重试的错误页
     * */
    private void showRetryView(boolean show) {
        if (show) {
            emptyHintView.setText("数据获取失败，请重试");
            noDataView.setOnClickListener(retryClickListener);
        }
        noDataView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A retry restarts from page 1, which also resets the timestamp cursor.
     */
    View.OnClickListener retryClickListener = v -> {
        showLoading();
        loadPage(1);
    };

    private void hideLoading() {
        loadingView.hideLoading();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        final GestureDetector noDataDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                noDataView.performClick();
                return true;
            }
        });
        // Every touch is consumed here. Touches the detector does not handle go to the
        // RecyclerView, so the list can still be scrolled under the overlay.
        noDataView.setOnTouchListener((v, event) -> {
            if (!noDataDetector.onTouchEvent(event)) {
                recyclerView.dispatchTouchEvent(event);
            }
            return true;
        });
    }

    /**
     * 调整曝光区域
     */
    private void adjustListHeight() {
        try {
            // Exposure is measured only while the fragment is attached and its tab is visible.
            if (!isAdded() || !getUserVisibleHint()) {
                return;
            }
            if (activity == null) {
                return;
            }
            // The area counted as visible ends 86dp plus the status bar height above
            // AppConstants.screenHeight.
            int bottomMargin = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86);
            int bottomMargin2 = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recyclerView, bottomMargin, bottomMargin2);
        } catch (Exception e) {
            // Any failure while measuring is printed and swallowed, so it never reaches the scroll
            // or lifecycle callers.
            e.printStackTrace();
        }
    }
}
