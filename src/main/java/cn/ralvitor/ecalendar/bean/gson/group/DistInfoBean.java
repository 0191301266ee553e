/*
 * Serializable district summary: name, staff count, a membership flag and the joined group's info.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class DistInfoBean implements Serializable {
    public String dist_name;
    public int dist_staff_num;
    /**
     * Set by the server; nothing in this class derives it from joined.
     */
    public boolean in_poi_crew;
    /*该字段为null表示用户没有加入过小队，不为null则表示该小队是用户加入的小队，当前字段详细见小队信息*/
    public GroupInfo joined;
}
