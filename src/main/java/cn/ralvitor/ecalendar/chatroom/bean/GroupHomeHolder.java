/*
 * Wraps a GroupHomeInfo in a public, reassignable field set by the constructor.
 */
package cn.ralvitor.ecalendar.chatroom.bean;

import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeInfo;

public class GroupHomeHolder {

    public GroupHomeInfo homeInfo;

    public GroupHomeHolder(GroupHomeInfo homeInfo) {
        this.homeInfo = homeInfo;
    }
}
