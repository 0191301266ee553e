/*
 * Serializable location record holding ids, region names, an address, coordinates kept as strings,
 * and two join flags. Being Serializable, it can be put in an Intent or Bundle. Every String field
 * starts empty rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class PoiData implements Serializable{
    
    public String poi_id = "";
    public String ad_code = "";
    public String city_code = "";
    public String city_name = "";
    public String district = "";
    public String form_address = "";
    public String poi_location = "";
    public String poi_name = "";
    public String province = "";
    public String user_location = "";
    public String lat = "";
    public String lon = "";
    public String distance = "";
    public boolean ignore_distance; //可以跳过距离判断
    public boolean manual_join;
    public String sort_type = "";
    
}
