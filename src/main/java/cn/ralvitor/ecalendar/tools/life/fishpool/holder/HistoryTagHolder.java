/*
 * Shows recently used circles as wrapping text tags and returns the tapped one to the calling
 * activity. Each bindData clears the flow layout and builds a fresh TagAdapter over the given
 * list. The adapter inflates one view_theme_history TextView per circle showing its name.
 * Selecting a tag puts the circle's id, name, image url and city flag in an OK result, then closes
 * the activity.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.ui.tabflowlayout.TabFlowLayout;
import cn.ralvitor.ecalendar.search.ui.tabflowlayout.TagAdapter;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.lannenia.story.R;

import java.util.List;

public class HistoryTagHolder extends BaseItemHolder<List<CycleItemBean>> {
    private TabFlowLayout tagLayout;
    private TagAdapter<CycleItemBean> tagAdapter;

    public HistoryTagHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        tagLayout = view.findViewById(R.id.fl_history_container);
        tagLayout.setFillLine(false);
        // Tags are spaced 10dp apart horizontally and vertically, converted to pixels.
        tagLayout.setHorizontalSpace(CommonUtils.dpToPx(context, 10.0F));
        tagLayout.setVerticalSpace(CommonUtils.dpToPx(context, 10.0F));
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(List<CycleItemBean> data) {
        // Clears tags from the previous bind before the new adapter is attached.
        tagLayout.removeAllViews();
        // Kept in a field so the select listener resolves a position against the adapter of the
        // latest bind.
        tagAdapter = new TagAdapter<CycleItemBean>(data) {

            @Override
            public View getView(int position, CycleItemBean cycleItemBean) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_theme_history,
                        tagLayout, false);
                textView.setText(cycleItemBean.name);
                return textView;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnSelectListener(new TabFlowLayout.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // The position indexes the list passed to the latest bindData; the item's image
                // must be non-null.
                CycleItemBean cycleItemBean = tagAdapter.getItem(position);
                Intent mIntent = new Intent();
                mIntent.putExtra("circle_id", cycleItemBean.id);
                mIntent.putExtra("circle_name", cycleItemBean.name);
                mIntent.putExtra("circle_image", cycleItemBean.image.url);
                mIntent.putExtra("is_city_circle", cycleItemBean.is_city_circle);
                // Requires the holder's context to be an EFragmentActivity.
                EFragmentActivity activity = (EFragmentActivity) context;
                activity.setResult(Activity.RESULT_OK, mIntent);
                activity.exitActivity();
            }
        });
    }

}
