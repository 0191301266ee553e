/*
 * Shows one horizontal row per RecommendThemeData, inflated from list_item_theme_horizontal.
 * updateThemes replaces the list and refreshes either one row or all of them. Each bind reports a
 * view event, loads the cover, sets the follow button, border, title and post count, and installs
 * two click handlers. A follow click calls ThemeHistoryManager.followTheme and shows a spinner
 * while it runs. A row click reports a click event and opens LifeCycleDetailsActivity. The context
 * is cast to Activity in both handlers, so it has to be one.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.RecommendThemeData;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.ThemeHistoryManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeListRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Read only when a holder is created, so holders built before an updateThemes call keep the
     * earlier value.
     */
    private int pageSource;
    /**
     * Starts empty so the count is zero before the first update; afterwards it is the caller's
     * list itself.
     */
    private List<RecommendThemeData> themes = new ArrayList<>();
    private Context context;
    /**
     * Chooses the event source prefix: 0 gives -2.5., 1 gives -1.5., and any other value an empty
     * source.
     */
    private int themeStyle;

    public ThemeListRecyclerAdapter(Context context, int themeStyle) {
        this.context = context;
        this.themeStyle = themeStyle;
    }

    /**
     * The bound check uses the new list. Example: with a new list of 3, index 3 returns without
     * storing anything; index 1 stores it and refreshes only row 1; index -1 refreshes all rows,
     * even for an empty list.
     */
    public void updateThemes(List<RecommendThemeData> themes, int pageSource, int index) {
        if (index >= themes.size()) {
            return;
        }
        this.themes = themes;
        this.pageSource = pageSource;
        if (index != -1) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<RecommendThemeData> getThemes() {
        return themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates without attaching to the parent, leaving that to RecyclerView; the current
     * pageSource is copied into the holder.
     */
    public ThemeRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.list_item_theme_horizontal, parent, false);
        return new ThemeRecyclerViewHolder(contentView, context, themeStyle, pageSource);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThemeRecyclerViewHolder) holder, position);
    }

    public void bindHolder(ThemeRecyclerViewHolder holder, int position) {
        holder.bind(themes.get(position), position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Finds the row views once in the constructor; the context must be an Activity because both
     * click handlers cast it.
     */
    public static class ThemeRecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dynamicView;
        private ETNetworkImageView coverView;
        private TextView focusText;
        private ProgressBar progressBar;
        private View rootView;
        private RelativeLayout focusLayout;
        private Context context;
        private int sourceType;
        private int style;

        public ThemeRecyclerViewHolder(View itemView, Context context, int style, int sourceType) {
            super(itemView);
            this.style = style;
            titleView = itemView.findViewById(R.id.tv_theme_title);
            dynamicView = itemView.findViewById(R.id.tv_theme_dynamic);
            coverView = itemView.findViewById(R.id.iv_cover);
            // The cover is drawn with rounded corners of 3dp.
            coverView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            coverView.setImageRoundedPixel(CommonUtils.dpToPx(itemView.getContext(), 3));
            focusLayout = itemView.findViewById(R.id.rl_focus);
            focusText = itemView.findViewById(R.id.tv_focus);
            progressBar = itemView.findViewById(R.id.pb_loading);
            rootView = itemView;
            this.sourceType = sourceType;
            this.context = context;
        }

        public void bind(final RecommendThemeData bean, final int index) {
            // A null entry returns early, leaving the text, image and click handlers from the
            // holder's previous bind in place.
            if (bean == null) {
                return;
            }
            // Example: style 0 at index 2 gives -2.5.2.
            String source = "";
            if (style == 0) {
                source = "-2.5." + index;
            } else if (style == 1) {
                source = "-1.5." + index;
            }
            // Reported on every bind, so a row scrolled back into view reports again.
            EventReporter.report("view", sourceType, 7, 0, source, "");
            // bean.image must be non-null here.
            coverView.loadImage(bean.image.url, -1);
            updateFocusButton(bean);
            final int strokeColor =
                    ApplicationManager.appContext.getResources().getColor(R.color.color_EAEAEA);
            final int backgroundColor = ApplicationManager.appContext.getResources().getColor(R.color.trans);
            // Draws a 0.5dp border in color_EAEAEA with a transparent fill and 6dp corners around
            // the whole row.
            CommonUtils.setStrokedBackground(rootView, CommonUtils.dpToPx(context, 0.5f),
                    strokeColor, strokeColor, backgroundColor, backgroundColor,
                    CommonUtils.dpToPx(focusLayout.getContext(), 6));
            titleView.setText(bean.name);
            dynamicView.setText("已有" + bean.post_count + "动态");
            focusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whether the theme is currently followed. The spinner replaces the
                    // label from onStart until onFinish, and the label and background change only
                    // when updateFocusButton runs in a later bind.
                    ThemeHistoryManager.followTheme((Activity) context,
                            String.valueOf(bean.id), bean.is_attention == 1,
                            new RequestCollector.SimpleListener() {
                                @Override
                                public void onCancel(Object data) {
                                }

                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(Object data) {

                                }

                                public void onFinish(Object data) {
                                    hideLoading();
                                }

                                @Override
                                public void onError(Object data) {

                                }
                            });
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same source rule as in bind, recomputed at click time from the style and the
                    // index captured for this bind.
                    String source = "";
                    if (style == 0) {
                        source = "-2.5." + index;
                    } else if (style == 1) {
                        source = "-1.5." + index;
                    }
                    EventReporter.report("click", sourceType, 7, 0, source,
                            "");
                    // Opens the detail screen with the theme id converted to a string.
                    LifeCycleDetailsActivity.openLifeCycleDetailsActivity((Activity) context,
                            String.valueOf(bean.id));
                }
            });
        }

        private void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
            focusText.setVisibility(View.GONE);
        }

        private void hideLoading() {
            progressBar.setVisibility(View.GONE);
            focusText.setVisibility(View.VISIBLE);
        }

        private void updateFocusButton(RecommendThemeData bean) {
            // Resets any spinner a recycled holder may still be showing.
            hideLoading();
            hideLoading();
            // A followed theme gets a grey rounded background with radius 30 and the focused
            // label; any other value gets the gradient drawable and the add label.
            if (bean.is_attention == 1) {
                final int backgroundColor =
                        ApplicationManager.appContext.getResources().getColor(R.color.color_e5e5e5);
                CommonUtils.setRoundedStateBackground(focusLayout, 30, backgroundColor,
                        backgroundColor);
                focusText.setText(R.string.focused);
            } else {
                focusLayout.setBackgroundResource(R.drawable.shape_gradient_button);
                focusText.setText(R.string.focus_add);
            }
        }
    }
}
