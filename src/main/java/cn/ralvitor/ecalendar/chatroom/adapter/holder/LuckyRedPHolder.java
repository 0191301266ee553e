/*
 * Binds a lucky (拼手气) red-packet chat message. It fills the title and description with fallback
 * text, maps the packet's display status to a status label and style, and sets a click that hands
 * the message, bean and status to the adapter's message callback. The base holder supplies the
 * title, description and status views, the content frame and applyStyle, and this class only
 * chooses the lucky-packet resources.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class LuckyRedPHolder extends BaseRedPacketMessageHolder {
    public LuckyRedPHolder(Activity ctx, View view, BaseMessageListAdapter adapter) {
        super(ctx, view, adapter);
    }

    /**
     * Passes the lucky-packet icon, background and text-color pairs to applyStyle along with the
     * received flag; the colors are read from resources on each call.
     */
    private void updateStyle(boolean received) {
        super.applyStyle(received,
                R.drawable.im_img_redbag_pin1,
                R.drawable.im_img_redbag_pin2,
                R.drawable.shape_red_packet_lucky_bg,
                R.drawable.shape_red_packet_lucky_received_bg,
                context.getResources().getColor(R.color.color_red_packet_lucky_text),
                context.getResources().getColor(R.color.color_red_packet_lucky_received_text));
    }

    @Override
    protected void bindRedPacket(IMMessage message, IAttachmentBean attachmentBean, int position) {
        // Other bean types are ignored, so the views keep whatever they showed before this bind.
        if (!(attachmentBean instanceof LuckyRedPAttachmentBean)) {
            return;
        }
        LuckyRedPAttachmentBean luckyBean = (LuckyRedPAttachmentBean) attachmentBean;
        titleView.setTextColor(context.getResources().getColor(R.color.color_red_packet_lucky_text));
        descView.setTextColor(context.getResources().getColor(R.color.color_red_packet_lucky_text));
        if (TextUtils.isEmpty(luckyBean.getContent())) {
            titleView.setText("恭喜发财，大吉大利");
        } else {
            titleView.setText(luckyBean.getContent());
        }
        if (TextUtils.isEmpty(luckyBean.getDesc())) {
            descView.setText("拼手气红包");
        } else {
            descView.setText(luckyBean.getDesc());
        }
        String redPacketStatus = ImMessageUtil.getRedPacketDisplayStatus(message);
        switch (redPacketStatus) {
            case "GOT":
                // 已接收红包
                statusView.setText("已领取");
                break;
            case "GETTING":
                // 点击领取
                statusView.setText("点击领取");
                break;
            case "PASTED":
                // 已过期
                statusView.setText("已过期");
                break;
            default:
                statusView.setText("已抢光");
                break;
        }
        // Only GETTING counts as unclaimed; GOT, PASTED and any unknown status, such as one shown
        // as 已抢光, get the received style.
        updateStyle(!TextUtils.equals(redPacketStatus, "GETTING"));
        bindMessage(message);
        // A view event is reported on every bind, not only the first time the message appears.
        EventReporter.report("view", -4306L, 35, 0, "", "");
        // The listener captures this bind's message, bean and status and replaces any listener set
        // by an earlier bind; a fast repeat click or a missing callback ends it before the
        // keyboard is hidden or the click is reported.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter.getMessageCallback() == null) {
                return;
            }
            CommonUtils.hideKeyboard(rootLayout);
            EventReporter.report("click", -4306L, 35, 0, "", "");
            adapter.getMessageCallback().handleLuckyRedPacket(message, luckyBean, redPacketStatus);
        });
    }

}
