/*
 * Bundles recommended users and themes in one response, and both lists start empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.ArrayList;

public class RecommendUserThemeListBean extends NetResponse {

    public Data data = new Data();

    public static class RecommendUserBean {
        public String user_key;
        public String nick_name;
        public String image;
        public int sex;
        public String desc;
        /**
         * Defaults to true on construction, so users begin marked as chosen.
         */
        public boolean isChoose = true;
        public int post_num;
        public int fans_num;
        public int won_praise_num;
    }

    public static class Data {

        public ArrayList<RecommendUserBean> user = new ArrayList<>();
        public ArrayList<CycleItemBean> theme = new ArrayList<>();

    }

}
