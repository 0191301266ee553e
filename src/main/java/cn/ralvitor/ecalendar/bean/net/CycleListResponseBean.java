/*
 * Network response carrying a list of CycleItemBean entries. The list starts empty, so readers
 * need no null check unless it is replaced.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.ArrayList;

public class CycleListResponseBean extends NetResponse {
    public ArrayList<CycleItemBean> data = new ArrayList<>();
}
