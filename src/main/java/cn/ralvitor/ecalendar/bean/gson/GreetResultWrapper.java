/*
 * Result of sending a greeting: a private GreetResultData, reached through getData, that holds two
 * boolean flags and the id of the sent message. None of the three fields has a default, so the
 * flags read false and msg_id reads null until set.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GreetResultWrapper extends NetResponse {

    /**
     * Null until setData is called or the field is filled, so callers of getData must check for
     * null.
     */
    private GreetResultData data;

    public GreetResultData getData() {
        return data;
    }

    public void setData(GreetResultData data) {
        this.data = data;
    }

    public static class GreetResultData {
        private boolean build_relation;
        private boolean can_greet;
        private String msg_id;

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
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
    }
}
