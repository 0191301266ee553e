/*
 * One batch of join-request messages with flags for new messages, more pages and helper
 * visibility.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.util.List;

public class GroupMsgHelperDataBean {
    public boolean have_new_msg;
    public boolean have_next_message;
    public boolean show_group_helper;
    public List<GroupMsgHelperData> verify_msg_list;
}
