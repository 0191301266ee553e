/*
 * Serializable group home page data; its type checks delegate to the static predicates in
 * GroupInfo, so both classes classify a group_type string the same way.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;
import java.util.List;

public class GroupHomeInfo implements Serializable {
	
	/**
	 * Stored as int here, while GroupInfo and Group keep group ids as long.
	 */
	public int group_id;
	public String group_name;
	public String group_avatar;
	public String group_type;
	public String im_group_id;
    public String intro;
    public String owner_name;
    public String form_address;
    public String dist_name;
    public long owner_uid;
    public String identity_name;
    public String my_type;
    public int group_member_num;
    public String establish_date;
    public int create_time;
    public boolean group_member;
	public String jump_url;
	public List<LabelBean> labels;

	public boolean in_poi;//true在poi内 false 不在poi内

	//用于标志通讯群子类型（本地、normal、EE）
	public String communicate_type="";

	/**
	 * Case-insensitive match on FAMILY_GROUP; null or empty group_type gives false.
	 */
	public boolean isFamilyGroup() {
		return GroupInfo.isFamilyGroup(group_type);
	}

	/**
	 * Square groups are the GIS_GROUP type, checked through GroupInfo.isGisGroup.
	 */
	public boolean isSquareGroup() {
		return GroupInfo.isGisGroup(group_type);
	}

	public boolean isPoiGroup() {
		return GroupInfo.isPoiGroup(group_type);
	}

	public boolean isCommunicateGroup() {
		return GroupInfo.isCommunicateGroup(group_type);
	}

	/**
	 * True only when group_type is COMMUNICATE_GROUP and communicate_type is LOCAL, both ignoring
	 * case; with the default empty communicate_type it is false.
	 */
	public boolean isLocalGroup() {
		return GroupInfo.isCommunicateGroup(group_type) && GroupInfo.isLocalGroup(communicate_type);
	}

	/**
	 * One label with its name and the colour strings used to draw it.
	 */
	public static class LabelBean{
		public String tag_name;
		public String background_color;
		public String text_color;
	}
}
