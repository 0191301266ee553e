/*
 * Custom message for a first entry into a POI group, carrying the group id and an announcement
 * URL. Both are set once in the constructor and exposed through getters only. getType returns a
 * fixed int.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;

public class FirstJoinPoiTipsBean extends ACusMsgBean {
    private String groupId;
    private String announceUrl;

    public FirstJoinPoiTipsBean(String groupId, String announceUrl) {
        this.groupId = groupId;
        this.announceUrl = announceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAnnounceUrl() {
        return announceUrl;
    }

    @Override
    public int getType() {
        return 30;
    }
}
