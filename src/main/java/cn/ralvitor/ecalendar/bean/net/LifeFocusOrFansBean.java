/*
 * Network response with a page number and a data block that holds the total page count and a list
 * of PeopleItemBean entries. The list starts empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;

public class LifeFocusOrFansBean extends NetResponse {
    public int page;
    public Data data = new Data();
    public static class Data {

        public int total_page;
        public ArrayList<PeopleItemBean> array = new ArrayList<>();

    }
}
