/*
 * Event carrying an InvitePoiCrewPushBean. The constructor sets it and there is no setter, so the
 * reference stays fixed after construction.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.InvitePoiCrewPushBean;

public class InvitePoiCrewPushEvent {
    private InvitePoiCrewPushBean pushBean;

    public InvitePoiCrewPushEvent(InvitePoiCrewPushBean pushBean) {
        this.pushBean = pushBean;
    }

    public InvitePoiCrewPushBean getPushBean() {
        return pushBean;
    }
}
