/*
 * Models a user profile response. Data holds identity, counts and online state, plus a GroupList
 * of the user's groups, which UserProfileGroupResponseBean also uses as its whole payload.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class UserProfileResponseBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public long uid;
        public String user_key;
        public String nick;
        public int sex;
        public int age;
        public String tags;
        public String avatar;
        public String loc_desc;
        /**
         * 0 not following, 1 following, 2 followed by them, 3 mutual, as the profile screen reads it.
         */
        public int follow_status; //0:未关注 1:已关注 2:粉丝 3:互相关注
        public String nim_id;
        public int fans_num;
        public int follow_num;
        public int tip_cost;
        public int tip_earn;
        public String level_icon;
        public boolean online;
        public String online_desc;
        /**
         * Null unless filled, so check it before reading groups.groups.
         */
        public GroupList groups;
        public boolean hidden_age;

    }

    public static class GroupList {
        /**
         * This list has no initializer and may be null, even when has_next, group_flag and
         * group_offset are set.
         */
        public ArrayList<Group> groups;
        public boolean has_next;
        public int group_flag;
        public int group_offset;
    }

    public static class Group {
        public long id;
        public String cover;
        public String title;
        public String group_type;
        public String communicate_type;
        public String im_id;
        public int member_num;
        public boolean is_owner;

    }
}
