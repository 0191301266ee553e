/*
 * Shows a row of rounded, selectable label chips inside the activity's `layout_labels` container.
 * `loadLabels` fetches the list through `PostPublisher.fetchLabels`. A non-empty result makes the
 * container visible and rebuilds it through `setLabels` and `renderLabels`; an empty result, a
 * failure or an error hides it. Each render removes the old chips and builds new ones, sizing
 * their gaps from the screen width. It then selects the label whose id equals `selectedId`, or
 * else the first one, and passes the selection to the listener once. Clicking a chip only moves
 * the selection, so callers read it back with `getSelectedLabel`; `saveSelectedLabel` and
 * `getSavedLabel` keep a label id in `AppPreferences` between sessions.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.Label;
import cn.ralvitor.ecalendar.bean.gson.LabelListBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.PostPublisher;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.List;

public class LabelBar {
    /**
     * Id compared with each `label.id` during rendering; changing it has no effect until the next
     * render.
     */
    private String selectedId = "";
    /**
     * With up to this many labels, the chips are spread across the screen width; with more, the
     * gap is computed for this count and the chips are narrowed.
     */
    private static final int MAX_FIXED_LABELS = 4;


    /**
     * 布局高度
     */
    private int itemHeight;
    /**
     * 字体大小
     */
    private static final int TEXT_SIZE_DP = 14;

    /**
     * 选中标签的背景色
     */
    private int selectedBgColor;
    /**
     * 默认标签的背景
     */
    private int normalBgColor;

    /**
     * 每个标签之间的间隔
     */
    private int itemGap;
    /**
     * 每个标签的宽度
     */
    private int itemWidth;
    /**
     * Taken off `itemWidth` when there are more than `MAX_FIXED_LABELS` labels, so each chip in
     * that case is 5dp narrower.
     */
    private int overlapOffset;
    /**
     * Outer padding on each side of the row; `calcLabelWidth` subtracts it twice from the screen
     * width, and it is also the starting `itemGap`.
     */
    private int itemSpacing;


    /**
     * 字体颜色
     */
    private ColorStateList textColors = null;

    private LinearLayout labelContainer;
    private List<Label> labels;
    private LabelSelectListener selectListener;

    public void setSelectListener(LabelSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private Context context;

    /**
     * The one chip currently shown as selected; its tag holds the `Label` it displays, which
     * `getSelectedLabel` returns.
     */
    private View selectedView = null;

    /**
     * The activity's layout must contain `layout_labels`; the pixel sizes and colours are computed
     * once here, before any render reads them.
     */
    public LabelBar(Activity rootView) {
        labelContainer = rootView.findViewById(R.id.layout_labels);
        context = rootView;

        initDimens();
    }

    /**
     * 几个控件的基本维度
     */
    private void initDimens() {
        itemWidth = CommonUtils.dpToPx(context, 81);
        itemHeight = CommonUtils.dpToPx(context, 30);
        itemSpacing = CommonUtils.dpToPx(context, 10);
        overlapOffset = CommonUtils.dpToPx(context, 5);
        itemGap = itemSpacing;//布局在外面的 设置间距

        // Used as the text colour of unselected chips, while selected chips get white text on the
        // red background.
        int themeColor = ActivityCompat.getColor(context, R.color.color_222222);

        int[] colors = new int[]{
                ActivityCompat.getColor(context, R.color.white),
                themeColor
        };

        // `ColorStateList` picks the first state set that matches, so a selected, enabled chip
        // gets `colors[0]` (white) and an unselected, enabled one gets `colors[1]`.
        int[][] state = new int[2][];
        state[0] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        state[1] = new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled};

        textColors = new ColorStateList(state, colors);

        normalBgColor = ActivityCompat.getColor(context, R.color.color_f4f4f4);
        selectedBgColor = ActivityCompat.getColor(context, R.color.color_ff4343);
    }

    private void setLabels(List<Label> labels) {
        this.labels = labels;
        renderLabels();
    }

    /**
     * Null before the first render, and after a render of an empty list.
     */
    public Label getSelectedLabel() {
        if (selectedView != null)
            return (Label) selectedView.getTag();
        return null;
    }


    public void setSelectedId(String id) {
        this.selectedId = id;
    }

    /**
     * 以第一个选中的标签为准 没有就默认选择第一个
     */
    private void renderLabels() {
        // Clearing both the views and `selectedView` keeps a chip from an earlier render from
        // staying selected or being returned.
        labelContainer.removeAllViews();
        selectedView = null;

        int size = labels.size();

        int labelGapWidth;
        int offset;

        // Example: with 4 or fewer labels the gap is computed for the real count. With 6 labels it
        // is computed for 4 and scaled by 0.9, so a gap of 14 becomes (int) 12.6 = 12.
        if (size <= MAX_FIXED_LABELS) {
            labelGapWidth = calcLabelWidth(size);
        } else {
            //用重叠
            offset = overlapOffset;
            labelGapWidth = (int) (calcLabelWidth(MAX_FIXED_LABELS) * 0.9f);
            itemWidth -= offset;
        }


        // Must be set before `createLabelView`, because `buildLabelView` reads `itemGap` to set
        // each chip's margins.
        itemGap = labelGapWidth;

        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.get(i);
            View view = createLabelView(i);
            labelContainer.addView(view);

            TextView tv = (TextView) view;
            tv.setText(label.label_name);
            tv.setTag(label);

            // A click only swaps the selected state between chips and does not call
            // `selectListener`; a click on the chip already selected does nothing.
            tv.setOnClickListener(v -> {
                if (v == selectedView) {
                    return;
                }

                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                v.setSelected(true);
                selectedView = v;
            });

            // Restores the preselected label when its id equals `selectedId`.
            if (TextUtils.equals(selectedId, label.id)) {
                tv.setSelected(true);
                selectedView = tv;
            }
        }

        // With no match, the first chip becomes the selection, so a non-empty list always ends
        // with one chip selected.
        if (labels.size() > 0 && selectedView == null) {
            selectedView = labelContainer.getChildAt(0);
            selectedView.setSelected(true);
        }

        // The listener hears about the selection once per render, with null when the list is
        // empty.
        if (selectListener != null) {
            selectListener.onLabelSelected(getSelectedLabel());
        }
    }

    private View createLabelView(int index) {

        return buildLabelView(index);
    }

    private void resetLabelView(View view) {
        TextView tv = (TextView) view;
        tv.setText("");
        tv.setSelected(false);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(null);
        tv.setTag(null);
    }

    /**
     * Each chip gets half the gap on both sides and the first has no left margin, so neighbours
     * sit `itemGap` apart. For example, a gap of 14 gives 7 + 7. A corner radius of half the
     * height gives the chip its pill shape.
     */
    private View buildLabelView(int index) {
        TextView tv = new TextView(context);
        tv.setLines(1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DP);

        int leftMargin = index == 0 ? 0 : (int) (itemGap * 0.5f);

        int rightMargin = (int) (itemGap * 0.5f);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(itemWidth, itemHeight);

        params.setMargins(leftMargin, 0, rightMargin, 0);

        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);

        tv.setTextColor(textColors);
        CommonUtils.setRoundedSelectorBackground(tv, itemHeight / 2, normalBgColor, selectedBgColor);

        return tv;
    }


    public void setContainerVisible(boolean visible) {
        labelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void loadLabels() {
        PostPublisher.fetchLabels(new ContextCallback(context) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                hideLabels((LabelListBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                showLabels((LabelListBean) response);
            }

            // Handles a response with no data or an empty `content` list, as a cached response can
            // be, by hiding the bar instead of rendering nothing.
            public void showLabels(@NonNull final LabelListBean bean) {//缓存可能为空
                if (bean.data != null && bean.data.content != null && bean.data.content.size() > 0) {
                    setContainerVisible(true);
                    setLabels(bean.data.content);
                } else {
                    setContainerVisible(false);
                }
            }


            public void hideLabels(@NonNull final LabelListBean bean) {
                setContainerVisible(false);
            }

            @Override
            public void onError(VolleyError e1) {
                setContainerVisible(false);
            }
        });
    }

    /**
     * A null label is ignored, so the stored id stays as it was.
     */
    public void saveSelectedLabel(Label label) {
        if (label != null) {
            AppPreferences.getInstance(context).setLabelId(label.id);
        }
    }

    public String getSavedLabel() {
        return AppPreferences.getInstance(context).getLabelId();
    }

    /**
     * 计算每个标签的间隔
     */
    private int calcLabelWidth(int size) {
        // Spreads the remaining width over size-1 gaps, minus 2px for rounding. For example,
        // screen 1080, spacing 30, width 243, size 4: (1080-60-972)/3-2 = 14. With size 1 there
        // are no gaps, so it falls back to itemGap.
        if (size <= 1) {
            return itemGap;
        }
        int w = (int) ((AppConstants.screenWidth - itemSpacing * 2 - itemWidth * size) * 1f / (size - 1)) - 2;//兼容屏幕

        // The result turns zero or negative when the chips together are wider than the screen; the
        // code then uses the current `itemGap`.
        if (w > 0) {
            return w;
        } else {
            return itemGap;
        }
    }


    public interface LabelSelectListener {
        void onLabelSelected(Label label);
    }
}
