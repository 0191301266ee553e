/*
 * Wraps a tip summary in the shared network response type; data stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class AppreciateDataWrapper extends NetResponse {

    private AppreciateData data;

    public AppreciateData getData() {
        return data;
    }

    public void setData(AppreciateData data) {
        this.data = data;
    }

}
