/*
 * Network response listing MyPoiTeamBean entries; data starts as an empty list, not null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class MyPoiTeamResultBean extends NetResponse {
    public List<MyPoiTeamBean> data = new ArrayList<>();
}
