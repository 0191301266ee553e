/*
 * Holds an invite push payload: group ids, names, content and avatar, with strings defaulting to
 * empty.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class InvitePoiCrewPushBean {
    public String imGroupId = "";
    public String groupName = "";
    public String content = "";
    public String avatar = "";
    public long groupId;
    public String name = "";
}
