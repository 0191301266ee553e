/*
 * Response whose data carries a single group_type string, kept as text even though the sample
 * value is numeric.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class GroupTypeWrapper extends NetResponse {

    /**
     * data : {"group_type":"27"}
     */

    private GroupTypeData data;

    public GroupTypeData getData() {
        return data;
    }

    public void setData(GroupTypeData data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so each GroupTypeData instance is tied to an enclosing
     * GroupTypeWrapper instance.
     */
    public class GroupTypeData {
        /**
         * group_type : 27
         */

        private String group_type;

        public String getGroup_type() {
            return group_type;
        }

        public void setGroup_type(String group_type) {
            this.group_type = group_type;
        }
    }
}
