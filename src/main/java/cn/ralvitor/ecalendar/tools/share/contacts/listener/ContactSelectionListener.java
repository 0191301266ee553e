package cn.ralvitor.ecalendar.tools.share.contacts.listener;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

import java.util.List;

/**
 * Hears the contact pickers: the selection, and the entries that open the full lists. Each picker
 * overrides the calls it shows.
 */
public abstract class ContactSelectionListener {
    public abstract void onSelectionChanged(List<RecentContactsResultBean.RecentContactsBean> selected);

    public void onOpenContacts() {
    }

    public void onOpenRecentChats() {
    }

    public void onSelectionCleared() {
    }

    public void onSelectionCancelled() {
    }

    public void onClear() {
    }

    public void onCancel() {
    }
}
