package cn.ralvitor.ecalendar.bean.gson.group;

/**
 * 功能：群助力消息
 */
public class PoiAidSharePushBean {
    public long taskId;
    public String desc = ""; //描述
    /**
     * Named as a countdown but typed int, so it holds a seconds-based value rather than
     * milliseconds.
     */
    public int time;      //结束倒计时，时间戳
    public long groupId;    //群id
    public String imGroupId= "";    //云信群id
    public int source; //来源  1 日历  2 群内广播

}
