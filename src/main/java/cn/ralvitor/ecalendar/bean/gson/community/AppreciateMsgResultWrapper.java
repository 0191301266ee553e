/*
 * Wraps tip totals in the shared network response type; data stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class AppreciateMsgResultWrapper extends NetResponse {
    private AppreciateMsgData data;

    public AppreciateMsgData getData() {
        return data;
    }

    public void setData(AppreciateMsgData data) {
        this.data = data;
    }
}
