/*
 * Network response whose data holds a list of PeopleItemBean entries. Data and the list are
 * created up front, so readers get an empty list by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;

public class PeopleListResponseBean extends NetResponse {
    public Data data = new Data();

    public static class Data {
        public ArrayList<PeopleItemBean> array = new ArrayList<>();
    }
}
