/*
 * Binds one circle row (cover, name, post count) and handles taps in one of two modes fixed at
 * construction. In select mode the row whose id matches the preselected id is drawn in the theme
 * color, and the follow button is hidden. A tap then returns the circle's id, name, image url and
 * city flag to the calling activity as an OK result and closes it. Otherwise the follow button
 * reflects is_attention and is sent through ThemeHistoryManager, with a progress bar replacing its
 * label while the request runs, and a tap opens LifeCycleDetailsActivity with the same extras.
 * createView must run before bindData, which uses the views it looks up.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.ThemeHistoryManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class CycleItemHolder extends BaseItemHolder<CycleItemBean> {
    private ETNetworkImageView coverView;
    private TextView titleView;
    private TextView countView;
    private RelativeLayout followLayout;
    private TextView followText;
    private ProgressBar loadingBar;
    private boolean selectMode;
    private String selectedCircleId;
    private boolean isCityCircle;

    /**
     * Delegates with isCityCircle set to false.
     */
    public CycleItemHolder(Context context, boolean select, String circleId) {
        this(context, false, select, circleId);
    }

    /**
     * selectMode and selectedCircleId stay fixed for the holder's life and are read on every bind
     * and every tap.
     */
    public CycleItemHolder(Context context, boolean isCityCircle, boolean select, String circleId) {
        super(context);
        this.isCityCircle = isCityCircle;
        selectMode = select;
        selectedCircleId = circleId;
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        coverView = view.findViewById(R.id.iv_cover);
        titleView = view.findViewById(R.id.tv_title);
        countView = view.findViewById(R.id.tv_count);
        followLayout = view.findViewById(R.id.rl_focus);
        followText = view.findViewById(R.id.tv_focus);
        loadingBar = view.findViewById(R.id.pb_loading);
        coverView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        // Corner radius is 3dp converted to pixels with the parent's context.
        coverView.setImageRoundedPixel(CommonUtils.dpToPx(parent.getContext(), 3.0F));
        // Stores the holder on its row view so it can be recovered from that view.
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(final CycleItemBean item) {
        // A null item returns early, so the views keep whatever an earlier bind put in them.
        if (item == null) {
            return;
        }
        if (selectMode) {
            // Both branches set both colors, because a reused row may still carry the highlight
            // from a previously matching item.
            if (TextUtils.equals(selectedCircleId, item.id)) {
                titleView.setTextColor(AppConstants.THEME_COLOR);
                countView.setTextColor(AppConstants.THEME_COLOR);
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.gray5));
                countView.setTextColor(context.getResources().getColor(R.color.gray3));
            }
            followLayout.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.VISIBLE);
            // Also calls hideLoading, so a reused row never shows a spinner left over from another
            // item's request.
            bindFollowState(item);
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whether the item is followed now, as is_attention == 1. The cast
                    // requires the holder to be built with an Activity context.
                    ThemeHistoryManager.followTheme((Activity) context, String.valueOf(item.id),
                            item.is_attention == 1, new RequestCollector.SimpleListener() {
                                @Override
                                public void onError(Object error) {
                                }

                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(Object o) {

                                }

                                // Pairs with showLoading in onStart and puts the label back once
                                // the request ends.
                                public void onFinish(Object o) {
                                    hideLoading();
                                }

                                @Override
                                public void onCancel(Object data) {

                                }
                            });
                }
            });
        }
        // item.image must be non-null; only its url may be null or empty, and in that case the
        // default drawable is shown.
        if (!TextUtils.isEmpty(item.image.url)) {
            coverView.loadImage(item.image.url, -1);
        } else {
            coverView.setImageResource(R.drawable.ic_img_default);
        }
        titleView.setText(item.name);
        // For example, post_count 12 gives "12动态 ", with the trailing space kept.
        String content = item.post_count + "动态 ";
        countView.setText(content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches put the same four extras; only the destination differs.
                if (selectMode) {
                    Intent intent = new Intent();
                    intent.putExtra("circle_id", item.id);
                    intent.putExtra("circle_name", item.name);
                    intent.putExtra("circle_image", item.image.url);
                    intent.putExtra("is_city_circle", item.is_city_circle);
                    // The select branch requires the context to be an EFragmentActivity.
                    EFragmentActivity activity = (EFragmentActivity) context;
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.exitActivity();
                } else {
                    Intent intent = new Intent(context, LifeCycleDetailsActivity.class);
                    intent.putExtra("circle_id", item.id);
                    intent.putExtra("circle_name", item.name);
                    intent.putExtra("circle_image", item.image.url);
                    intent.putExtra("is_city_circle", item.is_city_circle);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Swaps the label for the spinner; hideLoading reverses this exact pair.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    /**
     * Both states use the same background. Only the label, the icon and, in the second branch, a
     * 3px icon padding differ.
     */
    private void bindFollowState(CycleItemBean item) {
        hideLoading();
        if (item.is_attention == 1) {
            int color = ApplicationManager.appContext.getResources().getColor(R.color.color_eeeeee);
            int[] colors = new int[]{color, color};
            followText.setText("已关注");
            followLayout.setBackgroundResource(R.drawable.shape_gradient_button);
            followText.setCompoundDrawables(loadIconDrawable(R.drawable.feed_icon_followed), null, null, null);
        } else {
            followText.setText("关注");
            followLayout.setBackgroundResource(R.drawable.shape_gradient_button);
            followText.setCompoundDrawables(loadIconDrawable(R.drawable.feed_icon_follow), null, null, null);
            followText.setCompoundDrawablePadding(3);
        }
    }

    /**
     * setCompoundDrawables draws a drawable only if it has bounds, so they are set here to the
     * drawable's intrinsic size.
     */
    private Drawable loadIconDrawable(int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

}
