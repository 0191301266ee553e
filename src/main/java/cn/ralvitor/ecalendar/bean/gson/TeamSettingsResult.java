/*
 * Response holder for team settings: name, intro and location, a recommend flag, and for each of
 * those three fields a modify flag with a matching description string.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class TeamSettingsResult extends NetResponse {
    public TeamSettingsBean data;

    public static class TeamSettingsBean {
        public String name = "";
        public String intro = "";
        public String location = "";
        public boolean recommend;
        public boolean modify_location;
        public boolean modify_name;
        public boolean modify_intro;
        public String modify_location_desc = "";
        public String modify_name_desc = "";
        public String modify_intro_desc = "";
    }
}
