/*
 * Reports a team status change as an int and delivers a loaded Team.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import com.netease.nimlib.sdk.team.model.Team;

public interface TeamCallback {
    void onStatusChanged(int status);

    void onTeamLoaded(Team team);
}
