package cn.ralvitor.ecalendar.chatroom.module.interfaces;

import cn.ralvitor.ecalendar.bean.gson.group.PoiAidInfoWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;

/**
 * A group chat page: what its panels and list ask of it about the members.
 */
public interface GroupMemberCallback extends ChatCallback {
    /** The sender is the group's supervisor (its robot account). */
    void onSupervisorMember(String nimId, String name);

    void onMemberMenu(String nimId, String nickName, String avatar);

    void onGreetSent(String nimId, String greeting);

    /** The red packet reminder was tapped. */
    void onRemindClick();

    void hideRemind();

    void onAidPanelInflated();

    void onAidInfoLoaded(PoiAidInfoWrapper.PoiAidInfoData data);

    void showPopDescDialog(ReceiveAndSendTeamRedPWrapper.PopDescBean bean);

    void sharePoiAid();

    void selectTeamMember();
}
