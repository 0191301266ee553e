/*
 * Network response for the check made before creating a group: an eligibility flag, a header text
 * and strategy dialog content.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupCreateVerifyResultBean extends NetResponse {

    public GroupCreateVerifyDataBean data;

    public static class GroupCreateVerifyDataBean{
        public boolean has_next_group; //true 表示发群条件满足
        public String failure_desc; //头部文案
        public GroupStrategyBean group_strategy; //发群攻略弹框
    }
    /**
     * Title, body and bottom text of the strategy dialog; null fields when the server omits them.
     */
    public static class GroupStrategyBean{
        public String title;
        public String desc;
        public String bottom_desc;
    }
}
