/*
 * Paged list of invitable friends with a has_next flag and the count already invited.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GroupInviteFriendAddDataBean extends NetResponse {
    public List<GroupInviteFriendData> list;
    public boolean has_next;
    public int has_invite_num;
}
