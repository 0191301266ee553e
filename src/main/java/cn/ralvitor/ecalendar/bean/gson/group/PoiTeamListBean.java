/*
 * Team-list response: data gives a total count, a list of PoiTeam crews, a joined GroupInfo, an
 * in-area flag and a dialog flag.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class PoiTeamListBean extends NetResponse {

    public PoiTeamData data;

    public static class PoiTeamData {

        public int total;

        public List<PoiTeam> crews;

        public GroupInfo joined;
        
        public boolean in_poi;//是否在poi区域内

        /**
         * Stays false unless the payload sets it.
         */
        public boolean show_join_dialog = false;

    }
}
