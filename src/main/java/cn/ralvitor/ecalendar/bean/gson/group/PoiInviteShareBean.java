/*
 * Invite-share response: data, beneath the NetResponse base, holds a crew name, nick, avatar, QR
 * info and invite code as strings.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PoiInviteShareBean extends NetResponse {
    
    public InviteShare data;

    public static class InviteShare {
        public String crew_name;
        public String nick;
        public String avatar;
        public String qr_info;
        public String invite_code;
    }
    
}
