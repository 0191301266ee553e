/*
 * Paged network response of group members, with a separate robot entry outside the member list.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GroupMembersBean extends NetResponse {
    public GroupMemberData data;

    /**
     * Carries only the IM account, avatar, name and type that GroupMember also has.
     */
    public static class GroupRobotBean{
        public String nim_account_id;
        public String member_avatar;
        public String member_name;
        public String member_type;
    }

    public static class GroupMemberData{
        public List<GroupMember> content;
        public boolean has_next;
        public GroupRobotBean robot;
    }
}
