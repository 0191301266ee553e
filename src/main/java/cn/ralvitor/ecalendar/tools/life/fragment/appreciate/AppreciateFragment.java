/*
 * Screen that shows who appreciated one post, as a list that loads more rows while the user
 * scrolls. Arguments give the post id and a source value, which becomes the params JSON used in
 * the view report. onViewCreated attaches the adapter and a scroll listener and asks the loader
 * for a page. The loader answers through onDataLoaded or onLoadError, which update the adapter,
 * its loading row, the loading view and the empty view. The adapter and hasMore stay in fields so
 * that a recreated view shows rows already loaded.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.appreciate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateItemBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

public class AppreciateFragment extends Fragment implements AppreciateView {
    private long postId;
    private JSONObject params;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private View emptyView;

    private AppreciateAdapter adapter;
    private AppreciateLoader loader;

    /**
     * Copies the last has_next the loader reported; once false, scrolling no longer asks for
     * pages.
     */
    private boolean hasMore = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        loader = new AppreciateLoader(this);
    }

    private void initParams() {
        // Returns early once params is built, so the call from onCreate and each call from
        // setUserVisibleHint read the arguments only once.
        if (params != null) return;
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getLong("post_id");
            String fromSource = args.getString("where_click");
            // The source is sent as the "from" field of the JSON attached to the view report.
            params = JsonBuilder.newBuilder().put("from", fromSource).build();
        }
    }

    private String getPostIdString() {
        return String.valueOf(postId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied here.
        View root = inflater.inflate(R.layout.layout_recyclerview, null);
        recyclerView = root.findViewById(R.id.rv_list);
        recyclerView.setNestedScrollingEnabled(true);
        loadingView = root.findViewById(R.id.loading);
        emptyView = root.findViewById(R.id.ll_no_appreciate);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initParams();
            // Sends a view report each time the fragment becomes visible to the user.
            EventReporter.report("view", -840L, 7, 0, "", params.toString());
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On the first view the adapter is new and empty, and the loading view stays until the
        // first callback hides it.
        if (adapter == null) {
            adapter = new AppreciateAdapter();
        } else if (adapter.getItemCount() > 0 || !hasMore) {
            // A recreated view shows the rows already loaded; its loading view stays only while
            // the first page is still to come.
            hideLoading();
            updateEmptyView();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Checks for a next page only when scrolling comes to rest, not on each scroll
                    // step.
                    loadNextPageIfNeeded(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // This loads the first page, or the next one when the view is recreated. The loader ignores
        // the call while a request is running or after the last page.
        loader.loadPage(getActivity(), getPostIdString());
    }

    private void loadNextPageIfNeeded(RecyclerView recyclerView) {
        int itemCount = adapter.getItemCount();
        // No page is asked for here until the first page has brought at least one row.
        if (hasMore && itemCount > 0) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int lastVisiblePos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // Request the next page once the list is scrolled to within three items of the end
                if (itemCount - 3 <= lastVisiblePos &&
                        lastVisiblePos <= itemCount) {
                    MLog.d("-------loadNextPage--------");
                    // The loading row is shown before the request; with 20 entries and the footer
                    // on, itemCount is 21 and any last visible position from 18 to 21 triggers
                    // this.
                    adapter.setShowFooter(true);
                    loader.loadPage(getActivity(), getPostIdString());
                }
            }
        }
    }

    @Override
    public void onDataLoaded(List<AppreciateItemBean> data, boolean has_next) {
        // hasMore is set before the rows are added, and the footer is set after, so it sits at the
        // new end of the list.
        hideLoading();
        hasMore = has_next;
        adapter.addItems(data);
        // When the server reports no next page, the loading row is removed and scrolling stops
        // requesting.
        adapter.setShowFooter(has_next);
        updateEmptyView();
    }

    @Override
    public void onLoadError(int page) {
        hideLoading();
        // Page 1 failing leaves the list empty, so only the empty view is updated; a later page
        // failing keeps the rows and just drops the loading row.
        if (page <= 1) {
            updateEmptyView();
        } else {
            adapter.setShowFooter(false);
        }
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            // The loading row never counts here, because the adapter reports 0 rows whenever it
            // has no entries.
            boolean visible = adapter.getItemCount() == 0;
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
