/*
 * Turns a RecyclerView into a one-page-at-a-time pager with PagerSnapHelper and tracks which row
 * holder is current. When scrolling settles, the snapped row's holder becomes current. If it
 * changed, the page-change listener is told first, then the old holder's playback is paused and
 * the new one's started. setCurrentHolder lets callers set the current page directly, pausing the
 * old one and selecting the new.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import cn.ralvitor.ecalendar.shortvideo.adapter.ShortVideoViewHolder;

public class ShortVideoPageSwitcher {

    /** Callback for page change events */
    public interface PageChangeListener {
        void onPageChanged(@Nullable RecyclerView.ViewHolder oldHolder,
                @NonNull RecyclerView.ViewHolder newHolder);
    }

    /**
     * Shared by setCurrentHolder and the scroll listener; it is null until one of them sets it.
     */
    private RecyclerView.ViewHolder currentHolder;

    private RecyclerView recyclerView;

    /**
     * Created once and reused across attachTo calls.
     */
    private SnapHelper snapHelper;

    private PageChangeListener pageChangeListener = null;

    /**
     * Attach to a RecyclerView with snap behavior.
     */
    public void attachTo(RecyclerView rv) {
        // The listener is taken off the previous list so only the newly attached one reports page
        // changes.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (snapHelper == null) {
            snapHelper = new PagerSnapHelper();
        }
        this.recyclerView = rv;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.ViewHolder getCurrentHolder() {
        return currentHolder;
    }

    public void setCurrentHolder(RecyclerView.ViewHolder currentHolder) {
        // The outgoing holder gets pausePlayback, and the incoming one gets onSelected after it
        // becomes current.
        if (this.currentHolder instanceof ShortVideoPlayable) {
            ((ShortVideoPlayable) this.currentHolder).pausePlayback();
        }
        this.currentHolder = currentHolder;
        // Only ShortVideoViewHolder gets onSelected, and startPlayback is not called on this path,
        // unlike the scroll path.
        if (this.currentHolder instanceof ShortVideoViewHolder) {
            ((ShortVideoViewHolder) this.currentHolder).onSelected();
        }
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state is handled, so a drag followed by a fling is counted once when
            // it settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View snapView = snapHelper.findSnapView(ShortVideoPageSwitcher.this.recyclerView.getLayoutManager());
                // Without a listener, scrolling does not update currentHolder at all.
                if (pageChangeListener == null || snapView == null)
                    return;
                RecyclerView.ViewHolder checkHolder = currentHolder;
                currentHolder = recyclerView.getChildViewHolder(snapView);
                // Example: swiping from A to B sets checkHolder to A and currentHolder to B; the
                // listener gets (A, B), A is paused and B started. If the snap lands back on A,
                // the holders match and nothing happens.
                if (checkHolder == currentHolder || currentHolder == null)
                    return;
                pageChangeListener.onPageChanged(checkHolder, currentHolder);
                if (checkHolder instanceof ShortVideoPlayable) {
                    ((ShortVideoPlayable) checkHolder).pausePlayback();
                }
                if (currentHolder instanceof ShortVideoPlayable) {
                    ((ShortVideoPlayable) currentHolder).startPlayback();
                }
            }
        }
    };
}
