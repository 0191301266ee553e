/*
 * Network response holding a single int flag, is_pop.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupCreateGuideChatResultBean extends NetResponse {

    public GroupCreateGuideChatDataBean data;

    public static class GroupCreateGuideChatDataBean{
        /**
         * Integer flag rather than boolean; zero when the field is absent.
         */
        public int is_pop;
    }
}
