/*
 * Network response wrapping invite details; data starts as an empty InvitePoiCrewLoginBean, not
 * null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class InvitePoiCrewInfoBean extends NetResponse {
    public InvitePoiCrewLoginBean data = new InvitePoiCrewLoginBean();
}
