/*
 * Network response for the group-creation guide: the user's group identifiers plus a list of FAQ
 * title and description pairs, with three guide type strings declared as statics.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class GroupCreateGuideBean extends NetResponse {

    /**
     * Static but not final, so these values can be reassigned at runtime by any code.
     */
    public static String GroupGuideTypeCreate = "CREATE_GROUP_ENABLE";
    public static String GroupGuideTypeJoin = "JOINED_GROUP";
    public static String GroupGuideTypeDefault = "DEFAULT";

    public GroupCreateGuideData data;

    public static class GroupCreateGuideData{
        public long group_id;
        public String im_group_id;
        public String group_type;
        public String group_name;
        /**
         * Null when the payload has no FAQ list; no empty default is set.
         */
        public List<GuideFaq> group_guide_faq;
    }

    /**
     * One FAQ row, shown as a title with its description.
     */
    public static class GuideFaq{
        public String title;
        public String desc;
    }

}
