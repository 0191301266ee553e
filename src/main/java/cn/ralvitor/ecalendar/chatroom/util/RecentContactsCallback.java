/*
 * Receives the loaded list of recent contacts as RecentContactsBean entries.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

import java.util.List;

public interface RecentContactsCallback {
    void onRecentContactsLoaded(List<RecentContactsResultBean.RecentContactsBean> recentContacts);
}
