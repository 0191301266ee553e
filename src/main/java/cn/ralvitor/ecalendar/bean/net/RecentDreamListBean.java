/*
 * A response whose data is directly the list of recent dream items, starting empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class RecentDreamListBean extends NetResponse {
    public  ArrayList<RecentDreamItemBean> data = new ArrayList<>();
}
