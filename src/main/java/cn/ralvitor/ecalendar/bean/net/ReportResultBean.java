/*
 * Wraps a ReportResult as data, which stays null until set.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ReportResultBean extends NetResponse {
    public ReportResult data;
}
