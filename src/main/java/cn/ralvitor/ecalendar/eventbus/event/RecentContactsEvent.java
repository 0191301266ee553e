/*
 * Event wrapping a list of IM SDK RecentContact objects. The constructor stores the given list
 * reference, and a setter can replace it later.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactsEvent {
    private List<RecentContact> contacts;

    public List<RecentContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<RecentContact> contacts) {
        this.contacts = contacts;
    }

    public RecentContactsEvent(List<RecentContact> contacts) {
        this.contacts = contacts;
    }
}
