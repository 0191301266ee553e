/*
 * Full group detail as parsed from a response, plus static helpers that classify group type
 * strings. Each type predicate rejects null or empty input first and then compares against one
 * constant ignoring case; isUnknown combines four of them. Lists and most Strings are pre-created
 * so absent fields read as empty rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo {

    public final static String FAMILY_GROUP = "FAMILY_GROUP";
    public final static String GIS_GROUP = "GIS_GROUP";
    public final static String POI_GROUP = "POI_GROUP";
    public final static String COMMUNICATE_GROUP = "COMMUNICATE_GROUP";
    /**
     * Not tested by isUnknown, so isUnknown("CHAT_ROOM") returns true.
     */
    public final static String CHAT_ROOM = "CHAT_ROOM";
    /**
     * No predicate compares against this value; isUnknown already returns true for null or empty
     * input.
     */
    public final static String UNKNOWN_GROUP = "";


    //通讯群子类型
    public final static String COMMUNICATE_TYPE_LOCAL = "LOCAL";
    /**
     * Of the communicate subtypes only LOCAL has a predicate here, isLocalGroup.
     */
    public final static String COMMUNICATE_TYPE_NORMAL = "NORMAL";
    public final static String COMMUNICATE_TYPE_EE = "EE";
    public final static String COMMUNICATE_TYPE_VOLUNTEER = "VOLUNTEER";
    public final static String COMMUNICATE_TYPE_E_BUSINESS = "E_BUSINESS";

    public long group_id;
    /**
     * Pre-created so callers can iterate without a null check when the response has no icon list.
     */
    public List<Operation> icon_list = new ArrayList<>();
    public String group_name = "";
    public String group_avatar = "";
    public String im_group_id = "";
    public List<GroupMember> members = new ArrayList<>();
    public String my_type = "";
    public String explain_url = "";
    public String notice_url = "";
    public String group_type = "";
    public String address = "";
    public String expand_url; //展开按钮的url
    public GroupNotice group_notice = new GroupNotice();
    public String grab_show_msg;
    public String mute_desc = "";
    public int group_member_num;
    public int poi_group_num;
    /**
     * Starts at -1 so an absent value can be told apart from a real progress of 0.
     */
    public int sweet_progress = -1;
    public int shop_post_verify_num;
    public String shop_post_verify_remind_desc;

    /**
     * No default instance, unlike group_notice, so this is null when the response omits it.
     */
    public WakeUpLaunch wake_up_launch;
    public String disclose_icon = "";
    public String communicate_type = "";
    public JoinChatRoomWrapper.IdentityBean identity;
    public String profile_url = "";

    /**
     * Empty or null input returns false before the comparison; matching ignores case, so
     * "family_group" also counts.
     */
    public static boolean isFamilyGroup(String group_type) {
        if (TextUtils.isEmpty(group_type)) {
            return false;
        }
        return FAMILY_GROUP.equalsIgnoreCase(group_type);
    }

    public static boolean isGisGroup(String group_type) {
        if (TextUtils.isEmpty(group_type)) {
            return false;
        }
        return GIS_GROUP.equalsIgnoreCase(group_type);
    }

    public static boolean isPoiGroup(String group_type) {
        if (TextUtils.isEmpty(group_type)) {
            return false;
        }
        return POI_GROUP.equalsIgnoreCase(group_type);
    }

    public static boolean isCommunicateGroup(String group_type) {
        if (TextUtils.isEmpty(group_type)) {
            return false;
        }
        return COMMUNICATE_GROUP.equalsIgnoreCase(group_type);
    }


 //通讯群子类型是否为 LOCAL
    public static boolean isLocalGroup(String commType) {
        if (TextUtils.isEmpty(commType)) {
            return false;
        }
        return COMMUNICATE_TYPE_LOCAL.equalsIgnoreCase(commType);
    }

    /**
     * True when none of the POI, GIS, family or communicate checks match, which includes null, ""
     * and any other string such as "CHAT_ROOM".
     */
    public static boolean isUnknown(String group_type) {
        boolean isPoiGroup = isPoiGroup(group_type);
        boolean isGisGroup = isGisGroup(group_type);
        boolean isFamilyGroup = isFamilyGroup(group_type);
        boolean isCommunicateGroup = isCommunicateGroup(group_type);

        if(isPoiGroup || isFamilyGroup || isGisGroup || isCommunicateGroup){
            return false;
        }
        return true;
    }

    /**
     * Static nested class, so it can be created without a GroupInfo, as the group_notice default
     * does.
     */
    public static class GroupNotice {
        public String notice_img = "";
        public String notice_text = "";
        public String publish_date = "";
        public int notice_id;
        public String owner_avatar;
        public String owner_name;
        public long uid;
        public String identity;//（owner-群主 /admin-管理员）， 自己
        public String owner_sex;
        public boolean owner;//是否为群主
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing GroupInfo.
     */
    public class WakeUpLaunch {
        public String image = "";
        public String url = "";
        public int free;
    }

    /**
     * Serializable, unlike the enclosing GroupInfo, so icon entries can be serialized on their
     * own.
     */
    public static class Operation implements Serializable{
        public String url = "";//跳转链接
        public String icon_url = "";//图标url
        public String title = "";
        public int type;
        public int id;
        public Operation() {
        }


        /**
         * The last argument, status, is stored in id; there is no separate status field.
         */
        public Operation(String url, String iconUrl, String title, int type, int status) {
            this.url = url;
            this.icon_url = iconUrl;
            this.title = title;
            this.type = type;
            this.id = status;
        }
    }
}
