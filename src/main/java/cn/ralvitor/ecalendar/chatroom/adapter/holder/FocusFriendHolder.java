/*
 * Renders a "FocusFriend" command message as an avatar with a follow button whose label shows
 * whether the user is already followed. bindContent passes only an IMMessage whose
 * CommandAttachment bean has that type, loads the avatar, sets the label and reports a view event
 * on every bind. Tapping the button, unless ClickFilter treats it as too fast, passes the user
 * key, the follow flag and the message to the adapter callback's onTextSent and reports a click
 * event.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.FocusFriendAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class FocusFriendHolder extends BaseMessageHolder {

    private ETNetworkImageView avatarImage;
    private TextView focusView;
    private View containerView;

    public FocusFriendHolder(Activity context, View view, BaseMessageListAdapter adapter) {
        super(context, view, adapter);
    }

    @Override
    protected void initContentView() {
        containerView = findView(R.id.rl_container);
        // The avatar and button are looked up inside containerView instead of through findView.
        avatarImage = containerView.findViewById(R.id.iv_avatar);
        focusView = containerView.findViewById(R.id.tv_focus);
        // Circle mode is set once here, so binds only need to load the image.
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        setBackground(containerView);
    }

    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) return;

        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) return;

        IAttachmentBean bean = ((CommandAttachment) attachment).getAttachmentBean();

        if (bean == null) return;

        // Comparing from the constant side rejects a null type instead of throwing; the cast below
        // relies on this check.
        if (!"FocusFriend".equals(bean.getType())) {
            return;
        }

        FocusFriendAttachmentBean attBean = (FocusFriendAttachmentBean) bean;

        avatarImage.loadImage(attBean.getAvatar(), R.drawable.person_default);
        // The label reflects isFocus at bind time and changes only when the item is bound again.
        focusView.setText(attBean.isFocus() ? "已关注" : "关注");
        focusView.setOnClickListener(v -> {
            // Taps that isFastClick flags return before both the callback and the click event.
            if (ClickFilter.isFastClick()) {
                return;
            }
            // The flag passed is read from the bean when the tap happens.
            adapter.getMessageCallback().onTextSent(
                    attBean.getUserKey(),
                    attBean.isFocus(),
                    message);

            EventReporter.report(
                    "click",
                    -2018L,
                    35,
                    0,
                    "",
                    ""
            );
        });
        // Sent on every bind, independent of any tap.
        EventReporter.report(
                "view",
                -2018L,
                35,
                0,
                "",
                ""
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_focus_friend;
    }
}
