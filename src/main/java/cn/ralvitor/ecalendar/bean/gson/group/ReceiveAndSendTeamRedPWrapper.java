/*
 * Wraps a team red-packet result on top of NetResponse. The private data field, reached through
 * getData and setData, holds a ReceiveTeamRedPData whose private fields are exposed only through
 * accessors. That record points to a PopDescBean with popup title, text, button label and link.
 * Callers chain getData() and then getPop_desc(), and either step returns null when the payload
 * lacks that object.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class   ReceiveAndSendTeamRedPWrapper extends NetResponse {

    /**
     * Private, unlike the public data fields of the sibling beans, so outside code must use the
     * accessors.
     */
    private ReceiveTeamRedPData data;

    public void setData(ReceiveTeamRedPData data) {
        this.data = data;
    }

    public ReceiveTeamRedPData getData() {
        return data;
    }

    /**
     * Counters are ints, ids are longs and status is a String. SendTriggerRedPacketBean describes
     * similar keys with group_id and red_packet_id as int and uid as a String, so values need
     * conversion to move between the two.
     */
    public static class ReceiveTeamRedPData {
        private int golds;
        private int surplus_count;
        private int red_packet_count;
        private long group_id;
        private long uid;
        /**
         * Booleans default to false, so a missing send, virgin or show_pop key reads the same as
         * false.
         */
        private boolean send;
        private boolean virgin;
        private boolean show_pop;
        private String status;
        private long sent_uid;
        private long red_packet_id;
        /**
         * Refers to the top-level PopDescBean below. That is a separate type from the PopDescBean
         * nested in SendTriggerRedPacketBean, even though their fields match, so one cannot be
         * assigned to the other.
         */
        private PopDescBean pop_desc;

        public int getGolds() {
            return golds;
        }

        public void setGolds(int golds) {
            this.golds = golds;
        }

        public long getGroup_id() {
            return group_id;
        }

        public void setGroup_id(long group_id) {
            this.group_id = group_id;
        }

        public PopDescBean getPop_desc() {
            return pop_desc;
        }

        public void setPop_desc(PopDescBean pop_desc) {
            this.pop_desc = pop_desc;
        }

        public int getRed_packet_count() {
            return red_packet_count;
        }

        public void setRed_packet_count(int red_packet_count) {
            this.red_packet_count = red_packet_count;
        }

        public long getRed_packet_id() {
            return red_packet_id;
        }

        public void setRed_packet_id(long red_packet_id) {
            this.red_packet_id = red_packet_id;
        }

        /**
         * Boolean getters use the is prefix while the rest use get. A binding that maps by field
         * name is not affected by these method names.
         */
        public boolean isSend() {
            return send;
        }

        public void setSend(boolean send) {
            this.send = send;
        }

        public long getSent_uid() {
            return sent_uid;
        }

        public void setSent_uid(long sent_uid) {
            this.sent_uid = sent_uid;
        }

        /**
         * Free text; this class checks no values.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getSurplus_count() {
            return surplus_count;
        }

        public void setSurplus_count(int surplus_count) {
            this.surplus_count = surplus_count;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public boolean isShow_pop() {
            return show_pop;
        }

        public void setShow_pop(boolean show_pop) {
            this.show_pop = show_pop;
        }

        public boolean isVirgin() {
            return virgin;
        }

        public void setVirgin(boolean virgin) {
            this.virgin = virgin;
        }
    }

    /**
     * Holds four popup strings; each starts null until set.
     */
    public static class PopDescBean {
        private String title;
        private String desc;
        private String button_title;
        private String link;

        public String getButton_title() {
            return button_title;
        }

        public void setButton_title(String button_title) {
            this.button_title = button_title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
