/*
 * Nearby group listing response: data holds a page of LocalGroupInfo entries, the
 * LocalGroupTagBean filter tags, and has_next. The wrapper and all three nested classes implement
 * Serializable, so a whole response can be written with Java serialization. LocalGroupTagBean
 * defines equality by tag_name and tag_key only, so two tags with different ids but the same key
 * and name count as one in sets and maps.
 */
package cn.ralvitor.ecalendar.bean.gson;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, including LocalGroupData.
 */
public class LocalGroupWrapper extends NetResponse implements Serializable {

    /**
     * Null until assigned, and the nested lists also have no defaults.
     */
    public LocalGroupData data;

    public static class LocalGroupData implements Serializable {

        public List<LocalGroupInfo> group_list;

        public List<LocalGroupTagBean> local_group_tags;

        public boolean has_next;

    }

    public static class LocalGroupInfo implements Serializable {

        /**
         * 标签
         */
        public String tag_name;
        public String label;
        public int[] label_id;
        public int tag_id;
        public long sub_tag_id;
        public long parent_tag_id;

        /**
         * 原点特定id
         */
        public long id;
        /**
         * 群主头像
         */
        public String avatar;
        /**
         * 群聊描述
         */
        public String desc;
        /**
         * 中文类型
         */
        public String group_type;

        /**
         * gis_group 原点型群
         * poi_group  正常的随机型群
         */
        public String communicate_group_type;

        /**
         * 与我之间的坐标距离
         */
        public long distance;
        public String im_group_id;

        public double lon;
        public double lat;

        /**
         * 群名称
         */
        public String name;

        /**
         * 是否具有加入按钮
         */
        public boolean already_join;

        /**
         * 群人数
         */
        public int staff_num;

        public String content_model;

        /**
         * This is the only constructor, so LocalGroupInfo has no no-argument constructor. Every
         * field other than name and tag_name starts at its Java default, such as null, 0 or false.
         */
        public LocalGroupInfo(String name, String tag_name) {
            this.name = name;
            this.tag_name = tag_name;
        }

    }

    /**
     * 筛选列表
     */
    public static class LocalGroupTagBean implements Serializable {
        /**
         * Sets only id, key and name, and the remaining fields keep Java defaults such as false
         * and 0. There is no no-argument constructor.
         */
        public LocalGroupTagBean(long id, String tag_key, String tag_name) {
            this.id = id;
            this.tag_key = tag_key;
            this.tag_name = tag_name;
        }

        public long id;
        public String tag_key;
        public String tag_name;

        public boolean hide;
        public boolean leaf;
        public String content_model;
        public long create_time;
        public int parent_tag_id;
        public boolean has_parent;
        public int order;

        /**
         * Compares with TextUtils.equals, which treats two nulls as equal, so tags whose name and
         * key are both null match each other. id, hide, leaf and the other fields are ignored. A
         * null argument, or an argument that is not a LocalGroupTagBean, returns false.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof LocalGroupTagBean) {
                LocalGroupTagBean local = (LocalGroupTagBean) obj;

                if (TextUtils.equals(tag_name, local.tag_name) && TextUtils.equals(tag_key, local.tag_key)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * The hash uses tag_key and tag_name only, matching equals.
         */
        @Override
        public int hashCode() {
            // Concatenates key and name before hashing; a null part becomes the text null, so this
            // does not throw. Concatenation loses the boundary between the two, so key "ab" with
            // name "c" hashes the same as key "a" with name "bc". That is allowed, because only
            // equal objects must share a hash.
            return (tag_key + tag_name).hashCode();
        }
    }

}
