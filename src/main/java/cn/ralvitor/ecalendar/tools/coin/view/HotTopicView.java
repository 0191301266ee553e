/*
 * Shows a horizontal strip of chat-room cards in a RecyclerView inside an inflated root view. The
 * caller places getView() in its own layout and feeds rooms through setTopics, which swaps the
 * list and refreshes the adapter. Each card binds image, tips and title, and tags its ETADLayout
 * with the room's item id and a position label. Tapping a card reports the click and opens
 * LifeDetailsActivity for the room's post. Exposure for the strip is reported each time scrolling
 * comes to rest.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 热聊话题
 */
public class HotTopicView {
    private View rootView;
    private Context context;
    /**
     * Starts as an empty list so the adapter can count before setTopics runs. setTopics assigns
     * the caller's list without copying it.
     */
    private ArrayList<MySignTaskResponseBean.ChatRoom> topics;
    private RecyclerView recyclerView;

    private HotTopicAdapter adapter;

    public HotTopicView(Context context, ViewGroup viewGroup) {
        this.context = context;
        topics = new ArrayList<>();
        // Inflated with the parent so its layout params are built, but not attached; the caller
        // adds the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_hot_topic_view, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.hot_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(context, 10), CommonUtils
                .dpToPx(context, 15), CommonUtils.dpToPx(context, 15)));
        adapter = new HotTopicAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling settles, not on every scroll step, so
                // cards are counted where they stop.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateRecyclerHeight();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    public View getView(){
        return rootView;
    }

    public void setTopics(ArrayList<MySignTaskResponseBean.ChatRoom> topics) {
        this.topics = topics;
        adapter.notifyDataSetChanged();
    }

    private class HotTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_hot_topic_sign_item, parent, false);
            return new HotTopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((HotTopicViewHolder)holder).bind(topics.get(position), position);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

    }

    private class HotTopicViewHolder extends RecyclerView.ViewHolder {
        public ETNetworkImageView imageView;
        public TextView tipsView;
        public TextView titleView;
        public ETADLayout contentLayout;
        private MySignTaskResponseBean.ChatRoom currentRoom;

        public HotTopicViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            tipsView = itemView.findViewById(R.id.tv_tips);
            titleView = itemView.findViewById(R.id.tv_title);
            contentLayout = itemView.findViewById(R.id.ll_content);
            imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            imageView.setImageRoundedPixel(CommonUtils.dpToPx(context, 6));
            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            // Each card is two thirds of the screen width minus 25dp. Example: a 1080px screen at
            // density 3 gives (1080 - 75) * 2 / 3 = 670px.
            layoutParams.width = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 25)) * 2 / 3;
            contentLayout.setLayoutParams(layoutParams);

            // Set once per holder; it reads currentRoom, which bind updates, so a recycled holder
            // opens the room it currently shows. NEW_TASK lets the start succeed when context is
            // not an activity.
            contentLayout.setOnClickListener(v -> {
                if (currentRoom != null) {
                    contentLayout.reportClick();
                    Intent intent = new Intent(context, LifeDetailsActivity.class);
                    intent.putExtra("ad_item_id", currentRoom.item_id);
                    intent.putExtra("tid", currentRoom.post_id+"");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }

        public void bind(MySignTaskResponseBean.ChatRoom chatRoom, int position) {
            this.currentRoom = chatRoom;
            imageView.setImageUrl(chatRoom.img);
            tipsView.setText(chatRoom.tips);
            titleView.setText(chatRoom.title);
            contentLayout.setAdParams(chatRoom.item_id,54, 0);
            // The position label counts from 1; position 0 becomes "-3.3.1".
            contentLayout.setPosInfo(chatRoom.content_model, "-3.3." + (position +1), "");
        }
    }


    private void updateRecyclerHeight() {
        try {
            // Passes the status bar height plus 46dp as the margin and the screen height as the
            // slot. Any exception is printed and dropped, so a reporting failure does not break
            // scrolling.
            int margin = CommonUtils.getStatusBarHeight(context) + CommonUtils.dpToPx(context, 46);
            int slot = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recyclerView, margin, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
