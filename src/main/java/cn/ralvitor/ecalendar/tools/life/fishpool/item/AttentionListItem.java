/*
 * A recycler row that holds a nested, paged list of followed users. onInit sets up the inner
 * RecyclerView with spacing, an AttentionAdapter and a ScrollLoadListener whose page requests go
 * to loadMore. loadMore builds the request object and its callback on first use. bind seeds the
 * list from the bound bean once per set checked flag. Later pages arrive through
 * AttentionCallback, whose results all pass through applyPage. After each applied page and each
 * scroll stop, a posted task reports item exposure for the visible screen area.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.support.annotation.NonNull;
import android.support.transition.Slide;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.FocusMoreBean;
import cn.ralvitor.ecalendar.bean.FocusOrFansItemBean;
import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.netunit.NetListeners;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.ScrollLoadListener;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.AttentionAdapter;
import cn.ralvitor.ecalendar.tools.life.net.FocusOrFansRequest;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class AttentionListItem extends BaseHolder<FocusOrFansItemBean> {

    /**
     * Read from UserPrefs on the first page request and reused for all later requests.
     */
    private String userKey;
    private AttentionAdapter adapter;
    private FocusOrFansRequest loader;
    private ScrollLoadListener scrollListener;
    /**
     * Copied from the bound bean's extra field and handed to the trailing "more" item that is
     * added once the last page is reached.
     */
    private String sourceTag;

    public AttentionListItem(ViewGroup parent) {
        super(parent);
        this.context = parent.getContext();
    }

    @Override
    protected void onInit() {
        super.onInit();
        RecyclerView listView = findView(R.id.recyclerView);

        int dividerL = context.getResources().getDimensionPixelSize(R.dimen.dimen_15_dp);
        int dividerS = context.getResources().getDimensionPixelSize(R.dimen.dimen_10_dp);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0, dividerL, dividerS, dividerS);
        listView.addItemDecoration(itemDecoration);
        adapter = new AttentionAdapter();
        listView.setAdapter(adapter);
        scrollListener = new ScrollLoadListener() {
            @Override
            public boolean canLoadMore(int dy) {
                // More pages are requested only when the adapter says this scroll delta has
                // reached its last position.
                if (adapter.isLastPosition(dy)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadPage(int page) {
                loadMore(page);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling comes to rest, exposure is reported without delay.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustRecyclerOffset(false);
                }
            }
        };
        listView.addOnScrollListener(scrollListener);
    }

    private void loadMore(int page) {
        // The first request creates the loader, its callback and the user key. Later calls reuse
        // all three.
        if (loader == null) {
            loader = new FocusOrFansRequest();
            loader.setListener(new AttentionCallback());
            userKey = UserPrefs.getInstance(context).getUserKey();
        }
        // startLoading here and finishLoading in applyPage bracket every request.
        scrollListener.startLoading();
        loader.loadFollowList(context, page, userKey);
    }

    @Override
    public void bind(FocusOrFansItemBean bean, int position) {
        adapter.setWebUrl(bean.remark);
        // checked works as a one-shot flag: the bean's data is applied on the first bind after it
        // is set, then cleared. Rebinding the same bean while scrolling therefore does not reset
        // the list, although the web URL is updated on every bind.
        if (!bean.checked) return;
        sourceTag = bean.extra;
        // Bound data is applied with add set to true, while network results go through applyResult
        // with false.
        applyPage(bean.data, true);
        bean.checked = false;
    }

    private void applyResult(LifeFocusOrFansBean bean) {
        applyPage(bean, false);
    }

    private void applyPage(LifeFocusOrFansBean bean, boolean add) {
        // Starts as true, so a null result from timeout, cancel or error still calls
        // finishLoading(true) and leaves paging on.
        boolean canLoadMore = true;
        if (bean != null && bean.data != null) {
            ArrayList<PeopleItemBean> items = bean.data.array;
            adapter.updateItems(items, add);
            // 设置是否还有数据待加载
            int page = scrollListener.getPage();
            // Paging stops once the server's total_page is at or below the listener's current
            // page. For example, total_page 2 on page 2 ends it and adds a FocusMoreBean to the
            // end of the list.
            if (bean.data.total_page <= page) {
                canLoadMore = false;
                adapter.addItem(new FocusMoreBean(sourceTag));
            }
            adjustRecyclerOffset(true);
        }
        scrollListener.finishLoading(canLoadMore);
    }

    private void adjustRecyclerOffset(boolean delay) {
        // After new data the report waits 100 ms; after a scroll stop it runs at once. The
        // exposure window runs from the status bar height plus 86 dp down to the screen height.
        getItemView().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = findView(R.id.recyclerView);
                int top = CommonUtils.getStatusBarHeight(context) + CommonUtils.dpToPx(context, 86);
                int bottom = AppConstants.screenHeight;
                ExposureUtil.reportExposure(recyclerView, top, bottom);
            }
        }, delay ? 100 : 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_layout_attention_list;
    }

    /**
     * Network callback for follow-list pages. Timeout, cancel, error, success and cache hit each
     * end in applyResult, which closes the listener's loading state. Progress, retry, finish and
     * start do nothing.
     */
    class AttentionCallback implements NetListeners.FullListener {
        @Override
        public void onProgress(Object responseInfo) {
        }

        @Override
        public void onRetry(Object data) {
        }

        @Override
        public void onFinish(Object response) {
        }

        @Override
        public void onTimeout(Object error) {
            applyResult(null);
        }

        @Override
        public void onCancel(Object data) {
            applyResult(null);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object o) {
            // A page with no items hides the whole row but is still applied, which ends paging
            // state.
            if (((LifeFocusOrFansBean) o).data.array.isEmpty()) {
                getItemView().setVisibility(View.GONE);
                applyResult((LifeFocusOrFansBean) o);
                return;
            }
            // Pages after the first are only applied; the row's visibility is left unchanged.
            if (((LifeFocusOrFansBean) o).page != 1) {
                applyResult((LifeFocusOrFansBean) o);
                return;
            }
            applyResult((LifeFocusOrFansBean) o);
            // The slide transition begins before the visibility change, so the first non-empty
            // page slides the row into view.
            android.support.transition.TransitionManager.beginDelayedTransition((ViewGroup) getItemView(), new Slide());
            getItemView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Object o) {
            // An error hides the row and applies a null result, which keeps paging enabled.
            getItemView().setVisibility(View.GONE);
            applyResult(null);
        }

        @Override
        public void onCacheHit(Object o) {
            // A cached result is applied the same way as a fresh one.
            applyResult((LifeFocusOrFansBean) o);
        }
    }
}
