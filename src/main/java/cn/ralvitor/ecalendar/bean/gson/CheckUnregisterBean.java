/*
 * Response wrapping one UnregisterBean, which starts null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class CheckUnregisterBean extends NetResponse{

    public UnregisterBean data;
}
