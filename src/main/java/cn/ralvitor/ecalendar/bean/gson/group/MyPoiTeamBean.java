/*
 * Holds one team's statistics: aid points, staff count, and red packet and sender counts. Several
 * counts have a double growth rate, and the targets have their own rates. A new_crew flag
 * completes the data.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class MyPoiTeamBean {
    public long id;
    public String avatar = "";
    public String im_group_id = "";
    public String group_name = "";
    public int aid_point;
    public double aid_point_grown_rate;
    public int target_aid_point;
    public double target_aid_point_grown_rate;
    public int staff_num;
    public int red_packet_sender_num;
    public double red_packets_ratio;
    public int target_red_packet_sender_num;
    public int red_packets;
    public double red_packets_grown_rate;
    public int target_red_packets;
    public double target_red_packets_grown_rate;
    public boolean new_crew;
}
