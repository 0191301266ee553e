/*
 * Event carrying a PoiCommonPushBean. It is fixed at construction and exposed through a getter,
 * with no setter.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.PoiCommonPushBean;

public class PoiCommonPushEvent {
    private PoiCommonPushBean pushBean;

    public PoiCommonPushEvent(PoiCommonPushBean pushBean) {
        this.pushBean = pushBean;
    }

    public PoiCommonPushBean getPushBean() {
        return pushBean;
    }
}
