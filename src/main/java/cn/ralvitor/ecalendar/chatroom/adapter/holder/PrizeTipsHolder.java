/*
 * Shows a centered prize tip in chat, built from a PrizeTipsBean as the winner's nickname in one
 * color followed by the tip text in white.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.PrizeTipsBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

public class PrizeTipsHolder extends BaseMessageHolder {

    private TextView tipsText;

    public PrizeTipsHolder(Activity ctx, View view, BaseMessageListAdapter adapter) {
        super(ctx, view, adapter);
    }

    @Override
    protected void initContentView() {
        // Layout centering and the gray stroked background are set once at creation.
        tipsText = (TextView) findView(R.id.tv_tips);
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
        CommonUtils.setStrokedBackground(tipsText, colorLightGray,
                colorLightGray, colorLightGray, colorLightGray, colorLightGray, 8);
    }

    @Override
    protected void bindContent(Object object, int position) {
        if (!(object instanceof PrizeTipsBean)) {
            return;
        }
        PrizeTipsBean prizeTipsBean = (PrizeTipsBean) object;
        String tips = prizeTipsBean.getTips();
        String nick = prizeTipsBean.getNick();
        // An empty tip returns before the text is set, so the view keeps what it showed before; an
        // empty nickname still renders.
        if (TextUtils.isEmpty(tips)) {
            return;
        }

        // A space is appended to the nickname to separate the two segments, and a color is set
        // right after each append.
        SpannableStringBuilder spannable = new SpannableStringUtils.SpannableBuilder()
                .append(nick + " ")
                .setForegroundColor(context.getResources().getColor(R.color.color_395dc6))
                .append(tips)
                .setForegroundColor(context.getResources().getColor(R.color.white))
                .build();
        tipsText.setText(spannable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_prize_tips;
    }
}
