/*
 * Receives the list of friends loaded for a group invite.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;

import java.util.List;

public interface GroupInviteListener {

    void onFriendsLoaded(List<GroupInviteFriendData> list);

}
