/*
 * Wraps one group banner data object, set in the constructor and read back through getData.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.item;

import cn.ralvitor.ecalendar.bean.gson.group.GroupBannerWrapper;

public class GroupBannerItem {

    private GroupBannerWrapper.GroupBannerData data;

    public GroupBannerItem(GroupBannerWrapper.GroupBannerData data){
        this.data = data;
    }

    public GroupBannerWrapper.GroupBannerData getData(){
        return this.data;
    }
}
