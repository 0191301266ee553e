/*
 * Serializable join-request record: applicant, target group, status, reviewer and times.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class GroupMsgHelperData implements Serializable {
    public long id;
    public String apply_avatar = "";
    public long apply_uid;
    public String apply_nick_name = "";
    public String apply_reason = "";
    public long group_id;
    public String group_name = "";
    public String group_avatar = "";
    /**
     * Status is a String, not a number, so checks against the codes above have to compare strings.
     */
    public String status = "";//1:待审核;2;同意;3:拒绝
    public String verify_nick_name = "";
    public long verify_time;
    public long verify_uid;
    public long create_time;// 申请时间
}
