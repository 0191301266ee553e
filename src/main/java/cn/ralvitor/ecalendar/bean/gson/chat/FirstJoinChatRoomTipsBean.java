/*
 * Custom message for a first chat-room entry. The constructor sets its own title and the content
 * field inherited from ACusMsgBean.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;

public class FirstJoinChatRoomTipsBean extends ACusMsgBean {
    public String title;

    public FirstJoinChatRoomTipsBean(String title,String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int getType() {
        // A fixed int type id, returned through ACusMsgBean's int-valued getType.
        return 28;
    }
}
