package cn.ralvitor.ecalendar.chatroom.util;

import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

public interface ChatCallback {

    void onAttachmentSelected(IAttachmentBean bean);

    void onMessageSent(IMMessage message);

    void onGroupMessageSent(IMMessage message, GroupMember member);

    void onFileDownloaded(File file, int requestCode);

    void onFileProgress(File file, long progress);

    void onAdsAttached(String type, IAttachmentBean attachment, AdsFromBean extra);

    void onUserIdsSelected(String type, List<String> list);

    void onMembersLoaded(List<GroupMember> result, boolean isSearch);

    boolean canSendMessage(IMMessage message, boolean isSave);

    void onPageSelected(int page);

    void onLoadStart();

    void onLoadFinish();

    void onListRefresh();

    void onReset();

    void onDismiss();
}
