/*
 * Network response listing NoticeCombineBean rows; data starts as an empty list.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeCombineListResultBean extends NetResponse {
    public List<NoticeCombineBean> data = new ArrayList<>();
}
