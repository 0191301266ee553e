/*
 * Shows the related-reads list under a video together with its title, author and like/dislike
 * controls, and reports which list items are on screen. onActivityCreated reads the arguments
 * stored by newInstance, binds the views and starts the related-list fetch, and a successful fetch
 * rebuilds the list container. The host later passes a DetailsBean to setDetails, which fills in
 * the title, author and like state. A like tap changes that bean at once, submits it through
 * LifeRelatedReads.submitDetails and undoes the change if the submit fails. Exposure is reported
 * 500 ms after the list is rebuilt, on resume and when the fragment becomes visible, and directly
 * from the scroll view's onScrollEdge callback.
 */
package cn.ralvitor.ecalendar.media;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.bean.LifeGroupBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.dialog.DislikeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.ScaleAnimHelper;
import cn.ralvitor.ecalendar.tools.life.LifeRelatedReads;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.RelatedReadView;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRelatedListFragment extends EBaseFragment {
    private static final String TAG = "VideoRelatedListFragmen";

    private static final String EXTRA_TID = "extra_tid";
    private static final String EXTRA_ITEM_ID = "extra_item_id";
    private static final String EXTRA_DISLIKE_TAGS = "extra_dislike_tags";
    private static final String EXTRA_CATEGORY_ID = "category_id";
    private LinearLayout relatedListContainer = null;
    private String tid;
    private ArrayList<LifeGroupBean> relatedItems = new ArrayList<>();
    private RelatedReadView relatedAdapter;

    private ETScrollView scrollView;
    private long itemId;
    private ImageView expandIcon;
    private TextView titleView;
    private TextView nameView;
    private ETNetworkImageView headerImage;
    private View authorView;
    private View zanLayout;
    private ImageView zanIcon;
    private TextView zanCountView;
    private View zanButton;
    private View dislikeButton;

    private String dislikeTags;
    private DetailsBean details;
    /**
     * Set while a like submit is in flight, so a second tap is ignored until that submit succeeds
     * or fails.
     */
    private boolean praising = false;
    private String categoryId;
    /**
     * True from onActivityCreated until onDestroyView, so setUserVisibleHint only schedules
     * exposure work once the views exist.
     */
    private boolean viewReady = false;

    public static VideoRelatedListFragment newInstance(Context context, long itemId, String tid) {
        // The short form stores empty dislike tags and an empty category id.
        return newInstance(context, itemId, tid, "", "");
    }

    public static VideoRelatedListFragment newInstance(Context context, long itemId, String tid, String tags, String categoryId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_ITEM_ID, itemId);
        args.putString(EXTRA_TID, tid);
        args.putString(EXTRA_DISLIKE_TAGS, tags);
        args.putString(EXTRA_CATEGORY_ID, categoryId);
        VideoRelatedListFragment f = (VideoRelatedListFragment) instantiate(context,
                VideoRelatedListFragment.class.getName(), args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the fragment's activity field with no parent, so the root view's layout
        // attributes are not turned into LayoutParams here.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_video_detail_related_list, null);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no views are looked up and no fetch starts. initViews must run before
        // loadRelatedList because loadRelatedList sets the visibility of zanLayout.
        if (getArguments() != null) {
            itemId = getArguments().getLong(EXTRA_ITEM_ID, 0);
            tid = getArguments().getString(EXTRA_TID, "");
            dislikeTags = getArguments().getString(EXTRA_DISLIKE_TAGS, "");
            categoryId = getArguments().getString(EXTRA_CATEGORY_ID, "");
            initViews();
            loadRelatedList();
        }
        viewReady = true;
    }

    private void initViews() {
        View view = getView();
        // With no view yet, every view field stays null and no listeners are attached.
        if (view == null) {
            return;
        }

        relatedListContainer = view.findViewById(R.id.ll_video_relate_list);
        scrollView = view.findViewById(R.id.scroll_view);
        expandIcon = view.findViewById(R.id.iv_expand);
        titleView = view.findViewById(R.id.tv_video_title);
        nameView = view.findViewById(R.id.tv_name);
        headerImage = view.findViewById(R.id.et_image_header);
        authorView = view.findViewById(R.id.ll_author_view);
        // The selected state of the icon holds the expanded flag; the flag is flipped first, so
        // the branches below act on the state after the click.
        expandIcon.setOnClickListener(v -> {
            boolean isExpanded = !isExpanded();
            expandIcon.setSelected(isExpanded);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition((ViewGroup) view, new ChangeBounds());
            }

            authorView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            titleView.setMaxLines(isExpanded ? Integer.MAX_VALUE : 1);
            expandIcon.setImageResource(isExpanded ? R.drawable.video_title_expand_up : R.drawable.video_title_expand_down);
        });

        zanLayout = view.findViewById(R.id.rl_center_zan_layout);
        zanIcon = view.findViewById(R.id.iv_center_zan);
        zanCountView = view.findViewById(R.id.tv_center_zan);
        zanButton = view.findViewById(R.id.ll_center_zan);
        zanButton.setOnClickListener(v -> togglePraise());

        dislikeButton = view.findViewById(R.id.ll_center_dislike);
        dislikeButton.setOnClickListener(v -> {
            DislikeDialog dialog = new DislikeDialog(activity);
            dialog.showDislikeItems(dislikeTags, itemId);
            dialog.show();
            // details.contentModel is read when the dislike fires, so the report is skipped until
            // setDetails has been called.
            dialog.setDislikeListener(() -> {
                if (details != null) {
                    EventReporter.report("click", -209L, 30, 0, "", buildItemJson(), details.contentModel);
                }
            });
        });

        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollThreshold() {
            }

            @Override
            public void onScrollPosition(int l, int t, int oldl, int oldt, int max) {
            }

            @Override
            public void onScrollEdge(int scroll) {
                updateListLayout();
            }
        });

    }

    /**
     * The expanded state lives only in the icon's selected flag; there is no separate field for
     * it.
     */
    private boolean isExpanded() {
        return expandIcon.isSelected();
    }

    /**
     * 显示相关阅读区域
     */
    private void refreshRelatedList() {
        // Clearing the container first means each refresh replaces the list instead of stacking a
        // second copy. The RelatedReadView is created once and reused, and bindData gives it the
        // new items.
        relatedListContainer.removeAllViews();
        if (relatedAdapter == null) {
            relatedAdapter = new RelatedReadView(activity, false);
            relatedAdapter.setType(1);
            relatedAdapter.setCategoryId(categoryId);
        }
        relatedAdapter.bindData(relatedItems, tid, itemId);
        relatedListContainer.addView(relatedAdapter.getContainer(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Exposure is measured after a delay so that the newly added rows have been laid out.
        scheduleLayoutUpdate();

    }

    private void loadRelatedList() {
        LifeRelatedReads.fetchRelatedReads(activity, itemId, tid, new LifeRelatedReads.Callback<List<LifeGroupBean>>() {
            @Override
            public void onSuccess(List<LifeGroupBean> result) {
                // Each successful fetch replaces the whole list. A failure is only logged and
                // leaves the previous items shown.
                relatedItems.clear();
                relatedItems.addAll(result);
                refreshRelatedList();
            }

            @Override
            public void onFailure(Exception e) {
                MLog.i(TAG, "onFail: " + e.getMessage());
            }
        });
        // The like bar's visibility is set right after the request is issued and does not depend
        // on its result. It is hidden for an item id of 0 or less, which includes the default used
        // when the argument is missing.
        if (itemId <= 0) {
            zanLayout.setVisibility(View.GONE);
        } else {
            zanLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetails() {
        // Skips binding until details exist and the fragment is attached. It runs again from
        // setDetails whenever new details arrive.
        if (details == null || !isAdded()) {
            return;
        }
        titleView.setText(details.title);
        // A new title always starts collapsed to one line, whatever the expand icon currently
        // shows.
        titleView.setMaxLines(1);

        nameView.setText(details.authName);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.loadImage(details.authAvatar, R.drawable.person_default);
        updatePraiseView();
    }

    public void setDetails(DetailsBean details) {
        this.details = details;
        bindDetails();
    }

    /**
     * Applies the toggle to details at once, then submits it. Example: isLike 0, likeCount 5,
     * isUnlike 1, unlikeCount 2 becomes isLike 1, likeCount 6, isUnlike 0, unlikeCount 1. If the
     * submit fails, the counts return to 5 and 2 and both flags are restored.
     */
    private void togglePraise() {
        if (details == null) {
            return;
        }
        if (praising) {
            return;
        }

        praising = true;
        // The dislike flag is saved before it is cleared, so a failed like can restore it.
        int prevFlag = details.isUnlike;
        // The direction is captured here because the failure callback needs to know which change
        // to reverse.
        boolean isPraise = details.isLike == 0;
        if (isPraise) {
            ScaleAnimHelper.getInstance().playScaleAnimation(zanIcon);
            details.isLike = 1;
            details.likeCount++;
            if (details.isUnlike == 1) {
                details.isUnlike = 0;
                details.unlikeCount--;
            }
        } else {
            details.isLike = 0;
            details.likeCount--;
        }
        updatePraiseView();

        LifeRelatedReads.submitDetails(activity, details, itemId, isPraise, new LifeRelatedReads.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                praising = false;
            }

            @Override
            public void onFailure(Exception e) {
                praising = false;
                if (isPraise) {
                    CommonUtils.showResToast(R.string.praise_failed);
                    details.isLike = 0;
                    details.likeCount--;
                    if (prevFlag == 1) {
                        details.isUnlike = 1;
                        details.unlikeCount++;
                    }
                } else {
                    CommonUtils.showResToast(R.string.unpraise_failed);
                    details.isLike = 1;
                    details.likeCount++;
                }
                // The rollback always updates the bean, but the views are only refreshed while the
                // fragment is still attached.
                if (isAdded()) {
                    updatePraiseView();
                }
            }
        });
        // Reported for every accepted tap, straight after the submit is issued and before its
        // result is known.
        EventReporter.report("click", -208L, 30, 0, "", buildItemJson(), details.contentModel);
    }

    private void updatePraiseView() {
        // A count below 1 shows only the label. Otherwise the count is formatted by
        // CommonUtils.formatWan and put in front of it.
        if (details.likeCount < 1) {
            zanCountView.setText("赞");
        } else {
            zanCountView.setText(CommonUtils.formatWan(details.likeCount) + "赞");
        }
        // The icon and the text colour are both chosen from isLike, so they always agree with the
        // counter.
        int resId = details.isLike == 0
                ? R.drawable.feed_icon_zan4
                : R.drawable.feed_icon_zan3;
        zanIcon.setImageResource(resId);
        zanCountView.setTextColor(details.isLike == 0
                ? getResources().getColor(R.color.color_333333)
                : AppConstants.THEME_COLOR
        );
    }

    public void updateListLayout() {
        try {
            // The top offset is the status-bar height added twice plus 48dp, and the visible
            // height is the screen height minus 50dp. ExposureUtil uses both to judge which rows
            // of the container are on screen, and any exception is printed and ignored.
            int positionY = CommonUtils.getStatusBarHeight(activity)
                    + CommonUtils.getStatusBarHeight(activity)
                    + CommonUtils.dpToPx(activity, 48);
            int height = AppConstants.screenHeight - CommonUtils.dpToPx(activity, 50);
            ExposureUtil.reportExposure(relatedListContainer, positionY, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        scheduleLayoutUpdate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    private void scheduleLayoutUpdate() {
        // The check runs 500 ms later, when the fragment may have been detached, so it re-checks
        // activity and isAdded. scrollView must already be bound, because the runnable is posted
        // to it.
        scrollView.postDelayed(() -> {
            if (activity == null || !isAdded()) {
                return;
            }
            updateListLayout();
        }, 500);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewReady keeps this from touching scrollView before onActivityCreated has bound it.
        if (isVisibleToUser && isAdded() && viewReady) {
            scheduleLayoutUpdate();
        }
    }

    private String buildItemJson() {
        JSONObject obj = new JSONObject();
        try {
            // Builds {"item_id": itemId} for the event reports. A JSONException is printed and
            // whatever the object already holds is returned.
            obj.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
