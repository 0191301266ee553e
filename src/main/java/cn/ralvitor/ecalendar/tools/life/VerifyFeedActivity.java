/*
 * Screen for reviewing a group's posts, with recommend and not-recommend actions on each post.
 * refreshFeed reloads the income card and restarts paging from page 1 and timestamp 0. requestFeed
 * fetches a page and merges it into feedItems, and finishLoading hands the whole list to the
 * DetailBaseFragment and toggles the empty layout. submitAction records each successful decision
 * in postStates by post id, and every bottom item reads that map in bind so a decision survives
 * rebinding. The loading flag stops load-more from starting a request while one is running.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.VerifyIncome;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.ReportReasonLoader;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.DetailBaseFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FishDetailFooter;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.VerifyBottomItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 审核页面
 */

public class VerifyFeedActivity extends EFragmentActivity implements ItemClickListener<FishPoolItem> {

    private PullToRefreshRelativeLayout pullLayout;
    private LinearLayout noDataLayout;
    private AppBarLayout appBarLayout;

    private LoadingView loadingView;
    private LifeVerifyIncomeCard feedStateHelper;
    private DetailBaseFragment detailFragment;
    private ReportReasonLoader dialog;

    /**
     * The full list given to the fragment on every finishLoading; onItemRemoved keeps it aligned
     * with the fragment's rows.
     */
    private List<CommunityFeedContentBean> feedItems = new ArrayList<>();
    private boolean loading = false;
    private String groupId;
    private String postId;
    private int page = 1;
    /**
     * Paging cursor taken from the last successful response and sent back with the next request;
     * refreshFeed resets it to 0.
     */
    private long timestamp;
    /**
     * Passed with the list so the fragment knows whether more pages exist.
     */
    private boolean hasNext;

    /**
     * Review outcomes by post id. Refreshes and new intents do not clear it, so earlier decisions
     * still show after a reload.
     */
    private HashMap<Long, VerifyBottomItem.VerifyState> postStates = new HashMap<>();

    /**
     * Both ids are passed as strings because they are later sent to FeedApi as strings.
     */
    public static void open(Context context, long groupId, long postId) {
        Intent intent = new Intent(context, VerifyFeedActivity.class);
        intent.putExtra("group_id", String.valueOf(groupId));
        intent.putExtra("post_id", String.valueOf(postId));
        context.startActivity(intent);
    }

    /**
     * The ids must be read from the intent before refreshFeed, which sends them with both
     * requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verify_feed);
        readIntentExtras();
        initViews();
        refreshFeed(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -6220L, 35, 0, "", "");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("group_id");
        postId = intent.getStringExtra("post_id");
    }

    private void initViews() {
        // The placeholder is sized to the status bar only above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            View statusBarView = findViewById(R.id.view_status_bar);
            statusBarView.getLayoutParams().height = CommonUtils.getStatusBarHeight(this);
        }
        feedStateHelper = new LifeVerifyIncomeCard(this.activity);
        noDataLayout = findViewById(R.id.ll_no_data);
        // Reached only when the list is empty, so passing false, which skips clearing, still
        // starts again from page 1.
        noDataLayout.setOnClickListener(v ->
                refreshFeed(false)
        );

        loadingView = findViewById(R.id.loadingView1);
        ((TextView) findViewById(R.id.tv_title)).setText("推荐审核");
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView rightTV = findViewById(R.id.tv_right_title);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("规则说明");
        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.openWebView(VerifyFeedActivity.this, "https://h5.app.example/rules/punch_rule.html?no_share=1");
            }
        });

        pullLayout = findViewById(R.id.pull);
        // Pull is off until the app bar reports offset 0, meaning it is fully expanded; any
        // collapse turns it off again.
        pullLayout.setIsCanPullToRefresh(false);
        appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                pullLayout.setIsCanPullToRefresh(true);
            } else {
                pullLayout.setIsCanPullToRefresh(false);
            }
        });
        pullLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed(true);
            }

            @Override
            public void onPullCancelled() {
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        detailFragment = DetailBaseFragment.newInstance();
        // The fragment's own refresh is disabled, and loading further pages goes through
        // onLoadMore into requestFeed unless a request is running.
        detailFragment.setPullEnabled(false);
        detailFragment.setListener(new DetailBaseFragment.Listener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    requestFeed(false);
                }
            }

            @Override
            protected void onItemRemoved(int position) {
                try {
                    if (position >= 0 && position < feedItems.size()) {
                        feedItems.remove(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public FishDetailFooter createItem() {
                // The activity is both the context and the click listener, so the row's buttons
                // reach onItemClick; bind shows the stored outcome, or null when there is none.
                VerifyBottomItem bottomItem = new VerifyBottomItem(VerifyFeedActivity.this, VerifyFeedActivity.this) {
                    @Override
                    public void bind(FishPoolItem item, int position) {
                        super.bind(item, position);
                        VerifyState state = postStates.get(item.getId());
                        showVerifyState(state);
                    }
                };
                return bottomItem;
            }

            @Override
            protected boolean canRefresh() {
                return false;
            }

            @Override
            protected boolean canLoadMore() {
                return false;
            }
        });
        ft.replace(R.id.layout_fragment, detailFragment);
        // Allows the commit to go through even if the activity state has already been saved.
        ft.commitAllowingStateLoss();
        dialog = new ReportReasonLoader(activity);
    }

    /**
     * The new intent replaces the old one so readIntentExtras picks up the new ids before
     * reloading.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
        refreshFeed(true);
    }

    /**
     * The income card and the first page are requested independently, so they can finish in either
     * order.
     */
    public void refreshFeed(boolean tip) {
        loadIncome();
        timestamp = 0L;
        page = 1;
        requestFeed(tip);
    }

