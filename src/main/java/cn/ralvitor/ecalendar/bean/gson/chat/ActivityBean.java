/*
 * Data for an activity message card; every field starts as an empty string, so none is null unless
 * null is assigned.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * @ClassName: ActivityBean
 * @Description: 小活动消息实体
 */
public class ActivityBean {

    public String avatar = "";
    public String link = "";
    public String cover = "";
    public String title = "";
    public String desc = "";
    public String nickName = "";
}
