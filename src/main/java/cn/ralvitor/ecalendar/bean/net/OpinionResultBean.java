/*
 * Network response whose data is an OpinionBean. It stays null until filled.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class OpinionResultBean extends NetResponse {
    public OpinionBean data;
}
