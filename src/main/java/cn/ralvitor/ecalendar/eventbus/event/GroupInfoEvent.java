/*
 * Event wrapping a single GroupInfo, assigned by the constructor into a public field.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;

public class GroupInfoEvent {

    public GroupInfo groupInfo;

    public GroupInfoEvent(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }
}
