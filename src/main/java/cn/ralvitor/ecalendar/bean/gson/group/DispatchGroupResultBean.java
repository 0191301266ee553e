/*
 * Network response carrying one DispatchGroupBean, left null when absent.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class DispatchGroupResultBean extends NetResponse {
    public DispatchGroupBean data;
}
