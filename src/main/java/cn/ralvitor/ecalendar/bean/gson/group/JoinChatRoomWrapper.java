/*
 * Network response returned when joining a chat room, exposing its JoinChatRoomData through
 * getters and setters. The data holds room ids and addresses, join and reward messages, member
 * stats, user images, an identity and its label, operation icons and visitor_nim credentials.
 * IdentityBean and JoinChatRoomStats are nested values reached from the data object. Every class
 * here implements Serializable.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinChatRoomWrapper extends NetResponse implements Serializable {


    public JoinChatRoomData getData() {
        return data;
    }

    public void setData(JoinChatRoomData data) {
        this.data = data;
    }

    /**
     * Declared after its accessors; data is null until set or filled, so getData callers need a
     * null check.
     */
    private JoinChatRoomData data;

    public static class JoinChatRoomData implements Serializable {

        private long id;
        private String first_join_msg;
        private String reward_msg;
        private long room_id;
        /**
         * stats and identity are null unless supplied, so read counts or identity fields only
         * after checking them.
         */
        private JoinChatRoomStats stats;
        private List<String> user_images;
        private String identity_label;
        private IdentityBean identity;
        private String visitor_nim_token;
        private String visitor_nim_id;
        /**
         * icon_list is the only initialised list, so getIcon_list returns an empty list until it
         * is replaced; user_images and room_addr start null.
         */
        private List<GroupInfo.Operation> icon_list = new ArrayList<>();
        /**
         * The field is named room_addr, but its accessors are getRoomAddr and setRoomAddr.
         */
        private List<String> room_addr;


        public String getVisitor_nim_id() {
            return visitor_nim_id;
        }

        public void setVisitor_nim_id(String visitor_nim_id) {
            this.visitor_nim_id = visitor_nim_id;
        }

        public String getVisitor_nim_token() {
            return visitor_nim_token;
        }

        public void setVisitor_nim_token(String visitor_nim_token) {
            this.visitor_nim_token = visitor_nim_token;
        }

        public String getIdentity_label() {
            return identity_label;
        }

        public void setIdentity_label(String identity_label) {
            this.identity_label = identity_label;
        }

        public List<String> getRoomAddr() {
            return room_addr;
        }

        public void setRoomAddr(List<String> imRoomAddr) {
            this.room_addr = imRoomAddr;
        }

        public IdentityBean getIdentity() {
            return identity;
        }

        public void setIdentity(IdentityBean identity) {
            this.identity = identity;
        }

        public List<GroupInfo.Operation> getIcon_list() {
            return icon_list;
        }

        public void setIcon_list(List<GroupInfo.Operation> icon_list) {
            this.icon_list = icon_list;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getFirst_join_msg() {
            return first_join_msg;
        }

        public void setFirst_join_msg(String first_join_msg) {
            this.first_join_msg = first_join_msg;
        }

        public String getReward_msg() {
            return reward_msg;
        }

        public void setReward_msg(String reward_msg) {
            this.reward_msg = reward_msg;
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public JoinChatRoomStats getStats() {
            return stats;
        }

        public void setStats(JoinChatRoomStats stats) {
            this.stats = stats;
        }

        public List<String> getUser_images() {
            return user_images;
        }

        public void setUser_images(List<String> user_images) {
            this.user_images = user_images;
        }

        /**
         * A second accessor pair for identity_label; it reads and writes the same field as
         * getIdentity_label and setIdentity_label, so each pair sees the other's changes.
         */
        public String getIdentityLabel() {
            return identity_label;
        }

        public void setIdentityLabel(String identity_label) {
            this.identity_label = identity_label;
        }
    }

    /**
     * Identity with type, id and name strings, each starting empty rather than null.
     */
    public static class IdentityBean implements Serializable {
        private String type = "";
        private String id = "";
        private String name = "";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Online and total member counts as longs, both 0 when unset.
     */
    public static class JoinChatRoomStats implements Serializable {

        private long online_count;
        private long total_count;

        public long getOnline_count() {
            return online_count;
        }

        public void setOnline_count(long online_count) {
            this.online_count = online_count;
        }

        public long getTotal_count() {
            return total_count;
        }

        public void setTotal_count(long total_count) {
            this.total_count = total_count;
        }
    }
}
