/*
 * Response wrapper whose ProductInfoBean data is null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ProductInfoResultBean extends NetResponse {

    public ProductInfoBean data;
}
