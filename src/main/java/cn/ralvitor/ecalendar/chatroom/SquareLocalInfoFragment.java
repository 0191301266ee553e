/*
 * Shows a group's local square page: a header, an icon grid and a paged team list fetched by group
 * id through GroupApi.fetchCombineGroups. The root view is inflated once in onCreate and returned
 * again by each onCreateView. The first fetch waits until the view exists and the page is visible,
 * and is not repeated automatically after that. Pull-to-refresh and the reload button restart at
 * page 1, and an idle scroll onto the trailing row requests the next page; these triggers share
 * pageNum, hasNext and loading with the request callback. IconsAdapter fills the icon grid and
 * reports view and click events per icon.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeam;
import cn.ralvitor.ecalendar.bean.gson.group.SquareLocalInfoBean;
import cn.ralvitor.ecalendar.chatroom.adapter.SquareLocalInfoAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SquareLocalInfoFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private SquareLocalInfoAdapter adapter;

    private Activity activity;
    private RecyclerView recyclerView;
    private IconsAdapter iconsAdapter;

    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;
    /**
     * 1-based page index. refreshData sets it to 1, the scroll listener advances it, and a failed
     * later page steps it back so the next scroll retries that page.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Copied from the server's has_next on each successful response; while it is false the scroll
     * listener stops requesting pages.
     */
    private boolean hasNext = true;
    /**
     * Last visible adapter position, updated on every scroll and read when scrolling settles to
     * decide whether the trailing row was reached.
     */
    private int lastVisiblePosition = 0;
    /**
     * True from requestData until onFinish or onError. refreshData and the scroll listener both
     * return early while it is set, so the same page is not requested twice.
     */
    private boolean loading = false;

    /**
     * These three flags gate the first automatic fetch in loadIfReady: the view exists, the page
     * is visible, and nothing has been requested yet. requestData sets dataRequested and nothing
     * clears it, so later visibility changes do not refetch.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean dataRequested = false;

    private String groupId;

    private DividerItemDecoration itemDecoration;

    /**
     * Stores the group id under "groupId", which readGroupId reads back in onCreate; a null or
     * empty id ends in the error view when refreshData runs.
     */
    public static SquareLocalInfoFragment newInstance(String groupId) {
        SquareLocalInfoFragment fragment = new SquareLocalInfoFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The root view is built here rather than in onCreateView. That way the same view, with
        // its adapters and loaded rows, is reused each time the fragment's view is recreated.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_square_local_info, null);
        readGroupId();
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible hint can arrive before onCreateView. In that case loadIfReady does nothing
        // until viewCreated is also true, and onCreateView calls it again.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            trackPageView();
            loadIfReady();
        } else {
            visibleToUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page view on resume only while this fragment is the visible page, so hidden
        // pages are not counted.
        if (visibleToUser) {
            trackPageView();
        }
    }

    private void trackPageView() {
        EventReporter.report("page_view",
                -72L, 35, 0, "", "");
    }

    private void loadIfReady() {
        if (viewCreated && visibleToUser && !dataRequested) {
            refreshData();
        }
    }

    private void refreshData() {
        // Without a group id no request can be made, so the error state with its reload action is
        // shown instead.
        if (TextUtils.isEmpty(groupId)) {
            loadingView.showError();
            return;
        }

        if (loading) {
            return;
        }
        // Going back to the first page makes handleSuccess replace the list and rebind the header
        // instead of appending.
        pageNum = 1;
        requestData();
    }

    private void stopRefreshing() {
        // Collapses the pull header only when a pull is in progress, so page loads started by
        // scrolling leave it untouched.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.resetPosition();
        }
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setErrorText("");
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                refreshData();
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The divider is inset by 15dp converted to pixels. handleSuccess later removes or re-adds
        // this same instance depending on whether any teams exist.
        itemDecoration = new DividerItemDecoration(activity, 1,
                R.drawable.recycler_list_divider2, CommonUtils.dpToPx(activity, 15.0F), 0);

        recyclerView.addItemDecoration(itemDecoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = rootView.findViewById(R.id.rl_refresh_layout);

        iconsAdapter = new IconsAdapter();
        adapter = new SquareLocalInfoAdapter(activity,iconsAdapter);
        adapter.setListener(new SquareLocalInfoAdapter.OnPoiActionListener() {
            @Override
            public void onPoiClick(PoiTeam data) {
                TeamHomeActivity.openActivity(activity, data.group_id);
            }

            @Override
            public void onCreatePoiClick() {
                CreatePoiActivity.openActivity(activity, true);
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);
        refreshLayout.setRecyclerView(layoutManager);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onPullCancelled() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with hasNext true and no load running, settling on the trailing row
                // while on page 2 shows the footer, moves to page 3 and requests it. onFinish or
                // onError hides the footer again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.isTrailingPosition(lastVisiblePosition)
                        && hasNext && !loading) {
                    adapter.setFooterState(View.VISIBLE);
                    pageNum++;
                    requestData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // The loading view stays in its loading state until a successful response with data calls
        // setLoadingState(false).
        setLoadingState(true);
    }

    @Override
    public void onClick(View view) {
    }

    private void requestData() {
        // Marks the automatic first load as done so that loadIfReady will not fire again.
        dataRequested = true;
        loading = true;
        GroupApi.fetchCombineGroups(groupId, pageNum, pageSize, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((SquareLocalInfoBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((SquareLocalInfoBean) response);
            }

            public void handleSuccess(@NonNull SquareLocalInfoBean result) {
                if (result.data != null) {
                    hasNext = result.data.has_next;
                    // The header, empty marker, divider and icon grid are set up only from the
                    // first page; later pages just append teams.
                    if (pageNum == 1) {
                        // A missing crews list on the first page shows the empty state and skips
                        // binding the header.
                        if (result.data.crews == null && loadingView != null) {
                            loadingView.showEmpty();
                        }
                        if (adapter != null && result.data.crews != null) {
                            adapter.bindTop(result.data.head_img_url, result.data.jump_url, result.data.city + "" + result.data.district);
                            adapter.setEmptyVisible(result.data.crews.size() == 0);
                        }

                        // getTeamCount still counts the previous list here, because setTeams runs
                        // further below. With no teams the divider is removed; otherwise it is
                        // removed and then added, so the list never carries it twice.
                        if (result.data.crews != null && result.data.crews.size() == 0
                                && adapter.getTeamCount() == 0 && itemDecoration != null) {
                            recyclerView.removeItemDecoration(itemDecoration);
                        } else {
                            recyclerView.removeItemDecoration(itemDecoration);
                            recyclerView.addItemDecoration(itemDecoration);
                        }

                        // The grid row is shown only when at least one icon arrives; a null or
                        // empty icon list hides it.
                        if (iconsAdapter != null && result.data.icons != null) {
                            iconsAdapter.setIcons(result.data.icons);
                            if (adapter != null) {
                                if (result.data.icons.size() > 0) {
                                    adapter.setGridVisible(View.VISIBLE);
                                } else {
                                    adapter.setGridVisible(View.GONE);
                                }
                            }
                        } else if (adapter != null) {
                            adapter.setGridVisible(View.GONE);
                        }
                    }

                    // Page 1 replaces the team list and any later page appends to it.
                    if (result.data.crews != null && adapter != null) {
                        if (pageNum == 1) {
                            adapter.setTeams(result.data.crews);
                        } else {
                            adapter.addTeams(result.data.crews);
                        }
                    }
                    setLoadingState(false);
                } else {
                    // A response without data falls back to the error view, but only while nothing
                    // is listed yet.
                    showEmptyIfNeeded();
                }
            }

            public void handleFailure(@NonNull SquareLocalInfoBean failure) {
                showEmptyIfNeeded();
                CommonUtils.showToast(failure.desc);
                // Steps back a failed later page so the next scroll requests it again. For
                // example, if page 3 fails, pageNum returns to 2 and the next trailing scroll asks
                // for page 3 once more.
                if (pageNum > 1) {
                    pageNum--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                stopRefreshing();
                // Runs after success or server failure. It hides the paging footer and clears
                // loading so the next page or refresh can be requested.
                adapter.setFooterState(View.GONE);
                loading = false;
            }

            @Override
            public void onError(VolleyError volleyError) {
                // onError does the same cleanup as onFinish itself, including clearing loading,
                // and then applies the same page rollback as a server failure.
                adapter.setFooterState(View.GONE);
                stopRefreshing();
                CommonUtils.showResToastCompat(activity, R.string.net_error);
                showEmptyIfNeeded();
                if (pageNum > 1) {
                    pageNum--;
                }
                loading = false;
            }
        });
    }

    private void showEmptyIfNeeded() {
        // Only a first page with an empty list switches to the error view; when teams are already
        // shown, a failed refresh or page leaves them visible.
        if (pageNum == 1 && loadingView != null && adapter != null && adapter.getTeamCount() <= 0) {
            loadingView.showError();
        }
    }

    private void setLoadingState(boolean isLoading) {
        if (loadingView == null) {
            return;
        }
        if (isLoading) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    private void readGroupId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("groupId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The reused rootView may still be attached to the parent from an earlier view creation.
        // Detaching it first means it is never added while it already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Setting viewCreated and then calling loadIfReady covers the case where the page became
        // visible before its view existed.
        viewCreated = true;
        loadIfReady();
        return rootView;
    }


    /**
     * Backs the icon grid that SquareLocalInfoAdapter shows. It inflates rows with the fragment's
     * activity and opens each icon's url when the row is clicked.
     */
    public class IconsAdapter extends BaseAdapter {

        List<SquareLocalInfoBean.IconsBean> icons = new ArrayList<>();
        @Override
        public int getCount() {
            return icons != null ? icons.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        public SquareLocalInfoBean.IconsBean getIcon(int position) {
            if (icons != null) {
                return icons.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions beyond the current list produce no row view.
            if (position >= getCount()) {
                return null;
            }
            IconViewHolder holder;
            // A recycled row is reused only when it carries an IconViewHolder tag; otherwise a new
            // row is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (IconViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_square_local_info_ad, null);
                holder = new IconViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv_title);
                holder.iconView = convertView.findViewById(R.id.iv_image);
                holder.iconLayout = convertView.findViewById(R.id.ll_root);
                convertView.setTag(holder);
            }
            SquareLocalInfoBean.IconsBean bean = icons.get(position);
            holder.titleView.setText(bean.title);
            holder.iconView.loadImage(bean.icon_url, R.drawable.person_default);
            // A new listener captures this row's position and url, so a recycled row opens the
            // icon it currently shows.
            holder.iconLayout.setOnClickListener(new IconClickListener(position, bean.url));
            return convertView;
        }

        class IconClickListener implements View.OnClickListener {
            int position;
            String url;

            public IconClickListener(int position, String url) {
                this.position = position;
                this.url = url;
            }

            @Override
            public void onClick(View view) {
                // The click event carries the icon id and a 1-based slot in its path string;
                // position 0 is reported as slot 1.
                if (getIcon(position) != null) {
                    EventReporter.report("click",
                            getIcon(position).id, 35, 0, "-1.3." + (position + 1), "");
                }
                // The url goes through the app's scheme handler first and opens in a WebView only
                // when that handler returns false.
                if (!CommonUtils.handleScheme(activity, url)) {
                    WebViewActivity.openWebView(activity, url);
                }
            }
        }

        /**
         * Replaces the list and reports one view event per icon, numbered from 1 as in the click
         * event. A null list is stored and then throws on size(); the catch absorbs that, and
         * getCount treats the null list as zero.
         */
        public void setIcons(List<SquareLocalInfoBean.IconsBean> icons) {
            try {
                this.icons = icons;
                int count = icons.size();
                for (int i = 0; i < count; i++) {
                    EventReporter.report("view",
                            icons.get(i).id, 35, 0, "-1.3." + (i + 1), "");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        class IconViewHolder {
            private TextView titleView;
            private ETNetworkImageView iconView;
            private LinearLayout iconLayout;
        }
    }
}
