/*
 * Wraps a tip action result in the shared network response type; data stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class AppreciateResultWrapper extends NetResponse {

    private AppreciateResultData data;

    public AppreciateResultData getData() {
        return data;
    }

    public void setData(AppreciateResultData data) {
        this.data = data;
    }
}
