/*
 * Network response with invite popup details: inviter avatar and nick, a description, crew name
 * and id, and an action string. data is null until set, while its strings start empty.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PoiActiveInviteResultBean extends NetResponse {

    public PoiActiveInviteBean data;

    public static class PoiActiveInviteBean {
        public String avatar = "";
        public String nick = "";
        public String pop_desc = "";
        public String crew_name = "";
        public String action = "";
        public long crew_id;
    }
}
