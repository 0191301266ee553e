/*
 * Event holding a list of recent contact beans, read through its only getter.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

import java.util.List;

public class RecentContactsEvent2 {
    private List<RecentContactsResultBean.RecentContactsBean> contacts;

    public List<RecentContactsResultBean.RecentContactsBean> getContacts() {
        // Returns the stored list reference, not a copy, so every receiver shares one list.
        return contacts;
    }

    public RecentContactsEvent2(List<RecentContactsResultBean.RecentContactsBean> contacts) {
        this.contacts = contacts;
    }
}
