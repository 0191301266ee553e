/*
 * Holds one page of messages with its page index and the total message count.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class MessageListBean {
    public int totalCount = 0;
    public int pageIndex = 0;
    public ArrayList<MessageBean> messages = new ArrayList<>();
}
