/*
 * Paged network response of Group entries.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GroupListBean extends NetResponse {
    public GroupListInfo data;

    public static class GroupListInfo {
        /**
         * Starts true, so a page missing has_next is treated as having more pages.
         */
        public boolean has_next = true;
        public List<Group> content;
    }
}
