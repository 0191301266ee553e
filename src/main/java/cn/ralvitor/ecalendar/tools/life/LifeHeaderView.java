/*
 * Builds and fills a header view for a life feed, made of a banner container, a refresh-count
 * strip, a grid of topic tiles and a list of hot posts. The constructor inflates the layout, looks
 * up the child views and binds the still-empty lists, which hides both sections. setData copies
 * the caller's lists into this object's own lists and then rebuilds both sections, because
 * bindHotPosts always calls bindTopics first. setRefreshNum restores the refresh strip's height,
 * and startRefreshAnimation shrinks it back to zero.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CircleBannerBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.HotCycleListActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class LifeHeaderView {
    private View view;
    private Context context;
    private Activity activity;
    private FrameLayout bannerContainer;

    private LinearLayout hotPostLayout;
    private LinearLayout topPostContainer;
    private LinearLayout hotThemeLayout, topicBannerLayout;
    private TextView bannerTitleView, moreThemeView;
    /**
     * One tile per shown topic, in row order, so index i here matches topics.get(i) for every i
     * below the shown count.
     */
    private ArrayList<ETADLayout> themeLayouts = new ArrayList<>();

    /**
     * Full height of the refresh strip, 35dp converted to pixels once in the constructor.
     */
    private int refreshHeight;

    private TextView refreshView;

    /**
     * Both lists belong to this object: setData clears and refills them rather than keeping the
     * caller's lists.
     */
    private ArrayList<CircleBannerBean> topics = new ArrayList<>();
    private ArrayList<LifePost> hotPosts = new ArrayList<>();

    public View getView() {
        return view;
    }

    public LifeHeaderView(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        // Inflated without a parent, so callers must attach getView() to their own hierarchy.
        view = LayoutInflater.from(context).inflate(R.layout.life_fragment_header2, null);
        refreshHeight = CommonUtils.dpToPx(activity, 35);

        initViews();
        bindHotPosts();
    }

    public void setData(ArrayList<CircleBannerBean> topicList, ArrayList<LifePost> hotPostList, String title) {
        // A null or empty topic list leaves topics empty, which later hides the topic grid.
        topics.clear();
        if (topicList != null && topicList.size() > 0) {
            topics.addAll(topicList);
        }

        hotPosts.clear();
        if (hotPostList != null && hotPostList.size() > 0) {
            hotPosts.addAll(hotPostList);
            hotPostLayout.setVisibility(View.VISIBLE);
        } else {
            hotPostLayout.setVisibility(View.GONE);
        }

        // A null or empty title falls back to a fixed default heading.
        if (TextUtils.isEmpty(title)) {
            bannerTitleView.setText("看看热门话题");
        } else {
            bannerTitleView.setText(title);
        }

        bindHotPosts();
    }

    public void setRefreshNum(int num) {
        if (refreshView != null) {
            if (num > 0) {
                refreshView.setText(activity.getResources().getString(R.string.str_refresh_num,
                        num));
            } else {
                refreshView.setText(R.string.zan_wu_rest);
            }
            // Height goes back to the full value because startRefreshAnimation leaves it at zero.
            ViewGroup.LayoutParams layoutParams = refreshView.getLayoutParams();
            layoutParams.height = refreshHeight;
            refreshView.requestLayout();
        }
    }

    public void startRefreshAnimation() {
        if (refreshView != null) {
            // Animates the strip's height from refreshHeight down to 0 over 100 ms, speeding up
            // toward the end, so the strip collapses rather than vanishing at once.
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{refreshHeight, 0});
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The layout height is rewritten on each frame, and requestLayout makes the
                    // new height take effect.
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = refreshView.getLayoutParams();
                    layoutParams.height = value;
                    refreshView.requestLayout();
                }
            });
            animator.start();
        }
    }

    private void bindTopics() {
        topicBannerLayout.removeAllViews();
        themeLayouts.clear();
        int size = 0;
        // Tiles come in pairs, so zero or one topic hides the whole grid.
        if (topics.size() <= 1) {
            hotThemeLayout.setVisibility(View.GONE);
        } else {
            hotThemeLayout.setVisibility(View.VISIBLE);
            // Rounds the count down to an even number and caps it at 8. For example, 5 topics give
            // 4 tiles in 2 rows, leaving the fifth topic unshown, and 11 topics give 10, capped to
            // 8 in 4 rows.
            size = Math.min(topics.size() / 2 * 2, 8);
            for (int i = 0; i < size / 2; i++) {
                // Inflating with the container as parent, without attaching, gives the row
                // LinearLayout params, which the cast on the following lines relies on.
                View view = LayoutInflater.from(context).inflate(R.layout.header_topic_lines, topicBannerLayout,
                        false);
                topicBannerLayout.addView(view);
                // Every row after the first gets an 11dp top margin.
                if (i != 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    lp.topMargin = CommonUtils.dpToPx(context, 11);
                }
                ETADLayout leftLayout = view.findViewById(R.id.rl_theme0);
                ETADLayout rightLayout = view.findViewById(R.id.rl_theme1);
                themeLayouts.add(leftLayout);
                themeLayouts.add(rightLayout);
            }
            // Each tile's image gets rounded corners of 4dp.
            for (int i = 0; i < size; i++) {
                ETNetworkImageView etNetworkImageView = (ETNetworkImageView) themeLayouts.get(i)
                        .findViewById(R.id.iv_image);
                etNetworkImageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
                etNetworkImageView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 4));
            }
        }

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                final CircleBannerBean banner = topics.get(i);
                final ETADLayout adLayout = themeLayouts.get(i);
                adLayout.setAdParams(banner.actionId, 7, 0);
                // The position string holds the tile's 1-based slot, giving "-1.1.1", "-1.1.2" and
                // so on.
                adLayout.setPosInfo("", "-1.1." + (i + 1), "{\"d_f\":28}");
                ETNetworkImageView imageView = (ETNetworkImageView) themeLayouts.get(i).findViewById(R.id.iv_image);
                TextView tvTitle = (TextView) themeLayouts.get(i).findViewById(R.id.tv_title);
                TextView tvPostCount = (TextView) themeLayouts.get(i).findViewById(R.id.tv_post_count);
                // With no image object the tile keeps whatever its image view already showed.
                if (banner.image != null) {
                    imageView.loadImage(banner.image.url, -1);
                }
                tvTitle.setText(banner.title);
                tvPostCount.setText(activity.getString(R.string.post_count2, banner.postCount));
                themeLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the circle details for this topic, passing its id as a string
                        // along with its title, and then reports the click through the tile.
                        LifeCycleDetailsActivity.openLifeCycleDetailsActivity(activity, "" + banner.circleId,
                                (banner.title));
                        adLayout.reportClick();
                    }
                });
            }
        }
    }

    private void bindHotPosts() {
        // Topics are rebuilt on every hot-post bind, so the constructor and setData refresh both
        // sections through this one call.
        bindTopics();
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (hotPosts.size() > 0) {
            hotPostLayout.setVisibility(View.VISIBLE);
            // Old rows are removed before new ones are added, so repeated setData calls do not
            // stack duplicate rows.
            topPostContainer.removeAllViews();
            for (int index = 0; index < hotPosts.size(); index++) {
                final LifePost post = hotPosts.get(index);
                View view = inflater.inflate(R.layout.view_life_hot_post, null);
                ((TextView) view.findViewById(R.id.tv_des)).setText(post.getShowDesc().trim());
                CommonUtils.setTextColorBackground((TextView) view.findViewById(R.id.tv_today_topic), 1, 2);
                final ETADLayout adLayout = view.findViewById(R.id.et_ad);
                adLayout.setAdParams(post.tid, 7, post.is_anchor);
                // Hot posts use the same position scheme as topics but with 3 as the middle part,
                // giving "-1.3.1" and so on.
                adLayout.setPosInfo(post.content_model, "-1.3." + (index + 1), "");
                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that ClickFilter reports as too fast is ignored, so no second
                        // details screen is started.
                        if (ClickFilter.isFastClick()) {
                            return;
                        }
                        Intent i = new Intent(activity, LifeDetailsActivity.class);
                        i.putExtra("tid", "" + post.tid);
                        // The post's whole object is passed as a string so the details screen can
                        // rebuild the post from it.
                        i.putExtra("objstring", post.object.toString());
                        i.putExtra("isForbiden", post.isForbiden);
                        i.putExtra("isFromLifeCircle", true);
                        activity.startActivity(i);
                        adLayout.reportClick();
                    }
                });
                // Only the final row hides its divider.
                if (index == hotPosts.size() - 1) {
                    view.findViewById(R.id.post_divider).setVisibility(View.GONE);
                }
                topPostContainer.addView(view);
            }
        } else {
            hotPostLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        bannerContainer = view.findViewById(R.id.fl_banner_container);
        refreshView = view.findViewById(R.id.tv_refresh);
        hotPostLayout = view.findViewById(R.id.ll_hot_post);
        topPostContainer = view.findViewById(R.id.ll_top_post_container);

        bannerTitleView = view.findViewById(R.id.tv_banner_title);

        hotThemeLayout = view.findViewById(R.id.ll_hot_theme);
        moreThemeView = view.findViewById(R.id.tv_more_theme);
        // The "more" link opens the full hot circle list, whatever topics are currently shown.
        moreThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotCycleListActivity.open(activity);
            }
        });
        topicBannerLayout = view.findViewById(R.id.ll_topic_banner);
    }

    /**
     * Adds one more child on every call; nothing here removes earlier banners from the container.
     */
    public void addBanner(View bannerView) {
        bannerContainer.addView(bannerView);
    }

}
