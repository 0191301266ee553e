/*
 * Shows the paged post feed for one tag and hands the display to a DetailBaseFragment placed in
 * R.id.layout_content. onCreate runs initData, which reads the intent extras, attaches the
 * fragment and its refresh, load-more and item-removed listener, and loads page 1. It then runs
 * loadBanner, which builds a banner item from a cached ad payload. loadPage requests a page
 * through FeedApi.loadLabelFeeds, and its callbacks update the shared page, feedItems and hasNext
 * fields before refreshList pushes the list to the fragment. onResume and onPause report a page
 * view and the time spent on the screen.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.bean.gson.BannerItemBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表详情页
 */
public class TagDetailActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Only "title" and "id" are put here. A screen opened this way has no "shopcat" extra, so
     * parseShopCat receives null and shopCat stays 0.
     */
    public static void startTagDetailActivity(Context context, String title, String id) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private ETIconButtonTextView backButton;
    private TextView titleView;
    private LoadingView loadingView;
    private LinearLayout noDataLayout;
    private DetailBaseFragment contentFragment;
    private String tagId;
    /**
     * Set to true when a request starts and back to false in both callbacks. onLoadMore skips
     * while it is true, but refresh does not check it.
     */
    private boolean isLoading = false;
    /**
     * Number of the page last requested. onLoadMore raises it before sending, refresh resets it to
     * 1, and a failed later page lowers it again so the next load-more asks for the same page.
     */
    private int page = 1;
    /**
     * A value above 0 makes the post button open the chatroom list instead of starting a post with
     * this tag.
     */
    private int shopCat = 0;
    private ArrayList<FishPoolItemType> feedItems;//主要的列表数据
    private boolean hasNext;//是否还有下一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tag_detail);
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.button_back);
        titleView = findViewById(R.id.tv_title);
        noDataLayout = findViewById(R.id.ll_no_data);
        loadingView = findViewById(R.id.loadingView);
        noDataLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initData();
        loadBanner();
    }

    /**
     * Stays 0 until the first onResume, and reportExitTime reports nothing while it is 0.
     */
    private long resumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        EventReporter.report("page_view", -8, 7, 0, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportExitTime();
    }

    /**
     * Measures milliseconds since the last onResume. For example, a resume at 10,000 and a pause
     * at 13,500 report use_time_ms 3500. Nothing is sent if the screen was never resumed or the
     * difference is not positive.
     */
    private void reportExitTime() {
        try {
            if (resumeTime > 0) {
                JSONObject object = new JSONObject();
                long spentTime = System.currentTimeMillis() - resumeTime;
                if (spentTime > 0) {
                    object.put("use_time_ms", spentTime);
                    EventReporter.report("exit", -8, 7, 0, "", object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With no "id" extra this returns early. No fragment is attached, no page is loaded and the
     * post button gets no handler, but onCreate still calls loadBanner.
     */
    private void initData() {
        tagId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        shopCat = parseShopCat(getIntent().getStringExtra("shopcat"));
        if (TextUtils.isEmpty(tagId)) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // A recreated screen finds the fragment restored with its state and adds no second one.
        contentFragment = (DetailBaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (contentFragment == null) {
            contentFragment = DetailBaseFragment.newInstance("content");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_content, contentFragment);
            ft.commitAllowingStateLoss();
        }
        contentFragment.setAdapterCallback(this::setGestureEnabled);
        contentFragment.setListener(new DetailBaseFragment.Listener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }

            @Override
            public void onLoadMore() {
                // Increments page before the request, so page names the page in flight; both
                // failure paths step it back.
                if (!isLoading) {
                    loadPage(++page, false);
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
        });
        // A first load that is not a pull, so the full-screen loading view is shown.
        refresh(false);
        // Reports the click first. A logged-in user then goes to the chatroom list when shopCat >
        // 0 or starts a post with this tag; anyone else is sent to login.
        findViewById(R.id.ll_post).setOnClickListener(v -> {
            JSONObject params = new JSONObject();
            try {
                params.put("from", "2n_level_page");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("click", -80, 7, 0, "", params.toString());
            if (SyncSettings.LoginHelper.isLoggedIn(activity)) {
                if (shopCat > 0) {
                    PostNavigator.openChatroomList(this, "2nd_page");
                } else {
                    PostNavigator.startPostWithLabel(activity, tagId, "2nd_page");
                }
            } else {
                RegistAndLoginActivity.openLoginActivity(activity, getString(R.string.please_login));
            }

        });
    }

    /**
     * isRefresh is true for a pull by the user. It suppresses the loading view but loads page 1
     * the same way.
     */
    public void refresh(boolean isRefresh) {
        page = 1;
        loadPage(page, isRefresh);
    }

    private void loadPage(int page, boolean isRefresh) {
        isLoading = true;
        // The loading view appears only for a first page that is not a pull. refresh(false) shows
        // it; refresh(true) and load-more hide it.
        loadingView.setVisibility(!isRefresh && page == 1 ? View.VISIBLE : View.GONE);
        // The parameter page shadows the field. The callback uses the parameter to decide whether
        // to replace the list, and uses the field for rollback.
        FeedApi.loadLabelFeeds(activity, page, tagId, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {

            @Override
            public void onSuccess(CommunityFeedResultBean bean) {
                super.onSuccess(bean);
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                try {
                    // Success requires status 1000 and non-null data. If content is null, addAll
                    // throws, the catch prints it, and the finally block still runs.
                    if (bean.status == 1000 && bean.data != null) {
                        hasNext = bean.data.has_next;
                        // Page 1 replaces the list and later pages append to it. feedItems is
                        // created on the first successful page 1.
                        if (page == 1) {
                            if (feedItems == null) {
                                feedItems = new ArrayList<>();
                            } else {
                                feedItems.clear();
                            }
                        }
                        feedItems.addAll(bean.data.content);
                    } else {
                        // Undoes the load-more increment. For example, if page 3 fails, page
                        // becomes 2 and the next onLoadMore asks for 3 again.
                        if (TagDetailActivity.this.page > 1) {
                            TagDetailActivity.this.page--;
                        }
                        if (TextUtils.isEmpty(bean.desc)) {
                            CommonUtils.showResToastCompat(activity, R.string.server_error);
                        } else {
                            CommonUtils.showToastCompat(activity, bean.desc);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, server error or exception, so the no-data layout always
                    // matches whatever feedItems holds.
                    refreshList();
                }

            }

            @Override
            public void onError(VolleyError error) {
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                if (TagDetailActivity.this.page > 1) {
                    TagDetailActivity.this.page--;
                }
                // Only this exact message produces a toast; any other error is silent apart from
                // refreshList.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToast(R.string.network_not_available);
                }
                refreshList();
            }
        });
    }

    /**
     * If there are items, the banner goes in front on page 1. The contains check stops a second
     * copy when refreshList runs again without the list being cleared. A page-1 success clears the
     * list, so the banner is added again after each refresh. An empty or null list only shows the
     * no-data layout and leaves the fragment's earlier items untouched.
     */
    private void refreshList() {
        if (feedItems != null && feedItems.size() > 0) {
            if (page == 1 && banner != null && !feedItems.contains(banner)) {
                feedItems.add(0, banner);
            }
            contentFragment.showItems(feedItems, hasNext);
            noDataLayout.setVisibility(View.GONE);
        } else {
            //无数据展示
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == noDataLayout) {
            // Hides the no-data layout before reloading page 1 with the loading view; refreshList
            // shows it again if the result is still empty.
            noDataLayout.setVisibility(View.GONE);
            refresh(false);
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric input, because the parse exception is caught.
     */
    private int parseShopCat(String shopcatStr) {
        int result = 0;
        try {
            result = Integer.parseInt(shopcatStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Set only by loadBanner and only when ads were parsed; otherwise it stays null and
     * refreshList adds nothing.
     */
    private BannerItemBean banner = null;

    /**
     * The local string banner shadows the field. this.banner is assigned only when the parser
     * returns a non-empty ad list. This runs after refresh(false) has started, so refreshList
     * includes the banner only if it is set by the time a response arrives.
     */
    private void loadBanner() {
        PeacockManager peacockManager = PeacockManager.getInstance(activity, AppConstants.EXIT_PAGE_DIR);
        String banner = peacockManager.getCommonADJSONData(activity, 68, "wl_category_banner");
        AdListParser adParser = AdListParser.parseAds(banner, null);
        if (adParser != null && adParser.ads != null && adParser.ads.size() > 0) {
            this.banner = new BannerItemBean();
            this.banner.mDex24Beans = adParser.ads;
        }
    }
}
