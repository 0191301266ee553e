package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommonQuestionBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * A ChatListener that ignores every event: extend it and override the events needed.
 */
public abstract class MessageEventListener implements ChatListener {
    @Override
    public void onMessageFailed(IMMessage message) {
    }

    @Override
    public void openRedEnvelope(String shareRedPId, long msgId, String redEnvelopeType) {
    }

    @Override
    public void onAvatarClick(boolean self, String uid) {
    }

    @Override
    public void showMessageMenu(View view, IMMessage message, int position) {
    }

    @Override
    public void onMessageMenuClick(View view, IMMessage message, int position) {
        showMessageMenu(view, message, position);
    }

    @Override
    public void handleGroupRedPacket(IMMessage message, String status) {
    }

    @Override
    public void handleLuckyRedPacket(IMMessage message, LuckyRedPAttachmentBean bean, String status) {
    }

    @Override
    public void handleAidRedPacket(IMMessage message, AidRedPacketAttachmentBean bean, String status) {
    }

    @Override
    public void onReceiveMember(IMMessage message) {
    }

    @Override
    public void onReceiveMemberList(IMMessage message) {
    }

    @Override
    public void showInfoDialog(String nickName, String teamName, String extra, String targetId) {
    }

    @Override
    public void onMemberMenu(String account, String teamId, String teamName) {
    }

    @Override
    public void onMessageTouch(View view, MotionEvent event, IMMessage message) {
    }

    @Override
    public String getSessionId() {
        return "";
    }

    /** Whether the page shows, so that the rows report being viewed. */
    @Override
    public boolean isInputEnabled() {
        return true;
    }

    @Override
    public void stopRefresh() {
    }

    @Override
    public void onTextSent(String uid, boolean isSelf, IMMessage message) {
    }

    @Override
    public void onLinkClicked(String link) {
    }

    @Override
    public void onQuestionClicked(CommonQuestionBean bean, int position) {
    }

    @Override
    public void onRedPacketClick(IMMessage message) {
    }

    @Override
    public void onMessageCommand(IMMessage message, String command) {
    }

    @Override
    public void sendText(String text) {
    }
}
