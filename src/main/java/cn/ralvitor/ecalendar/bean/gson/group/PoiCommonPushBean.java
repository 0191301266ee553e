/*
 * Generic push payload in which push_type picks one of the cases listed below. The string fields
 * start as empty strings rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class PoiCommonPushBean {

    //1.被邀请确认进群  2.同意会邀请组长审核  邀请别人进群  3成员期望找群
    // 100  系统文本消息
    //200  导航推送消息
    public int push_type;

    public int type;
    public long uid;
    public String lon= "";
    public String lat= "";
    public String desc= "";
    public String source= "";
    public String name= "";
    public String avatar= "";

    public String imGroupId= "";
    public long groupId;
    public long timestamp;
    
}
