/*
 * Response holder for team quick replies: an availability flag, a hint and a list of reply
 * strings, all private and reached through getters and setters.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class TeamQuickReplyWrapper extends NetResponse {

    private TeamQuickReplyData data;

    /**
     * Returns null until data is assigned, so callers must check before reading isAvailable on it.
     */
    public TeamQuickReplyData getData() {
        return data;
    }

    public void setData(TeamQuickReplyData data) {
        this.data = data;
    }

    public static class TeamQuickReplyData {

        /**
         * Starts false, so a payload that never sets it reads as unavailable.
         */
        private boolean available;
        private String hint;
        private List<String> qucik_reply;

        public List<String> getQucik_reply() {
            return qucik_reply;
        }

        public void setQucik_reply(List<String> qucik_reply) {
            this.qucik_reply = qucik_reply;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }
}
