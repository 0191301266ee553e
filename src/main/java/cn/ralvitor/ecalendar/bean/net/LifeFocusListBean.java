/*
 * Network response for a timeline feed: a mixed-type item list, first and last timeline markers,
 * and an update count, all starting at zero or empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class LifeFocusListBean extends NetResponse {
    public long last_timeline = 0;
    public long first_timeline = 0;
    public ArrayList<Object> data = new ArrayList<>();
    public int update_count = 0;
}
