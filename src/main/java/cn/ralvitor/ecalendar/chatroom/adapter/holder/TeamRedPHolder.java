/*
 * Binds a group red packet bubble. A source of WARM_UP selects the lucky style, the bean's own
 * content and desc replace the default title and subtitle, and the display status from
 * ImMessageUtil chooses both the status label and whether the claimed or the claimable style is
 * applied. The layout fields and applyStyle come from BaseRedPacketMessageHolder, whose
 * bindRedPacket hook this overrides. Taps report a click and pass the message and its status to
 * the group red packet callback.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.TeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamRedPHolder extends BaseRedPacketMessageHolder {
    public TeamRedPHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected void bindRedPacket(IMMessage message, IAttachmentBean attachmentBean, int position) {
        // Any other bean type returns without touching the views.
        if (!(attachmentBean instanceof TeamRedPAttachmentBean)) {
            return;
        }
        TeamRedPAttachmentBean teamRedPBean = (TeamRedPAttachmentBean) attachmentBean;
        boolean isLucky = TextUtils.equals("WARM_UP", teamRedPBean.getSource());
        String title = "";
        String desc = "";
        if (isLucky) {
            title = "恭喜发财，大吉大利";
            desc = "拼手气红包";
        } else {
            title = "来领我的亲情红包";
            desc = "每日福利";
        }
        // The progress bar and the status view follow the time switch from CommonUtils rather than
        // the message's send status.
        if (CommonUtils.isTimeSwitchEnabled()) {
            progressBar.setVisibility(View.VISIBLE);
            messageStatus.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            messageStatus.setVisibility(View.GONE);
        }

        // The bean's texts are used only when both are non-empty; if either is missing, both
        // default strings are used, so the title and subtitle never come from different sources.
        if (!TextUtils.isEmpty(teamRedPBean.getContent()) && !TextUtils.isEmpty(teamRedPBean.getDesc())) {
            titleView.setText(teamRedPBean.getContent());
            descView.setText(teamRedPBean.getDesc());
        } else {
            titleView.setText(title);
            descView.setText(desc);
        }
        String displayStatus = ImMessageUtil.getRedPacketDisplayStatus(message);
        // Any status not listed, including an unknown one, falls to the default label 已抢光.
        switch (displayStatus) {
            case "FRIEND_NOT_RECEIVE":
            case "OWNER_NOT_EMPTY":
                statusView.setText("点击领取");
                break;
            case "FRIEND_EMPTY":
            case "OWNER_EMPTY":
            default:
                statusView.setText("已抢光");
                break;
            case "FRIEND_OVERDUE":
            case "OWNER_OVERDUE":
                statusView.setText("已过期");
                break;
            case "FRIEND_RECEIVED":
            case "OWNER_RECEIVED":
                statusView.setText("已领取");
                break;
        }
        // Only the two claimable statuses count as not final; every other status, including
        // unknown ones, gets the claimed style.
        applyPacketStyle(!TextUtils.equals(displayStatus, "FRIEND_NOT_RECEIVE") && !TextUtils.equals(displayStatus, "OWNER_NOT_EMPTY"), isLucky);
        bindMessage(message);
        EventReporter.report("view", -4303L, 35, 0, "", "");
        // displayStatus is captured at bind time, so the callback receives the status that was
        // shown when the row was last bound.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter.getMessageCallback() == null) return;
            EventReporter.report("click", -4303L, 35, 0, "", "");
            adapter.getMessageCallback().handleGroupRedPacket(message, displayStatus);
        });
    }
    /**
     * Picks the lucky or the regular colours and drawables and passes them to applyStyle in the
     * order it takes: the two icons, the two backgrounds, then the unclaimed and claimed title
     * colours.
     */
    private void applyPacketStyle(boolean isFinalStatus, boolean isLucky) {
        int receivedTitleColor;
        int unreceivedTitleColor;
        int hasReceived;
        int unReceive;
        int hasRedBg;
        int unReceiveRedBg;
        if (isLucky) {
            receivedTitleColor = context.getResources().getColor(R.color.color_red_packet_lucky_received_text);
            unreceivedTitleColor = context.getResources().getColor(R.color.color_red_packet_lucky_text);
            hasReceived = R.drawable.im_img_redbag_pin1;
            unReceive = R.drawable.im_img_redbag_pin2;
            hasRedBg = R.drawable.shape_red_packet_lucky_bg;
            unReceiveRedBg = R.drawable.shape_red_packet_lucky_received_bg;
        } else {
            receivedTitleColor = context.getResources().getColor(R.color.color_red_packet_text_received);
            unreceivedTitleColor = context.getResources().getColor(R.color.color_red_packet_text);
            hasReceived = R.drawable.im_img_redbag_qin1;
            unReceive = R.drawable.im_img_redbag_qin2;
            hasRedBg = R.drawable.shape_red_packet_bg;
            unReceiveRedBg = R.drawable.shape_red_packet_received_bg;
        }
        applyStyle(isFinalStatus, hasReceived, unReceive, hasRedBg, unReceiveRedBg, unreceivedTitleColor, receivedTitleColor);
    }
}
