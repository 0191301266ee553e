/*
 * Network response for money ledger entries plus the shared summary; flows starts empty, while
 * data and brief start null.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class MoneyFlowsResultBean extends NetResponse {
    public MoneyFlowsData data;

    public static class MoneyFlowsData {
        public MoneyBriefData brief;
        public ArrayList<MoneyFlowsItemBean> flows = new ArrayList<>();
    }
}
