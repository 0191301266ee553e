/*
 * Shows a centred tip row whose text comes from an ACusMsgBean's content field.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.lannenia.story.R;

public class UnReadTipsHolder extends BaseMessageHolder {

    private LinearLayout rootLayout;
    private TextView tipsText;

    public UnReadTipsHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_unread_tips;
    }

    @Override
    protected void initContentView() {
        rootLayout = findView(R.id.ll_content_view);
        tipsText = findView(R.id.tv_unread_tips);
        // Centring is set once here and is never changed in bindContent.
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void bindContent(Object item, int position) {
        // Items that are not ACusMsgBean, or that have empty content, return early, so the
        // TextView keeps whatever text it held before.
        if (!(item instanceof ACusMsgBean)) return;
        String content = ((ACusMsgBean) item).content;
        if (TextUtils.isEmpty(content)) return;
        tipsText.setText(content);
    }
}
