/*
 * Network response carrying one reminder about a change from an old group to a new one, with a tip
 * text and a now_position string, all exposed through plain getters and setters. The nested
 * GroupRemindData holds these values; its strings start empty and its ids at 0.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;

public class GroupRemindWrapper extends NetResponse implements Serializable {
    /**
     * data is null until set or filled, so callers of getData need a null check.
     */
    private GroupRemindData data;


    public GroupRemindData getData() {
        return data;
    }

    public void setData(GroupRemindData data) {
        this.data = data;
    }

    /**
     * The nested class is Serializable as well, which Java serialization of the wrapper requires
     * for this field.
     */
    public static class GroupRemindData implements Serializable{
        private long new_group_id;
        private String new_group_name = "";
        private long old_group_id;
        private String old_group_name = "";
        private String tip = "";
        private String now_position = "";

        public long getNew_group_id() {
            return new_group_id;
        }

        public void setNew_group_id(long new_group_id) {
            this.new_group_id = new_group_id;
        }

        public String getNew_group_name() {
            return new_group_name;
        }

        public void setNew_group_name(String new_group_name) {
            this.new_group_name = new_group_name;
        }

        public long getOld_group_id() {
            return old_group_id;
        }

        public void setOld_group_id(long old_group_id) {
            this.old_group_id = old_group_id;
        }

        public String getOld_group_name() {
            return old_group_name;
        }

        public void setOld_group_name(String old_group_name) {
            this.old_group_name = old_group_name;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getNow_position() {
            return now_position;
        }

        public void setNow_position(String now_position) {
            this.now_position = now_position;
        }
    }
}
