/*
 * Holds one private-message entry. The sender's info and the message body sit in nested objects
 * created with each item, so they are never null on a fresh instance.
 */
package cn.ralvitor.ecalendar.bean.net;

public class PrivateMessageItemBean {
    //接口属性
    public int type;
    public UserInfo userInfo = new UserInfo();
    public Message message = new Message();
    public int status = 1;
    public long messageId;
    public String localMsgId = "";
    public long sendTime;

    public static class UserInfo {
        public long sender;
        public String avatar = "";
        public String name = "";

    }

    public static class Message {
        public String content = "";
        public String width;
        public String height;
    }


}
