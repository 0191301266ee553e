package cn.ralvitor.ecalendar.tools.share.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.share.SharePlatformUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of share targets or actions, each an icon over its label.
 */
public class SharePlatformAdapter extends RecyclerView.Adapter<SharePlatformAdapter.Holder> {
    private final Context context;
    private List<SharePlatformUtils.SharePlatformItem> items;
    private ViewIndexListener listener;

    public SharePlatformAdapter(Context context, List<SharePlatformUtils.SharePlatformItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<SharePlatformUtils.SharePlatformItem>() : items;
    }

    public void setData(List<SharePlatformUtils.SharePlatformItem> items) {
        this.items = items == null ? new ArrayList<SharePlatformUtils.SharePlatformItem>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ViewIndexListener listener) {
        this.listener = listener;
    }

    public SharePlatformUtils.SharePlatformItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_share_platform, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SharePlatformUtils.SharePlatformItem item = items.get(position);
        if (item.iconRes != 0) {
            holder.icon.setImageResource(item.iconRes);
        }
        holder.label.setText(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_share_icon);
            label = itemView.findViewById(R.id.tv_share_label);
        }
    }
}
