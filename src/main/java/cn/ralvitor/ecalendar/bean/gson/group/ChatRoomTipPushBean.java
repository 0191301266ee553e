/*
 * Same field layout as ChatRoomAtPushBean, except the sender is nick instead of name and an extra
 * tipVal string is added; Strings default to "".
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class ChatRoomTipPushBean {
    public long roomId;
    public long itemId;
    public String itemImage = "";
    public String itemTitle = "";
    public String title = "";
    public String content = "";
    public long time;
    public String avatar="";
    public String nick="";
    public String tipVal="";
    public long postId;
    public long id;
}
