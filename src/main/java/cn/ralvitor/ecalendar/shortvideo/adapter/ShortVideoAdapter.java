package cn.ralvitor.ecalendar.shortvideo.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoPage;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the short-video screen, one a row. Rows of view type 13 holding a feed item are
 * videos (ShortVideoViewHolder); any other row is an empty page. The list is the caller's own, so
 * rows that its loader adds show once setPageState says where they went.
 */
public class ShortVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_VIDEO = 13;
    /** The rows left below a position at which the next page is asked for. */
    private static final int PRELOAD_ROWS = 2;

    public interface BindListener {
        void onBind(DetailsBean details);
    }

    private final Activity activity;
    private final List<ShortVideoViewHolder> holders = new ArrayList<>();
    private List<LifeListItem> items = new ArrayList<>();
    private ShortVideoPage.ItemClickListener eventListener;
    private ShortVideoPage.VideoActionListener actionListener;
    private BindListener bindListener;

    public ShortVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<LifeListItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setEventListener(ShortVideoPage.ItemClickListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setActionListener(ShortVideoPage.VideoActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
    }

    /** A first page replaced the list; a later one added count rows at start. */
    public void setPageState(boolean firstPage, int start, int count, boolean hasMore) {
        if (firstPage) {
            notifyDataSetChanged();
        } else if (count > 0) {
            notifyItemRangeInserted(start, count);
        }
    }

    public boolean isNearEnd(int position) {
        return position >= items.size() - 1 - PRELOAD_ROWS;
    }

    @Override
    public int getItemViewType(int position) {
        LifeListItem item = items.get(position);
        return item.viewType == TYPE_VIDEO && item.data instanceof Life_ItemBean ? TYPE_VIDEO : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_VIDEO) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        ShortVideoPage page = new ShortVideoPage(activity, parent);
        page.setListener(actionListener);
        page.setItemListener(eventListener);
        page.setDetailsCallback(details -> {
            if (bindListener != null) {
                bindListener.onBind(details);
            }
        });
        ShortVideoViewHolder holder = new ShortVideoViewHolder(page);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShortVideoViewHolder) {
            ((ShortVideoViewHolder) holder).bind((Life_ItemBean) items.get(position).data, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Releases the players of every page made. */
    public void release() {
        for (ShortVideoViewHolder holder : holders) {
            holder.releasePlayer();
        }
        holders.clear();
    }
}
