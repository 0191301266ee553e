/*
 * Response giving a share link and forward id for a tip, inside the nested BrokeNewsInfoBean.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class BrokeNewsInfoResult extends NetResponse {

    public BrokeNewsInfoBean data;

    public static class BrokeNewsInfoBean {
        public String share_url;
        public int forward_id;
    }

}
