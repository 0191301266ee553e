/*
 * Network response for one page of a message thread. It has a page number plus data holding a
 * hasMore flag, a nextCursor for the following page, a shield value, the other party's info and
 * the message items. The nested objects and list start preallocated.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class PrivateMessageInfoBean extends NetResponse {
    public int page;

    public Data data = new Data();

    public static class Data {

        public int hasMore;
        public long nextCursor;
        public int shield;
        public OtherInfo otherInfo = new OtherInfo();
        public ArrayList<PrivateMessageItemBean> list = new ArrayList<>();
    }

    public static class OtherInfo {
        public String name = "";
        public String userKey = "";
        public long uid;
        public int vip;
        public int expert;
    }
}
