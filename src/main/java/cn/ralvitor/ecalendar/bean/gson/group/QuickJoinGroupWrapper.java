/*
 * Quick-join response: data describes one group by numeric id and IM id, with avatar, name, a type
 * string and a member count.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class QuickJoinGroupWrapper extends NetResponse{
    public QuickJoinGroupData data;

    public static class QuickJoinGroupData{
        public long group_id;
        public String avatar;
        public String name;
        public String group_type;
        public String im_group_id;
        public int member_num;
    }

}
