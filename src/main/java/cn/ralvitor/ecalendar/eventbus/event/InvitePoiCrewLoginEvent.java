/*
 * Event carrying an InvitePoiCrewLoginBean. The bean is set only in the constructor and has no
 * setter, so the reference cannot be replaced later.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.group.InvitePoiCrewLoginBean;

public class InvitePoiCrewLoginEvent {
    private InvitePoiCrewLoginBean loginBean;

    public InvitePoiCrewLoginEvent(InvitePoiCrewLoginBean loginBean) {
        this.loginBean = loginBean;
    }

    public InvitePoiCrewLoginBean getLoginBean() {
        return loginBean;
    }
}
