/*
 * Response wrapping one BrokeNewsDetail; data starts as an empty detail rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 描述：爆料详情的bean
 */

public class BrokeNewsDetailResult extends NetResponse {

    public BrokeNewsDetail data = new BrokeNewsDetail();

}
