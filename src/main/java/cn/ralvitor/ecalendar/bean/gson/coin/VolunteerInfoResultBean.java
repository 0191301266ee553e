/*
 * Holds the parsed response for volunteer status and account details. data is pre-built, so its
 * fields read as defaults rather than null. The inner bean defines value equality over every one
 * of its fields, so two responses with identical content compare equal and hash alike, for example
 * when checking whether fetched data has changed.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class VolunteerInfoResultBean extends NetResponse {
    /**
     * Pre-built so readers of the nested fields never meet a null data object before parsing fills
     * it.
     */
    public VolunteerInfoDataBean data = new VolunteerInfoDataBean();

    public static class VolunteerInfoDataBean {
        public boolean privilege;
        public boolean recruit_status;
        public int remain_times;
        public int ttl_time;
        public String uid = "";
        public String msg = "";
        public String student_account_name = "";
        public String student_account = "";
        public String student_token = "";
        public String student_uid = "";
        public String teacher_account = "";
        public String teacher_token = "";


        /**
         * Requires the exact same class through getClass, so a subclass instance is never equal to
         * this one. Each field is compared in turn and the first difference returns false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VolunteerInfoDataBean that = (VolunteerInfoDataBean) o;

            if (privilege != that.privilege) return false;
            if (recruit_status != that.recruit_status) return false;
            if (remain_times != that.remain_times) return false;
            if (ttl_time != that.ttl_time) return false;
            // Null-safe string comparison: two nulls count as equal, while null against an empty
            // string counts as unequal.
            if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
            if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
            if (student_account_name != null ? !student_account_name.equals(that.student_account_name) : that.student_account_name != null)
                return false;
            if (student_account != null ? !student_account.equals(that.student_account) : that.student_account != null)
                return false;
            if (student_token != null ? !student_token.equals(that.student_token) : that.student_token != null)
                return false;
            if (student_uid != null ? !student_uid.equals(that.student_uid) : that.student_uid != null)
                return false;
            if (teacher_account != null ? !teacher_account.equals(that.teacher_account) : that.teacher_account != null)
                return false;
            return teacher_token != null ? teacher_token.equals(that.teacher_token) : that.teacher_token == null;

        }

        /**
         * Folds the same fields as equals, in the same order, with a multiplier of 31, so equal
         * beans get equal hashes. Booleans add 1 or 0 and null strings add 0. For example,
         * privilege true, recruit_status false and remain_times 2 give 1, then 31, then 963. The
         * int arithmetic wraps silently on overflow.
         */
        @Override
        public int hashCode() {
            int result = (privilege ? 1 : 0);
            result = 31 * result + (recruit_status ? 1 : 0);
            result = 31 * result + remain_times;
            result = 31 * result + ttl_time;
            result = 31 * result + (uid != null ? uid.hashCode() : 0);
            result = 31 * result + (msg != null ? msg.hashCode() : 0);
            result = 31 * result + (student_account_name != null ? student_account_name.hashCode() : 0);
            result = 31 * result + (student_account != null ? student_account.hashCode() : 0);
            result = 31 * result + (student_token != null ? student_token.hashCode() : 0);
            result = 31 * result + (student_uid != null ? student_uid.hashCode() : 0);
            result = 31 * result + (teacher_account != null ? teacher_account.hashCode() : 0);
            result = 31 * result + (teacher_token != null ? teacher_token.hashCode() : 0);
            return result;
        }
    }
}
