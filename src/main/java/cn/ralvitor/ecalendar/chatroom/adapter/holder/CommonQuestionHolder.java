/*
 * Renders a "RobotGuide" command message as a bubble with a title and body text, colored and
 * aligned by whether the message is the user's own. bindContent drops anything that is not an
 * IMMessage with a CommandAttachment whose type, and whose bean's type, are both "RobotGuide". It
 * then sets the texts, calls bindMessage and reports a view event. When the adapter has a message
 * callback, it makes the bubble report a click and pass the bean and position to
 * onQuestionClicked.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.CommonQuestionBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class CommonQuestionHolder extends BaseMessageHolder {

    private LinearLayout bubbleLayout;
    private TextView contentView;
    private TextView titleView;

    public CommonQuestionHolder(Activity context, View view, BaseMessageListAdapter adapter) {
        super(context, view, adapter);
    }

    @Override
    protected void initContentView() {
        bubbleLayout = (LinearLayout) findView(R.id.ll_chat_bubble);
        contentView = (TextView) findView(R.id.tv_message_text);
        titleView = (TextView) findView(R.id.tv_main_title);
        setBackground(bubbleLayout);
        setContentWidth(bubbleLayout);
    }

    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();

        if (!(attachment instanceof CommandAttachment)) {
            return;
        }

        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        if (!commandAttachment.getType().equals("RobotGuide")) {
            return;
        }

        // The cast relies on the attachment type check above; the bean's own type is checked again
        // just below.
        CommonQuestionBean bean = (CommonQuestionBean) commandAttachment.getAttachmentBean();

        if (bean == null) {
            return;
        }
        if (!bean.getType().equals("RobotGuide")){
            return;
        }

        // Own messages get black body text with a colorBlue title on the left; others get white
        // text for both on the right.
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
            contentView.setTextColor(Color.BLACK);
            titleView.setTextColor(colorBlue);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
            contentView.setTextColor(Color.WHITE);
            titleView.setTextColor(Color.WHITE);
        }

        contentView.setText(bean.content);
        titleView.setText(bean.title);
        // Wrap content on both axes, replacing any size left on the view from
        // an earlier bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        bindMessage(message);

        // Reported on every bind, so the same item reports again each time it is bound.
        EventReporter.report("view", -2104L, 35, 0, "", "");
        // With no callback, no listener is set in this bind, so any listener set by an earlier
        // bind of this holder stays on the bubble.
        if (adapter.getMessageCallback() != null) {
            bubbleLayout.setOnClickListener(v -> {
                EventReporter.report("click", -2104L, 35, 0, "", "");
                // The bean and position are the ones captured when this bind ran.
                adapter.getMessageCallback().onQuestionClicked(bean, position);
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_message_common_question;
    }
}
