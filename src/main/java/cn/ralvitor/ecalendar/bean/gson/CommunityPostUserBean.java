/*
 * Post author; nim_id is the only string here with no empty default, so it may be null.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class CommunityPostUserBean {

    public long uid;
    public long ssy_uid;
    public String nim_id;

    public String nick = "";
    public String avatar = "";

    public int sex;
    public String user_key = "";

}
