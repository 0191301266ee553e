/*
 * Network response for group creation: the resulting GroupInfo and whether another group may be
 * created.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupCreateResultBean extends NetResponse {

    public GroupCreateDataBean data;

    public static class GroupCreateDataBean{
        public GroupInfo group_info;
        public boolean  has_next_group;
    }
}
