/*
 * Carries the JSON object from BindUserBuilder and reports it under the "bind_user" action through
 * ActionData.
 */
package com.getui.gis.sdk.a.binding;

import com.getui.gis.sdk.net.protocol.action.ActionData;

import org.json.JSONObject;

/**
 * 用户绑定上报数据
 */

public class BindUserPayload implements ActionData {
    JSONObject payload;

    @Override
    public String getAction() {
        return "bind_user";
    }

    @Override
    public JSONObject getData() {
        return payload;
    }
}
