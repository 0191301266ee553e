/*
 * Loads further pages into a RecyclerView when scrolling stops near the end. onScrolled records
 * the last visible position, and onScrollStateChanged asks canLoadMore whether that position
 * qualifies. If it does, and no load is running and more data is expected, the listener marks
 * itself loading and calls onLoadPage. The subclass must then call finishLoading or finishReload;
 * until it does, no further load starts.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/*
 * 用于非瀑布流 recyclerview 上滚加载更多
 */

public abstract class ScrollLoadListener extends RecyclerView.OnScrollListener {
    private boolean loading = false;
    private boolean hasMore = true;
    private int lastVisibleItem;
    private int page = 1;
    /**
     * When false, the next load asks for the current page again instead of the next one. This is
     * set by finishReload and reset by finishLoading.
     */
    private boolean incrementPage = true;


    //开始加载（标记为加载中，加载标记重新为有数据）
    public void startLoading() {
        loading = true;
        hasMore = true;
    }

    //加载完成
    public void finishLoading(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        this.incrementPage = true;
    }

    //完成重载（标记为已完成加载，加载标记为有数据，页面不自增）
    public void finishReload() {
        loading = false;
        hasMore = true;
        this.incrementPage = false;
    }

    //重置页面（回到第一页，加载标记为有数据）
    public void resetPage() {
        // This does not touch loading or incrementPage. An in-flight load still blocks the next
        // request, and a pending reload still repeats page 1.
        page = 1;
        hasMore = true;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE  //处于不动状态
                && hasMore //还有更多
                && !loading //没有在加载
                && canLoadMore(lastVisibleItem)) { //可以加载更多
            loading = true;

            // From the initial state, the first trigger requests page 2, because page 1 is assumed
            // to be loaded already. After finishReload, the same page number is requested again.
            int page = this.page;
            if (incrementPage) {
                this.page++;
                page = this.page;
            }
            onLoadPage(page);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //更新最后一个可见item的位置
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers leave lastVisibleItem at its previous value, which is 0 until set.
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        }
    }

    /*
     * 是否能再加载
     * 根据最后一个可见item的位置决定是否加载
     */
    public abstract boolean canLoadMore(int lastVisibleItem);

    /*
     * 加载下一页
     * 根据页面数加载，然后调用 finishLoading 完成加载
     */
    public abstract void onLoadPage(final int loadPage);
}
