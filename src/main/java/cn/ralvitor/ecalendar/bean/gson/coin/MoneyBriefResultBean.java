/*
 * Network response whose data is the money summary alone, with no ledger entries.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 金币详细列表
 */
public class MoneyBriefResultBean extends NetResponse {
    public MoneyBriefData data;
}
