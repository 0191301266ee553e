/*
 * Holds a GroupMsgHelperData fixed by the constructor; the private field has a getter but no
 * setter.
 */
package cn.ralvitor.ecalendar.chatroom.bean;

import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperData;

public class GroupMsgHelperHolder {

    private GroupMsgHelperData helperData;

    public GroupMsgHelperHolder(GroupMsgHelperData helperData) {
        this.helperData = helperData;
    }

    public GroupMsgHelperData getHelperData() {
        return helperData;
    }

}
