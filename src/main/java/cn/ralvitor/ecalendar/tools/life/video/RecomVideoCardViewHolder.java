/*
 * A feed card that turns a Life_ItemBean's JSON into a title and a horizontal strip of short
 * videos. bind parses the JSON, sets up the strip's RecyclerView and adapter once per holder, then
 * refills the strip with LifeListItem wrappers of type 13. When a video is tapped, the same
 * wrapper list goes into VideoDataCache under this holder's key, and ShortVideoDetailActivity is
 * started with that key and the tapped position. The "more" button opens a main tab and reports a
 * click event. Exposure of the strip is reported each time its scrolling comes to rest.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ShortVideoRecomBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoDetailActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.view.LinearSpaceItemDecoration;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class RecomVideoCardViewHolder extends BaseHolder<Life_ItemBean> implements View.OnClickListener, ItemClickListener<LifeListItem> {

    /**
     * Null until the first bind whose bean has videos; that null also marks the strip's
     * RecyclerView as not yet configured.
     */
    private RecomVideoAdapter adapter;
    private Life_ItemBean currentItem;
    /**
     * Reused across binds: cleared and refilled on each bind. VideoDataCache.putItems stores its
     * own copy, so the later refills leave the cached list alone.
     */
    private ArrayList<LifeListItem> videoItems = new ArrayList<>();
    /**
     * Derived from this holder's hashCode and fixed for the holder's life; every list this card
     * puts in VideoDataCache is stored under it.
     */
    private String instanceKey;

    public RecomVideoCardViewHolder(ViewGroup viewGroup) {
        super(viewGroup);
        instanceKey =String.valueOf(hashCode());
    }

    @Override
    public void bind(Life_ItemBean item, int i) {
        // Identity check: binding the very same bean object again skips all work. A new bean
        // object with equal content is still rebuilt.
        if (currentItem == item) {
            return;
        }
        currentItem = item;

        final ShortVideoRecomBean shortVideoRecomBean = ShortVideoRecomBean.jsonToBean(item.json);
        // The strip is filled only when the JSON parses and holds at least one video. Any other
        // case goes to the else branch, which hides the layout.
        if (null != shortVideoRecomBean && shortVideoRecomBean.small_video != null && shortVideoRecomBean.small_video.size() > 0) {
            final TextView tvTitle = (TextView) findView(R.id.tv_title);
            final RecyclerView rvContainer = (RecyclerView) findView(R.id.rv_container);
            tvTitle.setText(TextUtils.isEmpty(shortVideoRecomBean.title) ? context.getString(R.string.recom_short_video) : shortVideoRecomBean.title);
            // Setup runs only once per holder. If it ran on every bind, item decorations and
            // scroll listeners would stack, and the spacing between cells would grow with each
            // rebind.
            if (adapter == null) {
                adapter = new RecomVideoAdapter();
                adapter.setListener(this);
                // Vertical scrolling is turned off, so the strip only scrolls sideways inside the
                // vertical feed.
                rvContainer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                rvContainer.setAdapter(adapter);
                rvContainer.setNestedScrollingEnabled(false);
                rvContainer.addItemDecoration(new LinearSpaceItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.dimen_3_dp),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_15_dp), false));
                rvContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Exposure is reported once scrolling stops.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            refreshHeight();
                        }
                    }
                });

                // The strip's side margins are zeroed. A null layout-params object is left
                // untouched.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rvContainer.getLayoutParams();
                if (lp != null) {
                    lp.rightMargin = 0;
                    lp.leftMargin = 0;
                }
            }
            // The old strip content is cleared first, so appendItems then inserts the new videos
            // from position 0.
            adapter.clear();

            final List<Life_ItemBean> video = shortVideoRecomBean.small_video;
            videoItems.clear();
            for (Life_ItemBean smallVideoBean : video) {
                LifeListItem model = new LifeListItem();
                // Type 13 is the same view type that VideoDataCache.parseResponse gives to layout
                // 115 items.
                model.viewType = 13;
                model.data = smallVideoBean;
                videoItems.add(model);
            }
            adapter.appendItems(videoItems);

            findView(R.id.tv_more).setOnClickListener(this);
            findView(R.id.et_layout).setVisibility(View.VISIBLE);
        } else {
            // Hidden while the bean has no videos; shown again when a later bean has videos.
            findView(R.id.et_layout).setVisibility(View.GONE);
        }

        // This runs whether or not the bean had videos, so the layout gets its ad parameters even
        // while hidden.
        ETADLayout etadLayout = (ETADLayout) findView(R.id.et_layout);
        etadLayout.setAdParams(-1601L, 28, 0);
        etadLayout.setPosInfo("", "", "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.life_recommend_group_card;
    }

    @Override
    public void onItemClick(View view, LifeListItem item, int position) {
        if (ClickFilter.isFastClick()) {
            return;
        }

        // The list under this key is dropped only if no page or global callback is registered for
        // it. putItems then stores a fresh copy of videoItems under the key either way.
        VideoDataCache.getInstance().releaseIfUnused(instanceKey);
        VideoDataCache.getInstance().putItems(instanceKey, videoItems);
        // The strip's adapter was filled from videoItems in the same order after clear, so the
        // tapped position is also the index into the cached list.
        ShortVideoDetailActivity.start(context, instanceKey, position, 2);
    }

    @Override
    public void onClick(View view) {
        if (ClickFilter.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.tv_more) {
            // 1 is passed to startMainTab as the tab index.
            int mainPager = 1;
            CommonUtils.startMainTab(context,mainPager);
            // 上报点击
            EventReporter.report("click", -1602L, 28, 0, "", "");
        }
    }

    protected void refreshHeight() {
        try {
            // Exposure is measured between a top edge of status-bar height plus 40dp and the
            // screen height. Any exception is caught and printed, so a failed report does not
            // break scroll handling.
            int top = CommonUtils.getStatusBarHeight(context) + CommonUtils.dpToPx(context, 40.0F);
            ExposureUtil.reportExposure((ViewGroup) findView(R.id.rv_container), top, AppConstants.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
