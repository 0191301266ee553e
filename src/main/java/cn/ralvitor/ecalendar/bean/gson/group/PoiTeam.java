/*
 * Serializable team entry with double coordinates, display text, a staff count and a string group
 * id. The lists in PoiTeamListBean and SquareLocalInfoBean hold this type.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class PoiTeam implements Serializable{
    
    public double lat;
    public double lon;
    public String name;
    public String desc;
    public String avatar;
    public int staff_num;
    public String group_id;
    
}
