/*
 * Network response wrapping a list of recommended groups; data starts as an empty list, not null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendResultBean extends NetResponse {
    public List<GroupRecommendData> data = new ArrayList<>();
}
