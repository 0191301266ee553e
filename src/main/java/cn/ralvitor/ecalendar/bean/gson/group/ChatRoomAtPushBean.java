/*
 * Plain holder of room, item, post and sender fields; String fields start as "" rather than null,
 * and long ids and time start at zero until parsed data overwrites them.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class ChatRoomAtPushBean {
    public long roomId;
    public long itemId;
    public String itemImage = "";
    public String itemTitle = "";
    public String title = "";
    public String content = "";
    public long time;
    public String avatar = "";
    public String name = "";
    public long postId;
    public long id;
}
