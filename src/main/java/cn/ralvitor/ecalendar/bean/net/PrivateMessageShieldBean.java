/*
 * Describes a page of users in a shield list. Data holds a hasMore flag, a description and the
 * user entries, each with counts, an isShield flag and a user key.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class PrivateMessageShieldBean extends NetResponse{
    public Data data = new Data();
    public int page;
    public static class Data{
        public int hasMore = 0;
        public String desc= "";
        public ArrayList<List> list = new ArrayList<>();
    }

    /**
     * Named List, this class shadows java.util.List inside this file, so ArrayList<List> above
     * holds these entries.
     */
    public static class List{
        public String name = "";
        public long uid;
        public String avatar = "";
        public int postCount;
        public int fansCount;
        public boolean isShield;
        public String userKey = "";

    }

}
