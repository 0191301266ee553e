package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommonQuestionBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the rows of a message list report to their page: taps, long presses and red packets.
 */
public interface ChatListener {
    /** The status mark of a message (sending failed) was tapped. */
    void onMessageFailed(IMMessage message);

    void openRedEnvelope(String shareRedPId, long msgId, String redEnvelopeType);

    void onAvatarClick(boolean self, String uid);

    void showMessageMenu(View view, IMMessage message, int position);

    void onMessageMenuClick(View view, IMMessage message, int position);

    void handleGroupRedPacket(IMMessage message, String status);

    void handleLuckyRedPacket(IMMessage message, LuckyRedPAttachmentBean bean, String status);

    void handleAidRedPacket(IMMessage message, AidRedPacketAttachmentBean bean, String status);

    /** Reply to the sender of this message. */
    void onReceiveMember(IMMessage message);

    /** Mention the sender of this message. */
    void onReceiveMemberList(IMMessage message);

    void showInfoDialog(String nickName, String teamName, String extra, String targetId);

    void onMemberMenu(String account, String teamId, String teamName);

    void onMessageTouch(View view, MotionEvent event, IMMessage message);

    String getSessionId();

    boolean isInputEnabled();

    void stopRefresh();

    /** The follow button of a user card: the user, whether it is the reader, the card. */
    void onTextSent(String uid, boolean isSelf, IMMessage message);

    void onLinkClicked(String link);

    void onQuestionClicked(CommonQuestionBean bean, int position);

    void onRedPacketClick(IMMessage message);

    /** A red packet card asks to be opened with this command. */
    void onMessageCommand(IMMessage message, String command);

    /** A row asks to send this text as the reader's message (a robot question tapped). */
    void sendText(String text);
}
