/*
 * Friend-relationship query response; the wrapper and its nested Data both implement Serializable.
 * Data holds the queried friend's id, uid, avatar, name and user key, several status flags, and
 * two relation fields. isMeVolunteer and isTargetVolunteer read the direction from
 * friend_volunteer_flag when it is nonzero and fall back to friend_volunteer when it is 0.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;

public class FriendsRelationRespBean extends NetResponse implements Serializable {

    public Data data = new Data();

    public static class Data implements Serializable {
        /**
         * 请求查询的好友ID
         */
        public String friend_id = "";

        /**
         * 请求查询的好友UID
         */
        public String friend_uid = "";

        /**
         * 好友头像
         */
        public String friend_avatar = "";

        /**
         * 好友昵称
         */
        public String friend_name = "";

        /**
         * 好友关系 true-好友  false-陌生人
         * 紧急联系人好友关系  注：friend_visitor字段如果等于2  此字段不返回
         */
        public boolean friend_volunteer = true;
        public boolean enter_invite_code;
        public String friend_user_key = "";

        /**
         * 用以判定是否已经绑定邀请码
         */
        public boolean has_bind_invite_code = false;
        public boolean red_packet_status = false;

        /**
         * 请求参数的好友关系    注：2-错误 (背后必须删除了当前发送人) 0-朋友 1-紧急联系人
         */
        public int friend_visitor = -1;
        /**
         * 好友关系方向   0-按friend_volunteer判断 1-我与TA 2-TA与我
         */
        public int friend_volunteer_flag = 0;

        public boolean black;

        /**
         * With flag 0 the result is the inverse of friend_volunteer. With flag 1 it is true, and
         * with 2 or any other value it is false. Example: flag 0 with friend_volunteer true gives
         * false.
         */
        public boolean isMeVolunteer() {
            if (friend_volunteer_flag == 0) { // 1:我⇢TA 2:TA⇢我
                return !friend_volunteer;
            } else {
                return friend_volunteer_flag == 1;
            }
        }

        /**
         * Mirror of isMeVolunteer: flag 0 returns friend_volunteer unchanged, flag 2 returns true,
         * and any other nonzero flag returns false. With the defaults (flag 0, friend_volunteer
         * true) this returns true while isMeVolunteer returns false.
         */
        public boolean isTargetVolunteer() {
            if (friend_volunteer_flag == 0) { // 1:我⇢TA 2:TA⇢我
                return friend_volunteer;
            } else {
                return friend_volunteer_flag == 2;
            }
        }


    }

}
