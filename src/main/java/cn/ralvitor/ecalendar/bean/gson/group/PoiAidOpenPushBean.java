/*
 * Plain push payload that pairs a group's numeric id and IM id with text, avatars, a countdown and
 * a button label.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

/**
 * 功能：助力开启紧急召集令信息
 */
public class PoiAidOpenPushBean {

    public long groupId;
    public String imGroupId= "";
    public String desc= "";
    public String[] avatars; //头像url列表，最多展示6张
    public int time;    //倒计时结束时间
    public String buttonDesc;   //按钮文案

}