    private void requestFeed(final boolean tip) {
        loading = true;
        // The full-screen spinner shows only when there is nothing to display yet.
        if (feedItems.size() == 0) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
        FeedApi.loadGroupFeeds(this, timestamp, groupId, postId, page, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
            @Override
            public void onSuccess(CommunityFeedResultBean communityFeedResultBean) {
                super.onSuccess(communityFeedResultBean);
                loadingView.hideLoading();
                loading = false;
                // Page goes up on every response; a non-1000 status steps it back, so a failed page
                // is asked for again on the next load.
                page++;
                if (communityFeedResultBean.status == 1000) {
                    // The list is cleared only on a successful refresh response, so a failed
                    // refresh keeps the old items.
                    if (tip) {
                        feedItems.clear();
                    }
                    // With no data, hasNext and timestamp keep their previous values.
                    if (communityFeedResultBean.data == null) {
                        finishLoading();
                        return;
                    }
                    // The cursor and hasNext are updated even when the page has no content.
                    hasNext = communityFeedResultBean.data.has_next;
                    timestamp = communityFeedResultBean.data.timestamp;
                    if (communityFeedResultBean.data.content == null || communityFeedResultBean.data.content.isEmpty()) {
                        finishLoading();
                        return;
                    }
                    feedItems.addAll(communityFeedResultBean.data.content);
                    finishLoading();
                } else {
                    if (TextUtils.isEmpty(communityFeedResultBean.desc)) {
                        CommonUtils.showResToast(R.string.server_error);
                    } else {
                        CommonUtils.showToast(communityFeedResultBean.desc);
                    }
                    page--;
                    finishLoading();
                }
            }

            // On a network error page, timestamp and items are left unchanged, and a toast appears
            // only for the "No NetWork" message.
            @Override
            public void onError(VolleyError error) {
                loadingView.hideLoading();
                loading = false;
                finishLoading();
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToast(R.string.network_not_available);
                }
            }
        });
    }

    /**
     * A failed request clears the card rather than keeping stale income data.
     */
    private void loadIncome() {
        FeedApi.loadVerifySchema(this.activity, groupId, new NetRequestHelper.NetCallback<VerifyIncome>() {
            @Override
            public void onSuccess(VerifyIncome verifyIncome) {
                super.onSuccess(verifyIncome);
                feedStateHelper.setIncome(verifyIncome);
            }

            @Override
            public void onError(VolleyError error) {
                feedStateHelper.clearIncome();
            }
        });
    }

    /**
     * The empty layout is centered when the income card is hidden; otherwise it is pushed down by
     * 30% of the space left below the card. Example: screen 2000 px and card 600 px give a top
     * padding of 420.
     */
    private void updateEmptyState() {
        if (feedItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            feedStateHelper.setScrollable(true);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            feedStateHelper.setScrollable(false);
            if (feedStateHelper.isHidden()) {
                noDataLayout.setGravity(Gravity.CENTER);
                noDataLayout.setPadding(0, 0, 0, 0);
            } else {
                noDataLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                int top = (int) ((AppConstants.screenHeight - feedStateHelper.getLayoutHeight()) * 0.3f);
                noDataLayout.setPadding(0, top, 0, 0);
            }
        }
    }

    /**
     * Resets the pull layout, updates the empty state, then gives the fragment the whole list.
     */
    private void finishLoading() {
        pullLayout.resetPosition();
        updateEmptyState();
        if (detailFragment != null) {
            detailFragment.showItems(feedItems, hasNext);
        }
    }

    /**
     * The chosen level and reason are sent with operation 0; the dialog's action value is not
     * used.
     */
    private void showReportDialog(final FishPoolItem item, final int position) {
        dialog.requestAndShow((action, level, reason) -> submitAction(item.getId(), position, 0, level, reason));
    }

    /**
     * Operation 1 means recommend and 0 means not-recommend, as sent by onItemClick and
     * showReportDialog.
     */
    private void submitAction(long pid, int position, int operation, int level, String reason) {
        FeedApi.verifyPost(groupId, pid, level, operation, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                // State is recorded and the row redrawn on success; onFail only shows the
                // server message.
                postStates.put(pid, new VerifyBottomItem.VerifyState(operation, reason));
                if (detailFragment != null) {
                    detailFragment.updateItem(position);
                }
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                if (!TextUtils.isEmpty(response.desc)) {
                    CommonUtils.showToast(response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Recommend submits right away with level 0 and no reason, while not-recommend first asks for
     * a reason through the dialog.
     */
    @Override
    public void onItemClick(View view, FishPoolItem item, int position) {
        int id = view.getId();
        if (id == R.id.tv_recommend) {
            EventReporter.report("click", -6222L, 35, 0, "", "");
            submitAction(item.getId(), position, 1, 0, "");
        } else if (id == R.id.tv_un_recommend) {
            EventReporter.report("click", -6221L, 35, 0, "", "");
            showReportDialog(item, position);
        }
    }
}
