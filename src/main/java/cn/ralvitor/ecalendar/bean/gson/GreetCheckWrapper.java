/*
 * Response to a greeting check, holding sender and recipient identities plus three boolean flags.
 * Unlike most beans in this package, its fields are private and are reached through getter and
 * setter pairs, and data itself is private as well. The flags start differently: build_relation
 * and can_greet are false, while attention is true. An instance where attention is never set
 * therefore reports true from isAttention.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GreetCheckWrapper extends NetResponse {

    /**
     * Private with no default, so getData returns null until setData is called or the field is
     * filled.
     */
    private FriendsCheckData data;

    public FriendsCheckData getData() {
        return data;
    }

    public void setData(FriendsCheckData data) {
        this.data = data;
    }

    public static class FriendsCheckData {

        private String from_acc_id;
        private String from_name;

        /**
         * Recipient fields; unlike the sender side, the recipient also carries a user key and an
         * avatar.
         */
        private String to_acc_id ;
        private String to_name ;
        private String to_user_key ;

        private String to_avatar;

        private boolean build_relation = false;
        private boolean can_greet;
        /**
         * Defaults to true, unlike build_relation and can_greet; code that builds a
         * FriendsCheckData by hand gets attention true unless it calls setAttention(false).
         */
        private boolean attention = true;

        public String getTo_user_key() {
            return to_user_key;
        }

        public void setTo_user_key(String to_user_key) {
            this.to_user_key = to_user_key;
        }

        public boolean isAttention() {
            return attention;
        }

        public void setAttention(boolean attention) {
            this.attention = attention;
        }

        public String getTo_avatar() {
            return to_avatar;
        }

        public void setTo_avatar(String to_avatar) {
            this.to_avatar = to_avatar;
        }

        public boolean isBuild_relation() {
            return build_relation;
        }

        public void setBuild_relation(boolean build_relation) {
            this.build_relation = build_relation;
        }

        public boolean isCan_greet() {
            return can_greet;
        }

        public void setCan_greet(boolean can_greet) {
            this.can_greet = can_greet;
        }

        public String getFrom_acc_id() {
            return from_acc_id;
        }

        public void setFrom_acc_id(String from_acc_id) {
            this.from_acc_id = from_acc_id;
        }

        public String getFrom_name() {
            return from_name;
        }

        public void setFrom_name(String from_name) {
            this.from_name = from_name;
        }

        public String getTo_acc_id() {
            return to_acc_id;
        }

        public void setTo_acc_id(String to_acc_id) {
            this.to_acc_id = to_acc_id;
        }

        public String getTo_name() {
            return to_name;
        }

        public void setTo_name(String to_name) {
            this.to_name = to_name;
        }
    }
}
