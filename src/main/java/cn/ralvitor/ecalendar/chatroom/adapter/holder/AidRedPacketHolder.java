/*
 * Binds an aid red-packet message into the shared red-packet card from BaseRedPacketMessageHolder.
 * bindRedPacket sets the title and status line from the attachment and from the status string
 * returned by ImMessageUtil. It picks the card style from that same status and sends taps, with
 * the status, to the adapter's message callback.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AidRedPacketHolder extends BaseRedPacketMessageHolder {

    public AidRedPacketHolder(Activity context, View itemView, BaseMessageListAdapter adapter) {
        super(context, itemView, adapter);
    }

    @Override
    protected void bindRedPacket(final IMMessage message, IAttachmentBean attachment, final int position) {
        // Any other attachment type returns early and leaves the card unchanged.
        if (!(attachment instanceof AidRedPacketAttachmentBean)) {
            //类型错误
            return;
        }
        final AidRedPacketAttachmentBean attachmentBean = (AidRedPacketAttachmentBean) attachment;

        titleView.setMaxLines(2);
        descView.setVisibility(View.GONE);

        // The two cover images follow a global switch in CommonUtils, not anything in the message.
        if (CommonUtils.isTimeSwitchEnabled()) {
            leftCoverImage.setVisibility(View.VISIBLE);
            rightCoverImage.setVisibility(View.VISIBLE);
        } else {
            leftCoverImage.setVisibility(View.GONE);
            rightCoverImage.setVisibility(View.GONE);
        }

        // Empty content falls back to a fixed default title.
        if (TextUtils.isEmpty(attachmentBean.getContent())) {
            titleView.setText("分红红包");
        } else {
            titleView.setText(attachmentBean.getContent());
        }

        String displayStatus = ImMessageUtil.getRedPacketDisplayStatus(message);

        // "NOTHING" and any unrecognised status share the sold-out text.
        switch (displayStatus) {
            case "GETTING":
                statusView.setText("感谢邻居们的付出");
                break;
            case "GOT":
                statusView.setText("已领取");
                break;
            case "PASTED":
                statusView.setText("已过期");
                break;
            case "NOTHING":
            default:
                statusView.setText("已抢光");
                break;

        }

        // Only the claimable "GETTING" state passes false; every other status passes true.
        setStyle(!TextUtils.equals("GETTING", displayStatus));

        bindMessage(message);
        // Taps are dropped when ClickFilter reports a fast repeat or when no callback is set.
        // Otherwise the keyboard is hidden and the callback receives the status string captured
        // when the row was bound.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter.getMessageCallback() == null) {
                return;
            }
            CommonUtils.hideKeyboard(rootLayout);
            adapter.getMessageCallback().handleAidRedPacket(message, attachmentBean, displayStatus);
        });
    }

    private void setStyle(boolean showBottom) {
        // Passes the packet icon, white, and the normal and received pairs of backgrounds and text
        // colours to the base applyStyle, together with the flag.
        applyStyle(showBottom,
                R.drawable.chat_img_xin_redbag,
                Color.WHITE,
                R.drawable.shape_red_packet_aid_bg,
                R.drawable.shape_red_packet_aid_received_bg,
                context.getResources().getColor(R.color.color_red_packet_aid_text),
                context.getResources().getColor(R.color.color_red_packet_aid_received_text));
    }
}
