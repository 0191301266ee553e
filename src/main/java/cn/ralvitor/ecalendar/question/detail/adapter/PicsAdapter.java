/*
 * Shows image thumbnails from a list of ImageBean and opens the full-screen ImageViewer when one
 * is tapped. setImages copies the given list into the adapter's own list. Each bind loads one URL
 * and stores the row position as a tag on the image view. One shared click listener reads that tag
 * and starts the viewer with every URL and the tapped index.
 */
package cn.ralvitor.ecalendar.question.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.ImageBean;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class PicsAdapter extends RecyclerView.Adapter {

    private List<ImageBean> images = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (images != null) {
                try {
                    // The position is read back from the tag written in bind. A missing or
                    // non-numeric tag throws, the exception is caught and printed, and the tap
                    // does nothing.
                    int position = Integer.valueOf(v.getTag(R.id.et_network_image_view).toString());
                    // 启动大图浏览
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ImageViewer.class);
                    // The URL array is rebuilt on each click from the current list, so it matches
                    // the latest setImages call.
                    String[] urls = new String[images.size()];
                    for (int i = 0; i < images.size(); i++) {
                        urls[i] = images.get(i).url;
                    }

                    // The viewer receives every URL plus the tapped index, so it can open on that
                    // image and page through the rest.
                    intent.putExtra("pic_paths", urls);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setImages(List<ImageBean> images) {
        // Passing null or an empty list leaves the adapter empty. addAll copies the element
        // references, so later changes to the caller's list do not affect the rows.
        this.images.clear();
        if (images != null && images.size() > 0) {
            this.images.addAll(images);
        }

        notifyDataSetChanged();
    }

    @NonNull
    public ImageHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pic, parent, false);
        return new ImageHolder(view);
    }

    public void bindHolder(@NonNull ImageHolder imageHolder, int position) {
        imageHolder.bind(images.get(position), position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(ImageBean bean, int position) {
            // The image view is looked up again on every bind instead of being kept in the holder.
            ETNetworkImageView imageView = itemView.findViewById(R.id.image_view);
            imageView.loadImage(bean.url, R.drawable.ic_img_default);
            imageView.setOnClickListener(clickListener);
            // The tag is rewritten at each bind, so a recycled view reports its current position
            // and not the one it was created for.
            imageView.setTag(R.id.et_network_image_view, position);
        }
    }
}
