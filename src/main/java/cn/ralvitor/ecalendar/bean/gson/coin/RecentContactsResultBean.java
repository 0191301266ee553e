/*
 * Holds the parsed network response for a list of recent conversations. The response carries one
 * data object with a has-next flag, a display flag and a list of entries. Each entry is keyed by
 * either its account id or its group id, and equals and hashCode use only those ids, so the same
 * conversation matches across copies. compareTo orders entries by last message time, newest first,
 * independently of equals. The copy constructor copies each field except guide, which keeps its
 * default false.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecentContactsResultBean extends NetResponse {

    /**
     * Has no initializer, so it stays null until a parser or caller sets it, unlike the pre-built
     * content list below.
     */
    public RecentContactsDataBean data;

    public static class RecentContactsDataBean{
        public boolean show_secretary;
        public boolean has_next;
        /**
         * Starts as an empty list, so a freshly built data object can be iterated without a null
         * check.
         */
        public List<RecentContactsBean> content = new ArrayList<>();
    }

    public static class RecentContactsBean implements Serializable, Comparable<RecentContactsBean> {

        public String uid = "";
        public String name = "";
        public String avatar = "";
        public String nim_account_id = "";
        public String last_message_content = "";
        public long last_message_time;
        public int nim_unread_count;
        public boolean volunteer;
        /**
         * Starts at -1 rather than 0 and is carried over by the copy constructor.
         */
        public int localVolunteerField = -1;
        public String msg_type = "";
        public String friends_type = "";
        public boolean visitor;
        public String im_group_id = "";
        public long group_id = 0;

        public int member_num;
        public int yesterday_red_packet_num;
        public int kick_from_group = 0;
        public String group_type = "";
        public String last_content_type = "";

        public String session_label_text = "";
        public String session_label_color = "";

        /**
         * Defaults to true, so an entry built without this value counts as a contact.
         */
        public boolean isContact = true;
        public String scheme = "";
        public boolean guide = false;

        public RecentContactsBean() {
        }

        /**
         * Copies the field values, so the strings are shared with the source object. guide is not
         * assigned here, so every copy starts with guide false whatever the source holds.
         */
        public RecentContactsBean(RecentContactsBean bean) {
            this.avatar = bean.avatar;
            this.last_message_time = bean.last_message_time;
            this.last_message_content = bean.last_message_content;
            this.nim_account_id = bean.nim_account_id;
            this.volunteer = bean.volunteer;
            this.uid = bean.uid;
            this.nim_unread_count = bean.nim_unread_count;
            this.name = bean.name;
            this.msg_type = bean.msg_type;
            this.localVolunteerField = bean.localVolunteerField;
            this.visitor = bean.visitor;
            this.friends_type = bean.friends_type;
            this.im_group_id = bean.im_group_id;
            this.group_id = bean.group_id;
            this.member_num = bean.member_num;
            this.yesterday_red_packet_num = bean.yesterday_red_packet_num;
            this.kick_from_group = bean.kick_from_group;
            this.group_type = bean.group_type;
            this.last_content_type = bean.last_content_type;

            this.session_label_text = bean.session_label_text;
            this.session_label_color = bean.session_label_color;

            this.isContact = bean.isContact;
            this.scheme = bean.scheme;
        }

        @Override
        public int hashCode() {
            // Uses only the ids that equals compares, so equal beans hash alike.
            return (TextUtils.isEmpty(nim_account_id) ? "" + im_group_id : nim_account_id).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The same object is always equal to itself, even when both ids are empty and the
            // checks below would reject it.
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RecentContactsBean)){
                return false;
            }
            RecentContactsBean bean = (RecentContactsBean) obj;

            // Identity is the account id when the group id is empty on both, or the group id when
            // the account id is empty on both; any other mix between distinct objects, including
            // both ids set on both sides, is unequal.
            if (TextUtils.isEmpty(nim_account_id) && TextUtils.isEmpty(bean.nim_account_id)) {

                // With no account id on either side, an empty group id on either side means the
                // two entries are unequal.
                if (TextUtils.isEmpty(im_group_id) || TextUtils.isEmpty(bean.im_group_id))
                    return false;
                if (im_group_id.equals(bean.im_group_id))
                    return true;

            } else if (TextUtils.isEmpty(im_group_id) && TextUtils.isEmpty(bean.im_group_id)) {

                if (TextUtils.isEmpty(nim_account_id) || TextUtils.isEmpty(bean.nim_account_id))
                    return false;
                if (nim_account_id.equals(bean.nim_account_id))
                    return true;

            }
            // Reached when the ids are mixed, empty or different, for example one entry with only
            // an account id and another with only a group id.
            return false;

        }

        /**
         * Sorts in descending time order. For example, times 200 and 100 give -1, so the entry at
         * 200 comes first. Two entries with different ids but the same time compare as 0 even
         * though equals returns false.
         */
        @Override
        public int compareTo(@NonNull RecentContactsBean recentContactsBean) {
            if (this.last_message_time == recentContactsBean.last_message_time) {
                return 0;
            } else if (this.last_message_time > recentContactsBean.last_message_time) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
