/*
 * Row for picking no circle at all. Tapping it sets an OK result whose only extra is an empty
 * circle_id, then closes the activity. Unlike the circle rows, no name, image or city flag is
 * sent, so the receiver sees those extras as absent.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.ThemeAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class NoneCircleHolder extends BaseItemHolder<ThemeAdapter.HotTopicHeader> {

    private TextView titleView;
    private ETNetworkImageView coverView;

    public NoneCircleHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        titleView = view.findViewById(R.id.tv_title);
        coverView = view.findViewById(R.id.iv_cover);
        coverView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        // Corner radius is 3dp converted to pixels, as in the other circle rows.
        coverView.setImageRoundedPixel(CommonUtils.dpToPx(parent.getContext(), 3.0F));
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(final ThemeAdapter.HotTopicHeader item) {
        // The color is reset on every bind, which keeps a reused row in gray.
        titleView.setTextColor(context.getResources().getColor(R.color.gray5));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // An empty string, not null, marks the choice of no circle.
                mIntent.putExtra("circle_id", "");
                // Requires the holder's context to be an EFragmentActivity.
                EFragmentActivity activity = (EFragmentActivity) context;
                activity.setResult(Activity.RESULT_OK, mIntent);
                activity.exitActivity();
            }
        });
        titleView.setTextColor(context.getResources().getColor(R.color.gray5));
    }

}
