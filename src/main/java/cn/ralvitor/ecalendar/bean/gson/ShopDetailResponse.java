/*
 * Response holder whose payload reuses SearchShopWrapper.ShopData, so a detail result can be
 * passed wherever ShopInfo is expected.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class ShopDetailResponse extends NetResponse {
    public SearchShopWrapper.ShopData data;
}
