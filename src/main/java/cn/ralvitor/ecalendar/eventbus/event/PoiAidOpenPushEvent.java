/*
 * Event carrying a PoiAidOpenPushBean in a public field set at construction.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.PoiAidOpenPushBean;

public class PoiAidOpenPushEvent {

    public PoiAidOpenPushBean pushBean;

    public PoiAidOpenPushEvent(PoiAidOpenPushBean pushBean) {
        this.pushBean = pushBean;
    }
}
