/*
 * Response holder for team share data: id, avatar, group id, name, intro, QR code link and share
 * link, all starting as empty strings.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class TeamShareResultBean extends NetResponse {
    public TeamShareInfo data;

    public static class TeamShareInfo {
        public String id = "";
        public String avatar = "";
        public String im_group_id = "";
        public String name = "";
        public String qr_code_link = "";
        public String share_link = "";
        public String intro = "";
    }
}
