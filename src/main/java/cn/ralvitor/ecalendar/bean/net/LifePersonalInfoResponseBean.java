/*
 * Network response carrying one user profile in data: nickname, attention stats, birthday with its
 * calendar type, city, status codes, sex, icon strings and identifiers. Data and stats are created
 * up front.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.AttentionStatsBean;

public class LifePersonalInfoResponseBean extends NetResponse {

    public Data data = new Data();

    public static class Data {

        public String nick_name = "";
        public AttentionStatsBean stats = new AttentionStatsBean();
        public String birthday = "";//yyyy/MM/dd
        public int birthdayType = 1;//1表示公历 2表示农历
        public String city = "";
        public String firstWishDesc = "";
        /**
         * Starts at -1, so an unset status can be told apart from values the response supplies.
         */
        public int status = -1;
        /**
         * False unless the response says the profile belongs to the viewer.
         */
        public boolean isSelf = false;
        /**
         * Starts at -1, outside the listed 0 to 2 codes, so a missing value is not mistaken for a
         * real one.
         */
        public int sex = -1;//0表示女性 1表示男性 2保密
        public int vip_status;
        public int expert_status;
        public String uid;
        public String avatar;
        public String level_icon;
        public String medal_icon;
        public String personal_sign = "";
        public String nim_id;
        public String userKey;
    }
}
