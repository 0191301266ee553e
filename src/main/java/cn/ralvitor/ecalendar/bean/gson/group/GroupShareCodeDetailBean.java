/*
 * Network response describing a share code's group and inviter, with isJoinGroup classifying the
 * code by its type field.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupShareCodeDetailBean extends NetResponse {
	public GroupShareCodeDetail data;

    /**
     * Every field here starts null.
     */
    public static class GroupShareCodeDetail {
        public long group_id;
        public String group_avatar;
        public String group_name;
        public String im_group_id;
        public String uid;
        public String avatar;
        public String nick;
        public String invite_code;
        public String pop_title;
        public String group_type;
        public String type;
        public String group_location;

        /**
         * 判断是否是加入群聊
         *
         * @return true 是,false 否
         */
        public boolean isJoinGroup() {
            // Matches "JoinGroup" ignoring case, so "joingroup" gives true; a null or empty type
            // gives false.
            return !TextUtils.isEmpty(type) && "JoinGroup".equalsIgnoreCase(type);
        }
    }
}
