/*
 * Response for binding a place: an authentication flag and description, plus the bound location as
 * a BindPoiInfo.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.net.AuthDesc;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 绑定poi信息结果bean
 */

public class BindPoiBeanResult extends NetResponse{
    public BindPoiData data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing result.
     */
    public class BindPoiData {
        public int is_authentication;
        public AuthDesc auth_desc;
        public BindPoiInfo location_info;
    }
}
