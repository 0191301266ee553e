/*
 * Network response whose data is an ImAccountBean created up front, so data is not null by
 * default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.gson.ImAccountBean;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NimAccountResp extends NetResponse {
    public ImAccountBean data = new ImAccountBean();
}
