/*
 * Network response for the message center page: a type, volunteer info and a list of icon entries,
 * with equality and hashing defined on the data part. Both nested objects start non-null, so a
 * bean built without input can be read directly.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterResultBean extends NetResponse {
    public MessageCenterDataBean data = new MessageCenterDataBean();

    public static class IconBean {
        public int id;
        public String icon_url = "";
        public String title = "";
        public String url = "";
        public int type;
        public boolean have_new_msg;
    }

    public static class MessageCenterDataBean {
        public int type;
        public cn.ralvitor.ecalendar.bean.gson.coin.VolunteerInfoResultBean.VolunteerInfoDataBean volunteer_info = new cn.ralvitor
                .ecalendar.bean.gson.coin.VolunteerInfoResultBean.VolunteerInfoDataBean();
        public List<IconBean> icon_list = new ArrayList<>();

        /**
         * Compares type, then volunteer_info and icon_list with null-safe equals; getClass rules
         * out subclasses. IconBean does not override equals, so two non-empty icon lists match
         * only when they hold the very same IconBean instances, while two empty lists always
         * match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MessageCenterDataBean that = (MessageCenterDataBean) o;

            if (type != that.type) {
                return false;
            }
            if (volunteer_info != null ? !volunteer_info.equals(that.volunteer_info)
                    : that.volunteer_info != null) {
                return false;
            }
            return icon_list != null ? icon_list.equals(that.icon_list) : that.icon_list == null;
        }

        /**
         * Uses the same three fields as equals, so equal beans share a hash. If volunteer_info
         * hashed to 0, an empty icon list (hash 1) with type 2 gives 31 * (31 * 0 + 1) + 2 = 33.
         */
        @Override
        public int hashCode() {
            int result = volunteer_info != null ? volunteer_info.hashCode() : 0;
            result = 31 * result + (icon_list != null ? icon_list.hashCode() : 0);
            result = 31 * result + type;
            return result;
        }
    }
}
