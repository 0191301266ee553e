/*
 * Shows GIF thumbnails from GifSpaceBean items in a RecyclerView and reports taps to a
 * ViewIndexListener with the tapped adapter position. setData copies the given list into the
 * adapter's own list and stores hotTagMode, which the holder uses to mark the first item with a
 * hot icon. The RecyclerView callbacks delegate to the public createHolder and bindHolder methods,
 * and bindHolder hands the holder everything it needs on each bind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.net.GifSpaceBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGifAdapter extends RecyclerView.Adapter {

    private List<GifSpaceBean> gifList = new ArrayList<>();
    /**
     * When 0, the item at position 0 shows the hot icon.
     */
    private int hotTagMode;
    private Context context;
    private ViewIndexListener clickListener;

    public ChatGifAdapter(Context context, ViewIndexListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * A null list clears the adapter. The elements are copied into gifList, so later adds or
     * removals on the caller's list are not seen.
     */
    public void setData(List<GifSpaceBean> list, int hotTagMode) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (gifList == null) {
            gifList = new ArrayList<>();
        } else {
            gifList.clear();
        }
        gifList.addAll(list);
        this.hotTagMode = hotTagMode;
        notifyDataSetChanged();
    }

    public List<GifSpaceBean> getGifList() {
        return gifList;
    }

    @Override
    public int getItemCount() {
        return gifList == null ? 0 : gifList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChatGifHolder) holder, position);
    }

    public ChatGifHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout parameters of the item layout's root are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_gif, null, false);
        return new ChatGifHolder(view);
    }

    public void bindHolder(ChatGifHolder holder, int position) {
        // hotTagMode and the listener are passed on every bind because the static holder keeps no
        // reference to the adapter.
        holder.bind(hotTagMode, gifList.get(position), position, clickListener);
    }

    public static class ChatGifHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ETNetworkImageView gifImage;
        private ImageView hotIcon;

        public ChatGifHolder(View item) {
            super(item);
            this.itemView = item;
            gifImage = item.findViewById(R.id.iv_gif);
            hotIcon = item.findViewById(R.id.iv_hot_gif);
        }

        /**
         * Shows the hot icon only for position 0 when hotTagMode is 0, and hides it otherwise so a
         * recycled view does not keep it. The image URL falls back from gif_thumb to main to
         * thumb, taking the first non-empty value; thumb is used even when it is empty.
         */
        public void bind(int hotTagMode, GifSpaceBean data, int position, ViewIndexListener listener) {
            try {
                if (position == 0 && hotTagMode == 0) {
                    hotIcon.setVisibility(View.VISIBLE);
                } else {
                    hotIcon.setVisibility(View.GONE);
                }
                String gifThumb = data.gif_thumb;
                if (TextUtils.isEmpty(gifThumb)) {
                    if (TextUtils.isEmpty(data.main)) {
                        gifThumb = data.thumb;
                    } else {
                        gifThumb = data.main;
                    }
                }
                gifImage.setImageUrl(gifThumb);
                // A new listener is set on every bind. getAdapterPosition is read at click time,
                // so the reported index reflects later inserts or removals, and clicks are ignored
                // while ClickFilter.isFastClick returns true.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickFilter.isFastClick()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onItemClick(v, getAdapterPosition());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
