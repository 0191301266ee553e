/*
 * One list row: type selects the row view, and itemId, text or message supply its content.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;

public class MessageItem {
	public String text = "";
	public long itemId;
	public PrivateMessageItemBean message;
	public int type;
}
