/*
 * Holds one recommended group: avatar, name, ids, type, member count and description. String
 * fields start empty, and three group kind names are declared as constants.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class GroupRecommendData implements Serializable{
    public String group_avatar = "";
    public String group_name = "";
    public long group_id;
    public String im_group_id = "";
    public String group_type = "";
    public int group_member_num;
    public String desc = "";
    public static final String POI_GROUP = "POI_GROUP";
    public static final String FAMILY_GROUP = "FAMILY_GROUP";
    public static final String GIS_GROUP = "GIS_GROUP";
}
