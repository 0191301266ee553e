package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * Network response whose data is a bare list of invite candidates, without paging fields.
 */
public class GroupInviteFriendResultBean extends NetResponse {
    public List<GroupInviteFriendData> data;
}
