package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

/**
 * One "IMAGE" entry of the staggered community feed: the cover scaled to the column width and the
 * post text. A tap opens the post, as a post card does.
 */
public class TopicImageView extends BaseLayoutView {

    private RecyclerView recyclerView;
    private ETADLayout adLayout;
    private ETNetworkImageView coverImage;
    private TextView descText;
    private CommunityFeedContentBean feedContent;
    private int horizontalSpacing;
    private int horizontalPadding;

    public TopicImageView(Activity activity, RecyclerView recyclerView, int horizontalSpacing, int horizontalPadding) {
        super(activity);
        this.recyclerView = recyclerView;
        this.horizontalSpacing = horizontalSpacing;
        this.horizontalPadding = horizontalPadding;
        initViews();
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        coverImage = contentView.findViewById(R.id.iv_image);
        descText = contentView.findViewById(R.id.tv_desc);
        adLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_image;
    }

    public void bindData(CommunityFeedContentBean bean, int sourceType, int position) {
        if (bean == null || bean.item == null) return;
        feedContent = bean;
        if (bean.item.base != null && bean.item.base.cover != null) {
            int width = bean.item.base.cover.width;
            int height = bean.item.base.cover.height;
            if (width > 0 && height > 0 && recyclerView != null
                    && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                int spanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                int itemWidth = (recyclerView.getMeasuredWidth() - horizontalPadding * 2
                        - (spanCount - 1) * horizontalSpacing) / spanCount;
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                lp.height = itemWidth * height / width;
                coverImage.setLayoutParams(lp);
            }
            coverImage.loadImage(bean.item.base.cover.url, -1);
        }
        String content = bean.item.base == null ? null : bean.item.base.content;
        descText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        descText.setText(content);
    }

    public void sendAdEvent(String adId, String adSource) {
        if (feedContent != null && !TextUtils.isEmpty(feedContent.item.post_id)) {
            adLayout.setAdParams(Long.valueOf(feedContent.item.post_id), 7, 0);
            adLayout.setPosInfo(feedContent.item.content_model, adId, adSource);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.etAdLayout || feedContent == null || ClickFilter.isFastClick()) return;
        adLayout.reportClick();
        Intent intent = new Intent(activity, LifeDetailsActivity.class);
        intent.putExtra("isFromLifeCircle", true);
        intent.putExtra("tid", feedContent.item.post_id);
        activity.startActivity(intent);
    }
}
