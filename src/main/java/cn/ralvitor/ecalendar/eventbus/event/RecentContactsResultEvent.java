/*
 * Event holding a list of recent contact entries from a RecentContactsResultBean. The constructor
 * stores the list reference as given, and only a getter exposes it.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

import java.util.List;

public class RecentContactsResultEvent {
    private List<RecentContactsResultBean.RecentContactsBean> contacts;


    public RecentContactsResultEvent(List<RecentContactsResultBean.RecentContactsBean> contacts) {
        this.contacts = contacts;
    }

    public List<RecentContactsResultBean.RecentContactsBean> getContacts() {
        return contacts;
    }
}
