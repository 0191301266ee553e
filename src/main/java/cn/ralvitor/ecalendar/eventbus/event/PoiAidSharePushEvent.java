/*
 * Event carrying a PoiAidSharePushBean. The bean is set only by the constructor and read through a
 * getter, with no setter.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.PoiAidSharePushBean;

public class PoiAidSharePushEvent {
    private PoiAidSharePushBean pushBean;

    public PoiAidSharePushEvent(PoiAidSharePushBean pushBean) {
        this.pushBean = pushBean;
    }

    public PoiAidSharePushBean getPushBean() {
        return pushBean;
    }
}
