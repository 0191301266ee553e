/*
 * Holds recommended topics: a total count and a list of CycleItemBean entries, created empty so
 * list is never null on a fresh instance.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.ArrayList;

public class RcmTopicListResponseBean extends NetResponse{
    public Data data = new Data();
    public static class Data{
        public int total;
        public ArrayList<CycleItemBean> list = new ArrayList<>();
    }
}
