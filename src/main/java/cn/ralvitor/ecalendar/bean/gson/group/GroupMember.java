/*
 * Serializable group member record with role, activity, mute, permission and location fields, plus
 * helpers that read member_type and mute.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class GroupMember implements Serializable {

    /**
     * Role strings are static but not final, so they can be reassigned at runtime.
     */
    public static String OWNER = "OWNER";
    public static String ADMIN = "ADMIN";
    public static String ROBOT = "ROBOT";
    public static String MEMBER = "MEMBER";
    public static String VOLUNTEER = "VOLUNTEER";

    public long member_uid;
    public String member_name;
    public String member_type;
    public String member_avatar;
    /**
     * Starts at -1 so a missing value reads as not set rather than as a real code.
     */
    public int sex = -1; // 1：男 2：女 其他未设置
    public long last_active_time;
    public int aid_point_count;
    public String active_tag;
    public String nim_account_id;
    public String user_key;
    public int msg_count;
    public int mute;//被禁言的标志，1 表示禁言
    public boolean can_kick; //是否能踢人
    public boolean can_recall;
    public LocationBean location;
    public int red_packet_count;//圈子 红包个数
    public String level_icon;
    public String medal_icon;

    //自己对这个成员的职务
    public String identity_name;//团长，副团长，普通成员 登录后才有

    /**
     * Exact, case-sensitive match against ROBOT, unlike the case-insensitive checks in GroupInfo;
     * a null member_type gives false.
     */
    public boolean isRobot(){
        if( GroupMember.ROBOT.equals(member_type)) return true;
        return false;
    }
    /**
     * Same exact, case-sensitive rule as isRobot, against VOLUNTEER.
     */
    public boolean isVolunteer(){
        if( GroupMember.VOLUNTEER.equals(member_type)) return true;
        return false;
    }
    /**
     * Only the value 1 counts as muted; 0, 2 or any other value returns false.
     */
    public boolean isMute(){
        return mute == 1;
    }

    /**
     * Non-static inner class, so each location belongs to an enclosing GroupMember; x and y
     * default to 0.0.
     */
    public class LocationBean implements Serializable{
        public double x;
        public double y;
    }
}
