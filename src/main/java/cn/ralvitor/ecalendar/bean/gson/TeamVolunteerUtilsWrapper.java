/*
 * Response holder for a three-level tool tree: each TeamVolunteerTool has SubTeamVolunteerTool
 * children, and each of those has ActiveTopicTool children. The first two levels can carry a
 * MessageInfoBean, and has_warm_field is an int flag beside the list.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class TeamVolunteerUtilsWrapper extends NetResponse {

    public TeamVolunteerUtilsData data;


    public static class TeamVolunteerUtilsData {
        public List<TeamVolunteerTool> tools_list;
        public int has_warm_field;
    }

    public static class TeamVolunteerTool {
        public String title;
        public long id;
        public String type;
        public String url;
        public List<SubTeamVolunteerTool> sub_list;
        public MessageInfoBean message_info;
    }

    public static class SubTeamVolunteerTool {
        public String title;
        public long id;
        public String type;
        public String url;
        public List<ActiveTopicTool> active_topic_list;
        public MessageInfoBean message_info;
    }

    /**
     * The leaf level: no sub list and no message info, but size, icon, text, image and
     * content_model fields.
     */
    public static class ActiveTopicTool {
        public String title;
        public long id;
        public String type;
        public String icon;
        public int width;
        public int height;
        public String text;
        public String image;
        public String content_model;
    }

    public static class MessageInfoBean {
        public long id;
        public String url;
        public String desc;
        public String title;
        public String image;
    }

}
