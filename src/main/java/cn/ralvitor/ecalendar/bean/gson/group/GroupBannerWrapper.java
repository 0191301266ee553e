/*
 * Network response carrying one banner: member count, names, icon, description, a numeric type and
 * a button label.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupBannerWrapper extends NetResponse {

    public GroupBannerData data;



    public static class GroupBannerData{
        /**
         * Only meaningful for banner types that point at a group, alongside group_id.
         */
        public int member_count;
        public  String group_name;
        public  String title;
        public  String icon;
        public  String desc;
        public  int type;//0:群； 1：广告 ；  2：小队  3：圈子简介
        public  String button_title;
        public  long group_id;
    }
}
