package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * Network response carrying one GroupInviteFriendAddDataBean page.
 */
public class GroupInviteFriendAddResultBean extends NetResponse {
    public GroupInviteFriendAddDataBean data;
}
