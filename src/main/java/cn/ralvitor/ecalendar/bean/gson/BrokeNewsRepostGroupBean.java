/*
 * One group a tip can be reposted to: a status value plus team details such as ids, name, avatar,
 * type and region. team starts as an empty TeamBean, and its strings start as empty text.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 描述：获取转发爆料所要用到的群组的bean
 */

public class BrokeNewsRepostGroupBean {

    public int status;
    public TeamBean team = new TeamBean();

    public static class TeamBean {
        public long id;
        public String remote_id = "";
        public String name = "";
        public String avatar = "";
        public String type = "";
        public String type_enum = "";
        public String province = "";
        public String city_code = "";
        public String city_name = "";
        public String district = "";
        public String ad_code = "";
    }
}
