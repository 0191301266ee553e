/*
 * Handles one-to-one red packets in a chat: requesting a packet and sending it as an attachment,
 * opening or checking one on tap, showing its detail page, and updating packet states from
 * incoming messages. The current friendsRelation picks the path a tap takes: when isMeVolunteer is
 * true the tap only queries the status, and otherwise it claims the packet. Two flags guard
 * sending and claiming so that a repeated tap during a request is dropped, and each callback
 * resets its own flag. Packet state is written into the message through ImMessageUtil and pushed
 * to the adapter with updateLocalExtension.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.RedPacketResponseBean;
import cn.ralvitor.ecalendar.bean.gson.chat.OpenRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RedPacketAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatViewCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class RedPacketManager {

    private Activity activity;
    private ChatCallback listener;
    private FriendsRelationRespBean friendsRelation;
    private MessageListAdapter messageAdapter;
    private LoadingView loadingView;

    /**
     * Each flag starts true, is set false when its request starts and is reset in both callbacks
     * of that request; checkRedPacketStatus has no such guard.
     */
    private boolean canSendRedPacket = true;
    private boolean canOpenRedPacket = true;

    public RedPacketManager(Activity activity, ChatCallback listener, FriendsRelationRespBean friendsRelationRespBean, MessageListAdapter messageAdapter, LoadingView loadingView) {
        this.activity = activity;
        this.listener = listener;
        this.friendsRelation = friendsRelationRespBean;
        this.messageAdapter = messageAdapter;
        this.loadingView = loadingView;
    }

    public void setFriendsRelation(FriendsRelationRespBean friendsRelation) {
        this.friendsRelation = friendsRelation;
    }

    /**
     * The new packet is built from the server's award response; only its id is read from the given
     * message.
     */
    public void sendRedPacket(IMMessage message) {
        if (!canSendRedPacket) {
            MLog.e("发红包中。。。");
            return;
        }
        canSendRedPacket = false;
        String rp_id = ImMessageUtil.getRedPacketId(message);

        ChatRoomRequests.getRedPacketAward(activity, rp_id, new NetRequestHelper.NetCallback<RedPacketResponseBean>() {
            @Override
            public void onSuccess(RedPacketResponseBean redPacketRespBean) {
                canSendRedPacket = true;

                // Only status 1000 builds an attachment. initRedPacketInfo runs first, then the
                // server's amounts, id and create time are copied in and status is set to READY
                // before listener.sendAttachment posts it. Any other status shows the server's
                // desc.
                if (redPacketRespBean.status == 1000) {
                    RedPacketAttachmentBean redPacketAttachmentBean = new RedPacketAttachmentBean();
                    redPacketAttachmentBean.initRedPacketInfo();
                    redPacketAttachmentBean.master_amount = redPacketRespBean.data.master_amount;
                    redPacketAttachmentBean.servant_amount = redPacketRespBean.data.servant_amount;
                    redPacketAttachmentBean.id = redPacketRespBean.data.id;
                    redPacketAttachmentBean.create_time = redPacketRespBean.data.create_time;
                    redPacketAttachmentBean.status = "READY";

                    MLog.e("师傅发出的红包id：" + redPacketAttachmentBean.id);
                    listener.sendAttachment(redPacketAttachmentBean);
                } else {
                    CommonUtils.showToastCompat(activity, redPacketRespBean.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                canSendRedPacket = true;
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    /**
     * Does nothing while friendsRelation is null. With isMeVolunteer true a tap only queries and
     * toasts the packet status; with it false the tap claims the packet using accessToken.
     */
    public void openRedPacket(final IMMessage redPacketMessage, final String accessToken) {
        if (friendsRelation == null) {
            MLog.e("FriendRelationBean is null ...");
            return;
        }
        if (friendsRelation.data.isMeVolunteer()) {
            checkRedPacketStatus(redPacketMessage);

        } else {
            receiveRedPacket(redPacketMessage, accessToken);
        }
    }

    private void receiveRedPacket(final IMMessage redPacketMessage, final String accessToken) {
        if (!canOpenRedPacket) {
            MLog.e("领取红包中...");
            return;
        }
        canOpenRedPacket = false;
        String rp_id = ImMessageUtil.getRedPacketId(redPacketMessage);
        // loadingView may be null, so every show and hide is guarded; canOpenRedPacket is reset in
        // both callbacks so that a failed claim does not block later taps.
        if (loadingView != null) {
            loadingView.showLoading();
        }
        ChatRoomRequests.openRedPacket(activity, rp_id, accessToken, new NetRequestHelper.NetCallback<RedPacketResponseBean>() {
            @Override
            public void onSuccess(RedPacketResponseBean respBean) {
                canOpenRedPacket = true;
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                if (respBean.status == 1000) {
                    String targetStatus = "OPEN";
                    // The open tip is sent only when the local message is not already OPEN, so
                    // reopening a claimed packet shows the detail again without a second tip.
                    if (!targetStatus.equals(ImMessageUtil.getRedPacketStatus(redPacketMessage))) {
                        notifyRedPacketOpened(redPacketMessage);
                    }
                    showRedPacketDetail(redPacketMessage, targetStatus);
                } else {
                    CommonUtils.showToastCompat(activity, respBean.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                canOpenRedPacket = true;
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    /**
     * Sends an OpenRedPacketAttachmentBean carrying the packet message's uuid and time; when such
     * a bean arrives, onIncomingMessages looks up that messageId in the adapter.
     */
    private void notifyRedPacketOpened(IMMessage redPacketMessage) {
        if (friendsRelation == null) {
            MLog.e("FriendRelationBean is null ...");
            return;
        }
        // Only the side that is not the volunteer, which is the side that claims, sends the tip.
        if (!friendsRelation.data.isMeVolunteer()) {
            OpenRedPacketAttachmentBean attachmentBean = new OpenRedPacketAttachmentBean();
            attachmentBean.messageId = redPacketMessage.getUuid();
            attachmentBean.timestamp = redPacketMessage.getTime();
            listener.sendAttachment(attachmentBean);
        }
    }

    private void checkRedPacketStatus(final IMMessage redPacketMessage) {
        String rp_id = ImMessageUtil.getRedPacketId(redPacketMessage);
        ChatRoomRequests.getRedPacketStatus(activity, rp_id, new NetRequestHelper.NetCallback<RedPacketResponseBean>() {
            @Override
            public void onSuccess(RedPacketResponseBean respBean) {
                if (respBean.status == 1000) {
                    // Any status other than OPEN or EXPIRE, unknown values included, is shown as
                    // READY.
                    switch (respBean.data.status) {
                        case "OPEN":
                            CommonUtils.showToastCompat(activity, "好友已领取");
                            showRedPacketDetail(redPacketMessage, "OPEN");
                            break;

                        case "EXPIRE":
                            CommonUtils.showToastCompat(activity, "好友没有领取，红包已过期");
                            showRedPacketDetail(redPacketMessage, "EXPIRE");
                            break;

                        default:
                            CommonUtils.showToastCompat(activity, "好友还未领取，请耐心等待");
                            showRedPacketDetail(redPacketMessage, "READY");
                            break;
                    }
                } else {
                    CommonUtils.showToastCompat(activity, respBean.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    private void showRedPacketDetail(IMMessage redPacketMessage, String status) {
        // The status is written before any other check, so every caller updates the message row
        // even when no page opens. The page opens only for a RedPacket command attachment, and
        // only when friendsRelation says the user is not the volunteer.
        IMMessage updateMessage = ImMessageUtil.setRedPacketStatus(redPacketMessage, status);
        messageAdapter.updateLocalExtension(redPacketMessage);

        MsgAttachment attachment = updateMessage.getAttachment();
        if (attachment != null && attachment instanceof CommandAttachment) {
            CommandAttachment commandAttachment = (CommandAttachment) attachment;
            if (!commandAttachment.getType().equals("RedPacket")) {
                return;
            }
            RedPacketAttachmentBean packetAttachmentBean = (RedPacketAttachmentBean) commandAttachment.getAttachmentBean();
            if (friendsRelation != null && !friendsRelation.data.isMeVolunteer()) {
                String userAvatar = UserPrefs.getInstance(activity).getUserLogo();
                // An avatar that is empty or does not start with http is replaced by
                // ImMessageUtil's default avatar URL.
                if (TextUtils.isEmpty(userAvatar) || !userAvatar.startsWith("http")) {
                    userAvatar = ImMessageUtil.getDefaultAvatarUrl();
                }
                String userNick = UserPrefs.getInstance(activity).getUserNick();
                String moneyNums = "" + packetAttachmentBean.servant_amount;
                String rp_id = "" + packetAttachmentBean.id;
                // Nickname, servant_amount and packet id are added as query parameters, which
                // Uri.Builder encodes before the page opens in the web view.
                Uri.Builder builder = Uri.parse("https://task.example/redPacket.html?").buildUpon();
                builder.appendQueryParameter("avatar", userAvatar);
                builder.appendQueryParameter("nickname", userNick);
                builder.appendQueryParameter("money", moneyNums);
                builder.appendQueryParameter("red_packet_id", rp_id);
                String redPacketUrl = builder.build().toString();
                MLog.e("红包详情：" + redPacketUrl);
                WebViewActivity.openWebView(activity, redPacketUrl, true);
            }
        }
    }

    /**
     * Each incoming message is checked twice. First, a non-empty uid other than "0" in its remote
     * info fills friendsRelation.data.friend_uid if that is still empty, sets friend_visitor to 0
     * and, when the listener is a ChatViewCallback, binds the friends again; once friend_uid is
     * filled, later messages leave it alone. Second, an OpenRedPacketTips command marks the packet
     * it names OPEN, saves it through ImMessageUtil and refreshes the adapter row.
     */
    public void onIncomingMessages(List<IMMessage> incomingMsgs) {
        for (IMMessage msg : incomingMsgs) {
            String friend_uid = ImMessageUtil.getRemoteInfoValue(msg, "uid");
            MLog.e("incomingMsg friend_uid：" + friend_uid);
            if (!TextUtils.isEmpty(friend_uid) && !TextUtils.equals("0", friend_uid) && friendsRelation.data != null && TextUtils.isEmpty(friendsRelation.data.friend_uid)) {
                friendsRelation.data.friend_uid = friend_uid;
                friendsRelation.data.friend_visitor = 0;
                if (listener instanceof ChatViewCallback) {
                    ((ChatViewCallback) listener).bindFriends(friendsRelation, false);
                }
            }

            MsgAttachment attachment = msg.getAttachment();
            if (attachment != null && attachment instanceof CommandAttachment) {
                CommandAttachment commandAttachment = (CommandAttachment) attachment;
                if (TextUtils.equals(commandAttachment.getType(), "OpenRedPacketTips")) {
                    IAttachmentBean attachmentBean = commandAttachment.getAttachmentBean();
                    if (attachmentBean != null && attachmentBean instanceof OpenRedPacketAttachmentBean) {
                        OpenRedPacketAttachmentBean openAttachment = (OpenRedPacketAttachmentBean) attachmentBean;
                        MLog.e("收到领取红包提示信息，修改红包状态:" + openAttachment.messageId);
                        IMMessage updateMessage = messageAdapter.findMessage(openAttachment.messageId);
                        // A tip for a packet that is not in the adapter's list is skipped, and the
                        // loop moves on to the next message.
                        if (updateMessage == null) {
                            continue;
                        }
                        updateMessage = ImMessageUtil.setRedPacketStatus(updateMessage, "OPEN");
                        ImMessageUtil.updateMessage(updateMessage);
                        messageAdapter.updateLocalExtension(updateMessage);
                    }
                }

            }
        }
    }
}
