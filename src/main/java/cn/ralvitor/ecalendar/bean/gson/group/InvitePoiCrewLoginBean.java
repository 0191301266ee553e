/*
 * Holds invite details: crew name, invite text, inviter avatar and nick, and numeric group id,
 * invite code and inviter uid.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class InvitePoiCrewLoginBean {
    public String crew_name = "";
    public String invite_text = "";
    public String avatar = "";
    public String nick = "";
    public long group_id;
    public long invite_code;
    public long invite_uid;
}
