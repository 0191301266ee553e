/*
 * Binds a gold red-packet chat message of one of two kinds: a login packet, whose text and tap
 * depend on whether the user is logged in, and a daily friendship packet, whose text follows its
 * stored status. Both kinds choose the received style and set a tap that routes to the login
 * screen, a toast or the adapter's onMessageCommand. Only login packets report view and click
 * events.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.RedPacketAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class RedPacketHolder extends BaseRedPacketMessageHolder {

    public RedPacketHolder(Activity ctx, View view, BaseMessageListAdapter adapter) {
        super(ctx, view, adapter);
    }

    /**
     * Supplies the gold-bag icons, backgrounds and text colors to applyStyle together with the
     * received flag.
     */
    private void updateStyle(boolean received) {
        int redAccentColor = context.getResources().getColor(R.color.color_red_packet_text_received);

        super.applyStyle(received,
                R.drawable.im_img_goldbag1,
                R.drawable.im_img_goldbag2,
                R.drawable.shape_red_packet_bg,
                R.drawable.shape_red_packet_received_bg,
                context.getResources().getColor(R.color.color_red_packet_text),
                redAccentColor);
    }

    @Override
    protected void bindRedPacket(IMMessage message, IAttachmentBean attachmentBean, int position) {
        if (!(attachmentBean instanceof RedPacketAttachmentBean)) {
            return;
        }
        RedPacketAttachmentBean redPacketBean = (RedPacketAttachmentBean) attachmentBean;
        bindMessage(message);
        // A bean type of login marks the login packet; any other type, including null, takes the
        // daily-packet path.
        boolean isLoginPacket = "login".equals(redPacketBean.type);
        boolean isRegRed = false;
        // Logged-out users see a login prompt in the normal style; logged-in users see the packet
        // as claimed in the received style.
        if (isLoginPacket) {
            if (!LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                titleView.setText("恭喜发财，大吉大利");
                descView.setText("星河看看红包");
                statusView.setText("点击登录领取");
            } else {
                isRegRed = true;
                titleView.setText("恭喜发财，大吉大利");
                descView.setText("星河看看红包");
                statusView.setText("已领取");
            }
            Map<String,String> extraData = new HashMap<>();
            // Events carry imtype volunteer when a friends relation is loaded and the user is the
            // volunteer in it, otherwise friend, serialized to JSON as the last argument.
            if(adapter.getFriendsRelation() != null &&  adapter.getFriendsRelation().data.isMeVolunteer() ){
                extraData.put("imtype", "volunteer");
            }else{
                extraData.put("imtype", "friend");
            }
            EventReporter.report("view", -2017L, 35, 0, "", JsonUtils.getInstance().toJson(extraData));
        } else {
            String redPacketStatus = ImMessageUtil.getRedPacketStatus(message);
            switch (redPacketStatus) {
                case "OPEN":
                    isRegRed = true;
                    titleView.setText("已领取今日红包");
                    if (isSelfMessage()) {
                        // The amount depends on which side sent the message: servant_amount for
                        // one's own message, master_amount for the other side's.
                        descView.setText("奖励" + redPacketBean.servant_amount + "金币");
                    } else {
                        descView.setText("奖励" + redPacketBean.master_amount + "金币");
                    }
                    statusView.setText("已领取");
                    break;
                // Any status other than OPEN and READY, including unknown ones, is shown as
                // expired; case order does not matter here, and READY needs no break as the last
                // case.
                default:
                    isRegRed = true;
                    titleView.setText("礼包已过期");
                    descView.setText("每日红包");
                    statusView.setText("已过期");
                    break;
                case "READY":
                    titleView.setText("今日友情红包");
                    descView.setText("每日红包");
                    statusView.setText("点击领取");
            }
        }
        // Only a logged-out login packet and a READY daily packet keep the unclaimed style.
        updateStyle(isRegRed);
        contentFrame.setOnClickListener(v -> {
            // Without a message callback no tap does anything, not even the login-packet event or
            // login prompt.
            if (adapter.getMessageCallback() == null) {
                return;
            }
            if (isLoginPacket) {
                Map<String,String> extraData = new HashMap<>();
                if(adapter.getFriendsRelation() != null && adapter.getFriendsRelation().data.isMeVolunteer() ){
                    extraData.put("imtype", "volunteer");
                }else{
                    extraData.put("imtype", "friend");
                }
                EventReporter.report("click", -2017L, 35, 0, "",JsonUtils.getInstance().toJson(extraData));
                if (!LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                    RegistAndLoginActivity.openLoginActivity(activity, "P2PMessageActivity", "", true);
                } else {
                    CommonUtils.showToast("已领取");
                }
            } else {
                // Daily-packet taps send the message and bean type to onMessageCommand when logged
                // in; otherwise they open login through a different overload than the login packet
                // uses.
                if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                    adapter.getMessageCallback().onMessageCommand(message, redPacketBean.type);
                } else {
                    RegistAndLoginActivity.openLoginActivity(activity, "", false);
                }
            }
        });
    }

}
