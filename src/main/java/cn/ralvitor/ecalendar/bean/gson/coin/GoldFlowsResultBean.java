/*
 * Network response for gold ledger entries plus the shared money summary; flows starts as an empty
 * list, while data and brief start null.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class GoldFlowsResultBean extends NetResponse {
    public GoldFlowsData data;

    public static class GoldFlowsData {
        public MoneyBriefData brief;
        public ArrayList<GoldFlowsItemBean> flows = new ArrayList<>();
    }
}
