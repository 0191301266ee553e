/*
 * Builds the header of a circle page with three sections: a banner carousel, a hot-post list and a
 * horizontally scrolling row of recommended topics. The constructor inflates and caches the views
 * and converts the fixed topic item sizes from dp to pixels. bindData puts the circle id into
 * statJson before filling each section, so the banner and post position info built afterwards
 * includes it. Each section hides itself when its list is empty. An indicator listener moves the
 * banner dots and the banner ad's parameters as the carousel turns. When the topic strip stops
 * scrolling, updateRecommendHeight passes the topic container to ExposureUtil.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.HoriScrollViewContainer4GestureActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CycleHeadView {

    /**
     * bannerLayout wraps the whole carousel and is hidden when there are no banners;
     * indicatorLayout holds one dot per banner.
     */
    private View headView;
    private LinearLayout bannerLayout, indicatorLayout;
    /**
     * A single ETADLayout shared by all banners; its parameters are rewritten to match whichever
     * banner is current.
     */
    private ETADLayout bannerAd;
    private ETBannerView banner;


    private Context context;
    private LinearLayout contentLayout;// 热门帖子父容器
    private LinearLayout topPostContainer;// 热门帖子容器

    private LinearLayout hotTopicContainer;// 热门话题父容器
    private LinearLayout recommendTopicContainer;// 推荐话题容器
    private HoriScrollViewContainer4GestureActivity scrollContainer;


    /**
     * Holds circle_id once bindData runs and is serialized into banner and post position info and
     * post click reports.
     */
    private JSONObject statJson = new JSONObject();
    private int itemWidth;
    private int itemHeight;
    /**
     * Pixel values set in the constructor from 10dp, 14dp and 5dp and applied as margins to each
     * topic item in addTopicItem.
     */
    public int verticalMargin;
    public int firstItemLeftMargin;
    public int itemMargin;


    public CycleHeadView(Context context) {
        this.context = context;
        headView = LayoutInflater.from(context).inflate(R.layout.view_life_cycle_details_head, null);
        bannerLayout = headView.findViewById(R.id.ll_banner);
        bannerAd = headView.findViewById(R.id.et_layout);
        banner = headView.findViewById(R.id.et_banner);
        // The banner height is a third of the screen width, e.g. 1080 px wide gives 360 px.
        banner.getLayoutParams().height = AppConstants.screenWidth / 3;
        indicatorLayout = headView.findViewById(R.id.ll_indicator);

        contentLayout = headView.findViewById(R.id.ll_content);
        topPostContainer = headView.findViewById(R.id.ll_top_post_container);
        hotTopicContainer = headView.findViewById(R.id.vg_hot_topic);
        scrollContainer = headView.findViewById(R.id.hori_sc);
        // Only the scroll-stopped callback does work, passing the topic container to ExposureUtil;
        // the other two callbacks are empty.
        scrollContainer.setOnScrollChangedListener(new HoriScrollViewContainer4GestureActivity.OnScrollChangedListener() {
            @Override
            public void onScrollStopped() {
                updateRecommendHeight();
            }

            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            }

            @Override
            public void onEdgeReached(boolean isRigth) {
            }
        });
        recommendTopicContainer = headView.findViewById(R.id.ll_rcm_topic);
        // Topic items get a fixed 163dp by 79dp size in pixels, computed once here rather than per
        // item.
        itemWidth = CommonUtils.dpToPx(context, 163);
        itemHeight = CommonUtils.dpToPx(context, 79);
        verticalMargin = CommonUtils.dpToPx(context, 10);
        firstItemLeftMargin = CommonUtils.dpToPx(context, 14);
        itemMargin = CommonUtils.dpToPx(context, 5);
    }


    /**
     * statJson is filled first so the position info attached during the three fill calls includes
     * the circle id; a JSONException is printed and the fill still goes on.
     */
    public void bindData(final ArrayList<LifeCycleDetailBean.BannerBean> banners, ArrayList<LifePost> posts, final ArrayList<TopicItem> topics, String circleId) {
        try {
            statJson.put("circle_id", circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fillBanners(banners);
        fillHotPosts(posts);
        fillTopics(topics);
    }

    /**
     * A null or empty list hides the carousel. Otherwise the old pages and dots are cleared, and
     * one page is inflated per banner and handed to the banner view at the end.
     */
    private void fillBanners(final ArrayList<LifeCycleDetailBean.BannerBean> banners) {
        if (banners == null || banners.size() == 0) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        banner.removeAllViews();
        indicatorLayout.removeAllViews();

        int length = banners.size();
        View adViews[] = new View[length];
        int dotMargin = CommonUtils.dpToPx(context, 2);
        for (int i = 0; i < length; i++) {
            LifeCycleDetailBean.BannerBean bean = banners.get(i);
            adViews[i] = LayoutInflater.from(context).inflate(R.layout.view_cycle_head_banner, null);
            ETNetworkImageView imageView = (ETNetworkImageView) adViews[i].findViewById(R.id.iv_image);
            TextView desc = (TextView) adViews[i].findViewById(R.id.text_desc);
            if (TextUtils.isEmpty(bean.title)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(bean.title);
            }
            imageView.loadImage(bean.image, -1);
            // The first banner is registered with the shared ad layout as "-31.1.1" before any
            // page change occurs.
            if (i == 0) {// 第一个广告曝光
                // The banner id is cast to int for setAdParams.
                bannerAd.setAdParams((int) bean.id, 7, 0);
                bannerAd.setPosInfo("", "-31.1.1", statJson.toString());
            }

            // Dots are added only for two or more banners, the first one selected; a single banner
            // shows no indicator.
            if (length > 1) {//有多个广告填充，才显示下部的点图片
                ImageView imageView1 = new ImageView(context);
                if (i == 0) {
                    imageView1.setImageResource(R.drawable.banner_point_g_sel);
                } else {
                    imageView1.setImageResource(R.drawable.banner_point_g_bg);
                }
                imageView1.setPadding(dotMargin, 0, dotMargin, 0);
                indicatorLayout.addView(imageView1);
            }
        }

        banner.setIndicatorListener(new ETBannerView.IndicatorListener() {

            @Override
            public void onIndicatorChanged(int position) {
                    // Positions outside the list are ignored, so the loop and the get call below
                    // never go out of range.
                    if (position < 0 || position >= banners.size()) {
                    return;
                }

                for (int i = 0; i < banners.size(); i++) {
                    // getChildAt returns null when no dots were added, as with a single banner,
                    // hence the null check.
                    ImageView imageView1 = (ImageView) indicatorLayout.getChildAt(i);
                    if (imageView1 != null) {
                        if (i == position) {
                            imageView1.setImageResource(R.drawable.banner_point_g_sel);
                        } else {
                            imageView1.setImageResource(R.drawable.banner_point_g_bg);
                        }
                    }
                }
                LifeCycleDetailBean.BannerBean bean = banners.get(position);

                // The shared ad layout is moved to the new banner; e.g. position 2 gives
                // "-31.1.3".
                bannerAd.setAdParams((int) bean.id, 7, 0);
                bannerAd.setPosInfo("", "-31.1." + (position + 1), statJson.toString());
            }

            @Override
            public void onItemClick(int position) {
                if (ClickFilter.isFastClick()) {
                    return;
                }
                if (position < 0 || position >= banners.size()) {
                    return;
                }
                LifeCycleDetailBean.BannerBean bean = banners.get(position);
                // "post" opens LifeDetailsActivity with action_url as the tid. "webview" first
                // tries handleScheme and opens WebViewActivity only if that returns false. Any
                // other action type opens nothing, but the click is still reported below.
                if (TextUtils.equals(bean.action_type, "post")) {
                    Intent intent = new Intent(context, LifeDetailsActivity.class);
                    intent.putExtra("isFromLifeCircle", true);
                    intent.putExtra("tid", bean.action_url);
                    context.startActivity(intent);
                } else if (TextUtils.equals(bean.action_type, "webview")) {
                    if (!CommonUtils.handleScheme(context, bean.action_url)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", bean.action_url);
                        context.startActivity(intent);
                    }
                }
                bannerAd.reportClick();
            }
        });
        // Pages are handed over only after the listener is set, in the same order as the dots, so
        // page index and dot index line up.
        banner.setADCustomView(adViews);
    }

    /**
     * A null or empty list hides the hot-post section. Otherwise the container is cleared and one
     * row is built per post, and the last row has its divider hidden.
     */
    private void fillHotPosts(ArrayList<LifePost> posts) {
        if (posts == null || posts.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        topPostContainer.removeAllViews();
        for (int i = 0; i < posts.size(); i++) {
            LifePost post = posts.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_life_hot_post, null);
            TextView topic = itemView.findViewById(R.id.tv_today_topic);
            CommonUtils.setTagStyle(topic, 1, 2);
            TextView des = itemView.findViewById(R.id.tv_des);
            des.setText(post.getShowDesc().trim());

            // 热门区域最后一个帖子隐藏分割线
            if (i == posts.size() - 1) {
                itemView.findViewById(R.id.post_divider).setVisibility(View.GONE);
            }

            ETADLayout adLayout = itemView.findViewById(R.id.et_ad);
            adLayout.setOnClickListener(new PostClickListener(post, i));
            adLayout.setAdParams(post.tid, 7, post.is_anchor);
            // The position string uses the one-based index, e.g. the first post is "-31.2.1",
            // matching what PostClickListener reports on click.
            adLayout.setPosInfo(post.content_model, "-31.2." + (i + 1), statJson.toString());
            topPostContainer.addView(itemView);
        }
    }

    // 横向滚动推荐位
    private void fillTopics(ArrayList<TopicItem> topics) {
        // A non-empty list clears and rebuilds the strip so rebinding does not duplicate items; an
        // empty list hides the whole topic section.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (topics.size() > 0) {
            hotTopicContainer.setVisibility(View.VISIBLE);
            recommendTopicContainer.removeAllViews();
            for (int length = topics.size(), i = 0; i < length; i++) {
                addTopicItem(topics, inflater, i);
            }
        } else {
            hotTopicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one topic card from the item at index i and appends it with fixed-size layout
     * params. Only index 0 gets the wider left margin, so the strip starts indented 14dp and later
     * cards sit 5dp apart, with 10dp above and below each.
     */
    private void addTopicItem(ArrayList<TopicItem> topics, LayoutInflater inflater, int i) {
        final TopicItem topic = topics.get(i);

        final View itemView = inflater.inflate(R.layout.view_life_hot_topic, null);
        itemView.findViewById(R.id.iv_more).setVisibility(View.GONE);
        ETNetworkImageView avatar = itemView.findViewById(R.id.iv_avatar);
        avatar.loadImage(topic.cover, R.drawable.blank);
        TextView title = itemView.findViewById(R.id.tv_title);
        title.setText(topic.name);
        TextView desc = itemView.findViewById(R.id.tv_desc);
        // The join count string resource is formatted with the topic's foucusNum value.
        desc.setText(context.getString(R.string.join_count, topic.foucusNum));

        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        if (i == 0) {
            itemParam.setMargins(firstItemLeftMargin, verticalMargin, 0, verticalMargin);
        } else {
            itemParam.setMargins(itemMargin, verticalMargin, 0, verticalMargin);
        }
        final ETADLayout adLayout = itemView.findViewById(R.id.et_ad);
        adLayout.setAdParams(topic.id, 7, 0);
        // The topic position is one-based under "-31.4.", e.g. the second topic is "-31.4.2", and
        // an empty string is passed where posts pass statJson.
        adLayout.setPosInfo("", "-31.4." + (i + 1), "");
        adLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                TopicDetailActivity.setIntentData(intent, topic.id + "", topic.name);
                context.startActivity(intent);
                // The click is reported through the item's own ad layout after the topic detail
                // screen is started.
                adLayout.reportClick();
            }
        });
        recommendTopicContainer.addView(itemView, itemParam);
    }

    /**
     * Passes the shared banner ad layout and the host ListView to the banner view.
     */
    public void attachListView(ListView lv) {
        banner.attachAdLayout(bannerAd, lv);
    }

    public View getView() {
        return headView;
    }
    /**
     * The top inset is the status bar height plus 86dp, passed with the screen height to
     * ExposureUtil; any exception is printed, so a failure there never reaches the scroll
     * listener.
     */
    public void updateRecommendHeight() {
        try {
            int topInset = CommonUtils.getStatusBarHeight(context) + CommonUtils.dpToPx(context, 86);
            int slot = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recommendTopicContainer, topInset, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds one post and its row index so a click can open the post and report the position it was
     * shown at.
     */
    class PostClickListener implements View.OnClickListener {

        int position;
        LifePost post;

        public PostClickListener(LifePost post, int position) {
            super();
            this.position = position;
            this.post = post;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before the activity is started.
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (post == null){
                return;
            }

            Intent intent = new Intent(context, LifeDetailsActivity.class);
            intent.putExtra("tid", post.tid + "");
            intent.putExtra("objstring", post.object.toString());
            intent.putExtra("isForbiden", post.isForbiden);
            intent.putExtra("isFromLifeCircle", true);
            context.startActivity(intent);
            // Reported after startActivity with position plus one, matching the string set on the
            // row in fillHotPosts.
            EventReporter.report("click", post.tid, 7, post.is_anchor, "-31.2." + (position + 1), statJson.toString() + "");
        }
    }
}
