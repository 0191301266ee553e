/*
 * Shows the question home feed: a ranking header followed by paged questions, with
 * pull-to-refresh, scroll-to-load, hot and time sort tabs, and exposure reporting. The root view
 * is inflated once in onCreate and reused. The first page loads from onActivityCreated or when the
 * tab becomes visible, whichever finds the fragment added and idle. loadPage requests a page and
 * the ranking side by side, and requestSeq lets only the newest page response update the list,
 * while page, timestamp and hasNext carry the paging state between calls. Item and tab clicks
 * arrive through itemListener, which is set as the adapter's header callback.
 */
package cn.ralvitor.ecalendar.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.bean.net.QuestionMainPageBean;
import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.answer.AnswerQuesActivity;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.question.viewholder.QuestionClickListener;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class QuestionMainFragment extends EBaseFragment {

    interface Flags {
        int FLAG_FIRST = 1;

        int FLAG_SECOND = 1 << 1;

        /**
         * FLAG_THIRD is (1 << 1) | 1, which is 3, because the shift binds tighter than the OR.
         */
        int FLAG_THIRD = 1 << 1 | 1;

        int FLAG_FOURTH = 1 << 2;
    }

    private RecyclerView recyclerView;

    private LoadingView loadingView;

    private PullToRefreshRelativeLayout refreshLayout;

    private View rootView;

    private QuestionListAdapter adapter;

    /**
     * Updated on every scroll and read when scrolling stops to decide whether to load the next
     * page.
     */
    private int lastVisiblePosition;

    /**
     * The next page to request. It is reset to 1 on refresh or sort change and advanced only while
     * the server reports more pages.
     */
    private int page = 1;

    private boolean isLoading;

    /**
     * Incremented by each loadPage call. A page response whose captured number differs is dropped,
     * so a late reply cannot overwrite a newer refresh.
     */
    private int requestSeq;

    /**
     * True once the list holds more than the header item, which stops loadFirstPageIfNeeded from
     * reloading on every visibility change.
     */
    private boolean hasListItems = false;

    private boolean hasNext;

    private String sortType = QuestionApi.SORT_TIME;

    /**
     * The timestamp returned with the last page and sent with the next one; 0 starts a fresh
     * listing.
     */
    private long timestamp = 0;

    private String myQaSchemeUrl;

    /**
     * A single shared header object. Each ranking response replaces its data, and it is inserted
     * as item 0 on every first-page load.
     */
    private QuestionTopListBean headerBean = new QuestionTopListBean();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent here and returned from onCreateView, so the views and adapter
        // survive view recreation.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_question_main, null);
        setup();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a rootView still attached from an earlier
        // onCreateView is detached before being returned.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            group.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the tab that is visible from the start, whose setUserVisibleHint may run before
        // the fragment is added and then return early in loadFirstPageIfNeeded.
        loadFirstPageIfNeeded();
    }

    private void setup() {
        adapter = new QuestionListAdapter(activity);
        adapter.setHeaderCallback(itemListener);
        bindViews(rootView);
        trackViewEvent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadFirstPageIfNeeded();
            trackPageView();
            // Exposure is reported after a short delay once the page becomes visible, but only
            // when items are shown.
            if (hasListItems && recyclerView != null) {
                recyclerView.postDelayed(this::updateListOffset, 200);
            }
            trackViewEvent();
        }
    }

    private void loadFirstPageIfNeeded() {
        if (isLoading || hasListItems || !isAdded()) return;
        loadingView.showLoading();
        page = 1;
        timestamp = 0;
        loadPage(page);
    }

    /**
     * Called by the tab host when it refreshes the page in front: the list loads again from page 1,
     * unless a load is running or the fragment is not added.
     */
    public void refreshData(boolean isRefresh) {
        // Unlike loadFirstPageIfNeeded, this reloads even when items are shown, and it does not
        // show the loading view.
        if (isLoading || !isAdded()) return;
        page = 1;
        timestamp = 0;
        loadPage(page);
    }

    private void loadPage(int requestPage) {
        page = requestPage;
        isLoading = true;
        // The sequence number is captured before the request so each callback can tell whether it
        // is still the latest.
        final int seq = ++requestSeq;

        QuestionApi.getHomeList(activity, page, 20, sortType, timestamp,
            new NetRequestHelper.NetCallback<QuestionMainPageBean>() {
                @Override
                public void onSuccess(QuestionMainPageBean bean) {
                    // A stale response returns here without touching isLoading, since the newer
                    // request set that flag and will clear it.
                    if (seq != requestSeq) return;
                    // Only status 1000 with data fills the list. Any other status, or missing
                    // data, shows the error state.
                    if (bean.status == 1000) {
                        if (bean.data != null) {
                            myQaSchemeUrl = bean.data.my_qa_scheme_url;
                            showList(bean.data.list, bean.data.has_next);
                            // The response timestamp is kept for the next page request.
                            timestamp = bean.data.timestamp;
                        } else {
                            showErrorState();
                        }
                    } else {
                        showErrorState();
                    }
                    isLoading = false;
                    loadingView.hideLoading();
                    refreshLayout.resetPosition();
                }

                @Override
                public void onError(VolleyError error) {
                    if (seq != requestSeq) return;
                    isLoading = false;
                    loadingView.hideLoading();
                    refreshLayout.resetPosition();
                    showErrorState();
                }
            });

        // The ranking request has no sequence check. Each success replaces the header data and
        // redraws, and a failure leaves the previous header.
        QuestionApi.getRankingList(activity, new NetRequestHelper.NetCallback<QuestionTopListBean>() {
            @Override
            public void onSuccess(QuestionTopListBean bean) {
                if (bean.status == 1000) {
                    headerBean.data = bean.data;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPageView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001 with RESULT_OK, opens the returned question's detail screen. An
        // empty question_id does nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            String questionId = data.getStringExtra("question_id");
            if (!TextUtils.isEmpty(questionId)) {
                QuestionDetailAndChatRoomActivity.open(activity, questionId);
            }
        }
    }

    private void showList(List<QuesDetailBean> dataList, boolean hasNextParam) {
        adapter.setKeyword(myQaSchemeUrl);
        hasNext = hasNextParam;
        // A null or empty page becomes an empty list, so the header still appears on page 1.
        List<Object> list = dataList == null || dataList.size() == 0
            ? new ArrayList<>() : new ArrayList<>(dataList);

        // page still holds the number just requested here, because it is only advanced below.
        if (page == 1) {
            list.add(0, headerBean);
            adapter.setItems(list, hasNextParam);
        } else {
            adapter.appendItems(list, hasNextParam);
        }

        // When hasNext is false, page stays the same and the scroll listener stops loading.
        if (hasNextParam) {
            page++;
        }

        // The header always takes one slot on page 1, so more than one item means at least one
        // question.
        if (adapter.getItems().size() > 1) {
            hasListItems = true;
        } else {
            hasListItems = false;
        }

        recyclerView.postDelayed(this::updateListOffset, 200);
    }

    private void showErrorState() {
        if (adapter != null) {
            // When the adapter holds questions, only the loading footer is removed so the loaded
            // items stay. When the adapter has no items at all, the header alone is added so it
            // still shows.
            if (!adapter.isEmptyOrHeaderOnly()) {
                adapter.removeLoadingFooter();
            } else {
                if (adapter.getItems().size() == 0) {
                    List<Object> items = new ArrayList<>();
                    items.add(headerBean);
                    adapter.appendItems(items, false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindViews(View view) {
        ImageView iv_ask = view.findViewById(R.id.iv_ask_other);
        iv_ask.setOnClickListener(v -> {
            PublishQuestionActivity.startPublishQuestion(activity);
            EventReporter.report("click", -11, 52, 0, "", "");
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh_rl);
        loadingView = view.findViewById(R.id.loadingView);

        // Pull-to-refresh restarts from page 1 with a fresh timestamp and keeps the current sort.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                timestamp = 0;
                loadPage(page);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last item visible,
                    // more pages exist and no load is running. For example, with 21 items, a last
                    // visible position of 20 or higher triggers it.
                    if (lastVisiblePosition >= adapter.getItems().size() - 1
                        && hasNext && !isLoading) {
                        loadPage(page);
                    }
                    updateListOffset();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        refreshLayout.setRecyclerView(layoutManager);
    }

    private final QuestionClickListener itemListener = new QuestionClickListener() {

        @Override
        public void onAvatarClick(QuesDetailBean detailBean) {
            // Only authors with hide_status of 0 or less open the profile; a higher value makes
            // the tap do nothing.
            if (detailBean != null && detailBean.hide_status <= 0) {
                UserProfileActivity.openLifeMyThreadActivity(activity, detailBean.uid, 0);
            }
        }

        @Override
        public void onAnswerClick(QuesDetailBean detailBean) {
            if (detailBean != null) {
                AnswerQuesActivity.startAnswer(QuestionMainFragment.this, detailBean.id, detailBean.reward_money, detailBean.title);
            }
        }

        @Override
        public void onClickItem(QuesDetailBean bean) {
            // When requireLogin returns false, the tap stops here.
            if (!LoginHelper.requireLogin(activity)) {
                return;
            }
            if (bean != null) {
                QuestionDetailAndChatRoomActivity.open(getActivity(), bean.id);
            }
        }

        @Override
        public void onHotTabSelected() {
            // Tapping the active tab does nothing. Switching sorts resets the timestamp and loads
            // page 1, and the sequence check drops any older response still in flight.
            if (TextUtils.equals(sortType, QuestionApi.SORT_HOT)) {
                return;
            }
            sortType = QuestionApi.SORT_HOT;
            timestamp = 0;
            loadPage(1);
        }

        @Override
        public void onTimeTabSelected() {
            if (TextUtils.equals(sortType, QuestionApi.SORT_TIME)) {
                return;
            }
            sortType = QuestionApi.SORT_TIME;
            timestamp = 0;
            loadPage(1);
        }

        @Override
        public void onEmptyRetry() {
            // Retries page 1 with the current sort and timestamp.
            loadPage(1);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Moves to the top and starts the pull-to-refresh indicator.
     */
    public void scrollToTop(boolean refresh) {
        try {
            if(recyclerView != null){
                recyclerView.scrollToPosition(0);
            }
            if (refreshLayout != null){
                refreshLayout.startRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackPageView() {
        // onResume also runs for tabs that are not on screen, so a page view is counted only for
        // the added, visible fragment.
        if (isAdded() && getUserVisibleHint()) {
            EventReporter.report("page_view", -1, 52, 0, "", "");
        }
    }

    private void updateListOffset() {
        try {
            if (isAdded() && getUserVisibleHint() && activity != null) {
                // Exposure counts only the area below the status bar height plus 86 dp, down to
                // the screen height.
                int offset = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86.0F);
                int screenHeight = AppConstants.screenHeight;

                // Deferred callers post this 200 ms later, so it runs after the new items have
                // been laid out.
                ExposureUtil.reportExposure(recyclerView, offset, screenHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackViewEvent() {
        // Reported when the fragment is set up and each time the tab becomes visible.
        EventReporter.report("view", -11, 52, 0, "", "");
    }
}
