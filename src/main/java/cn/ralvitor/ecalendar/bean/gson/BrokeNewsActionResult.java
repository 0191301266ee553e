/*
 * Response carrying a tip's report and vote counts, flags for the useful and useless marks, a user
 * type and a list of users with profile basics.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * 描述：爆料计数集合的bean
 */

public class BrokeNewsActionResult extends NetResponse {

    public BrokeNewsActionBean data;

    public static class BrokeNewsActionBean {
        public long report_times;
        public long useful_times;
        public long useless_times;
        public boolean has_useless;
        public boolean has_useful;

        /**
         * Starts at -1 rather than 0, so an unset value is distinct from zero.
         */
        public int user_type = -1;

        public List<BrokeNewsActionUserBean> users;
    }

    public static class BrokeNewsActionUserBean {
        public long uid;
        public String avatar;
        public int sex;
        public String nick_name;
        public long register_time;
    }

}
