/*
 * Shows a search keyword as a suggestion for a new circle. Tapping the row passes the keyword to
 * CircleClickListener.createCircle. ClickFilter drops rapid repeat taps, and nothing happens when
 * no listener was given.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CircleClickListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.SearchAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class RecommendCircleHolder extends BaseItemHolder<SearchAdapter.SearchQuery> {

    private TextView titleView;
    private ETNetworkImageView coverView;
    private TextView addView;
    private CircleClickListener clickListener;

    public RecommendCircleHolder(Context context, CircleClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        titleView = view.findViewById(R.id.tv_title);
        coverView = view.findViewById(R.id.iv_cover);
        coverView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        // Corner radius is 3dp converted to pixels.
        coverView.setImageRoundedPixel(CommonUtils.dpToPx(parent.getContext(), 3.0F));
        addView = view.findViewById(R.id.tv_add);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(final SearchAdapter.SearchQuery item) {
        // Both text colors are set on every bind, so a reused row starts from the same gray state.
        titleView.setTextColor(context.getResources().getColor(R.color.gray5));
        addView.setTextColor(context.getResources().getColor(R.color.gray3));
        titleView.setText(item.getKeyword());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick()) {
                    return;
                }
                if (clickListener != null) {
                    // The keyword is read at tap time from the item captured in this bind.
                    clickListener.createCircle(item.getKeyword());
                }
            }
        });
        titleView.setTextColor(context.getResources().getColor(R.color.gray5));
    }

}
