package cn.ralvitor.ecalendar.bean.gson.group;

public class ScanAddFriendPushBean {
    public String avatar= ""; //头像 
    public String nickName= "";  //昵称
    public String desc; //描述
    public String nimAccountId; //扫描者的nimAccountId
    public String uid; //扫描者的uid
}
