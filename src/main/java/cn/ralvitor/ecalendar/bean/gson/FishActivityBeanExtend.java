/*
 * Activity summary with title, descriptions, link, id, joined count and total participant count;
 * its strings default to empty.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class FishActivityBeanExtend {

    /**
     * 活动通知栏
     */
    public String title= "";

    public String desc= "";
    public String join_desc= "";

    /**
     * 活动右上角
     */
    public String link= "";
    public long id;
    public int join_count;
    /**
     * 参与总人数
     */
    public int user_count;
}
