/*
 * Nearby-members response: data gives the member count, the place name and avatar, a has_next
 * paging flag, and a content list of NearbyMember entries. size is sent separately from content,
 * so it need not equal content.size().
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * 当前参团人数
 */
public class PoiNearbyMembersBean extends NetResponse {

    public PoiNearbyDataBean data;

    public static class PoiNearbyDataBean {
        public int size;            //参团人数
        public String name;         //团地点名称
        public String avatar;
        /**
         * When true, more members exist beyond this content page.
         */
        public boolean has_next;
        public List<NearbyMember> content;
    }

    public static class NearbyMember {
        public String uid;
        public String name;
        public String avatar;
        public String level_icon;
        public String medal_icon;
        public String distance;         //距离
        /**
         * -1 stays in place when the key is absent, so it matches neither listed value and marks
         * sex as unknown.
         */
        public int sex = -1;            //0-是男，1-是女
        public int status;
    }
    
}
