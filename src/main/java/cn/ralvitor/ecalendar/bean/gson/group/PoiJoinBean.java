/*
 * Join response whose data holds can_join as a string, a guide flag and the group's GroupInfo.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PoiJoinBean extends NetResponse{
    
    public PoiTeam data;
    
    /**
     * Inside this file the name PoiTeam means this nested class, not the top-level PoiTeam in the
     * same package.
     */
    public static class PoiTeam{
        public String can_join;
        public boolean guide;
        public GroupInfo group_info;
    }

    
}
