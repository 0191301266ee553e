/*
 * Wraps an inflated layout holding one text label. Callers add getRootView to their own container
 * and set the text with setTip.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.lannenia.story.R;

public class TipView {
    private Context context;
    private View rootView;
    private TextView tipView;
    public View getRootView(){
        return rootView;
    }
    public TipView(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_private_msg_tip, null);
        tipView = rootView.findViewById(R.id.tv_tip);
        // The label's background comes from the shared helper, which is given transparent and
        // light grey colour resources and a 15 dp size value.
        UiUtils.setStrokedBackground(tipView, 0, context.getResources().getColor(R.color.trans), context.getResources().getColor(R.color.trans), context.getResources().getColor(R.color.color_cccccc), context.getResources().getColor(R.color.color_cccccc), UiUtils.dpToPx(context, 15));
    }

    public void setTip(String tip){
        tipView.setText(tip);
    }
}
