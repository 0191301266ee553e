/*
 * Group listing response split into two lists, gis and poi, that share the OldLocalGroupBean
 * shape, plus has_next. Unlike LocalGroupWrapper, none of these classes implements Serializable.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class OldLocalGroupWrapper extends NetResponse {

    public OldLocalGroupData data;

    public static class OldLocalGroupData {

        public List<OldLocalGroupBean> gis;
        public List<OldLocalGroupBean> poi;
        public boolean has_next;
    }

    public static class OldLocalGroupBean {

        /**
         * 官方群头像
         */
        public String group_avatar;
        /**
         * 官方群聊名称
         */
        public String group_name;

        /**
         * 部分群信息属于gis类型
         */
        public String type;

        /**
         * 点击弹出确认加入后改状态
         * true-展示加入按钮
         * false-不展示
         */
        public boolean already_join;
        public String im_group_id;
        public String content_model;
        /**
         * 群id标识
         */
        public long group_id;

        /**
         * 部分群信息没有经纬度，属于上述gis为null
         */
        public double lat;
        /**
         * lat and lon are primitive doubles, so a missing coordinate reads as 0.0 rather than null
         * and cannot be told apart from a real zero.
         */
        public double lon;

        /**
         * 群聊内人数
         */
        public int size;
    }

}
