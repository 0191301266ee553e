/*
 * Wraps a tip list payload in the shared network response type; data stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class AppreciateListWrapper extends NetResponse {

    private AppreciateListData data;

    public AppreciateListData getData() {
        return data;
    }

    public void setData(AppreciateListData data) {
        this.data = data;
    }

}
