/*
 * Host-side hooks that the chat helpers call to send content (attachments, images, audio, text
 * with at-mentions, raw messages), refresh a changed message and report loaded group members or
 * panel height. It also drives loading, scrolling, reset and input clearing.
 * ChatAttachmentPresenter calls sendAttachment, updateMessage and scrollToBottom.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

public interface ChatCallback {

    void sendAttachment(IAttachmentBean bean);

    void updateMessage(IMMessage message);

    void onGroupMessageSent(IMMessage message, GroupMember member);

    void sendImage(File file, int requestCode);

    void sendAudio(File file, long duration);

    void onAdsAttached(String text, IAttachmentBean attachment, AdsFromBean adsFrom);

    void sendText(String text, List<String> atAccountIds);

    void onMembersLoaded(List<GroupMember> result, boolean isSearch);

    boolean sendMessage(IMMessage message, boolean isSave);

    void onPanelHeightChanged(int height);

    void showLoading();

    void hideLoading();

    void scrollToBottom();

    void onReset();

    void clearInput();
}
