/*
 * Event carrying one community feed content item. The int constants TYPE_LIKE, TYPE_COMMENT and
 * TYPE_SHARE (1, 2, 3) are exposed for callers, while the event itself stores only the content.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;

public class CommunityFeedEvent {

    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_SHARE = 3;

    public CommunityFeedContentBean content;

    public CommunityFeedEvent(CommunityFeedContentBean content) {
        this.content = content;
    }
}
